/*
 * Builds Retrofit services that all share one static OkHttpClient, so connection pooling and
 * timeouts are common to every service, whatever its base. Each createService call builds a fresh
 * Retrofit instance around that client with a Gson converter.
 */
package ma.emploispublic.mobile.network;

import java.util.concurrent.TimeUnit;

import ma.emploispublic.mobile.common.MyRestClient;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit services that read JSON with Gson, on the API base unless another base is given.
 */
public class ServiceGenerator {

    /**
     * Both the connect timeout and the read timeout take MyRestClient.SOCKET_TIMEOUT, read as
     * milliseconds.
     */
    private static final OkHttpClient sHttpClient = new OkHttpClient.Builder()
            .connectTimeout(MyRestClient.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(MyRestClient.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS)
            .build();

    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, MyRestClient.BASE_URL);
    }

    /**
     * Retrofit.Builder rejects a base URL that cannot be parsed, or one whose path does not end in
     * '/', with IllegalArgumentException.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(sHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}
