/*
 * Dagger module that binds both local storage interfaces as singletons, building the preferences
 * store from a Context supplied elsewhere in the graph.
 */
package zalrofen.b12.zalrofen.main.repository.local;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

@dagger.Module
public class LocalModule {

    @Provides @Singleton LocalInterface.DB provideDB() {return new LocalDB();}

    @Provides @Singleton
    LocalInterface.Preferences providePreferences(Context context) {return new LocalPreferences(context);}

}
