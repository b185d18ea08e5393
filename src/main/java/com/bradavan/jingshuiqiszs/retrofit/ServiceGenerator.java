package com.bradavan.jingshuiqiszs.retrofit;

import com.bradavan.jingshuiqiszs.common.Constants;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the web API services: Gson bodies, RxJava 1 Observables.
 */
public class ServiceGenerator {

    private static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * The base URL is read at each call, so a changed Constants.SERVER_URL is used by the next
     * service created.
     */
    public static <S> S createService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
