package zalrofen.b12.zalrofen.main.repository.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the API service on the server URL that App reads from the server_url setting.
 */
@Module
public class ApiModule {

    /**
     * The server sends and expects dates in this form, without a time zone.
     */
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private String baseUrl;

    /**
     * Called by the generated component builder when no module is set. Without a base URL,
     * Retrofit refuses to build the service, so App always sets the module with the URL.
     */
    public ApiModule() {
    }

    public ApiModule(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Provides @Singleton
    ApiService provideProfileApiService() {
        Gson gson = new GsonBuilder()
                .setDateFormat(SERVER_DATE_FORMAT)
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
