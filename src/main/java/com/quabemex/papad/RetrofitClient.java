/*
 * Lazily builds one shared Retrofit instance over an OkHttp client with a 15 s connect timeout and
 * 20 s read and write timeouts. Callbacks run on a single background thread, not the main thread.
 */
package com.quabemex.papad;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

abstract class RetrofitClient {
    private static Retrofit retrofit = null;

    static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .build();

            // ApiService passes a full @Url on every call, and Retrofit uses it instead of this
            // base URL.
            retrofit = new Retrofit.Builder()
                    .baseUrl("http://not_important_for_now")
                    .callbackExecutor(Executors.newSingleThreadExecutor())
                    .client(httpClient)
                    .build();
        }
        return retrofit;
    }
}
