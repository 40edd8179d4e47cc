package zalrofen.b12.zalrofen.main.root;

import android.content.Context;

import b12.b12.SchedulerProvider;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * The only module without a no-arg constructor: it needs the application context, so App builds
 * it and hands it to the component builder.
 */
@Module
public class ApplicationModule {

    private final Context context;

    public ApplicationModule(Context context) {
        this.context = context;
    }

    @Provides @Singleton
    Context provideContext() {
        return context;
    }

    @Provides @Singleton
    BaseSchedulerProvider provideScheduler() {
        return new SchedulerProvider();
    }
}
