/*
 * Starts Realm and OneSignal, then builds the single Dagger component for the process and keeps it
 * for the screens to fetch.
 */
package zalrofen.b12.zalrofen.main.root;

import android.app.Application;

import zalrofen.b12.zalrofen.R;
import zalrofen.b12.zalrofen.main.repository.api.ApiModule;

import com.onesignal.OneSignal;

import io.realm.Realm;

/**
 * Starts the database and push libraries and builds the one component every screen injects from.
 */
public class App extends Application {

    private ApplicationComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before any Realm instance is opened, LocalDB included.
        Realm.init(this);
        OneSignal.init(this);

        // The component is built once per process, so its singletons, such as the ApiService, live
        // as long as the app.
        component = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .apiModule(new ApiModule(getString(R.string.server_url)))
                .build();
    }

    public ApplicationComponent getComponent() {
        return component;
    }
}
