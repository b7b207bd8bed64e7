package ir.tapsell.plus;

import android.content.Context;

import ir.zendatia.papillon.papillonchef.NetworkUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The Retrofit clients of HttpHelper. Every call of HttpApi takes an absolute @Url, so the base url
 * is never used.
 */
public abstract class RetrofitClients {
    private static Retrofit client;
    private static Retrofit uploadClient;

    /**
     * The client of ordinary requests.
     */
    public static synchronized Retrofit getClient(Context context) {
        if (client == null) {
            client = build(context, 30);
        }
        return client;
    }

    /**
     * The client of uploads, with longer timeouts.
     */
    public static synchronized Retrofit getUploadClient(Context context) {
        if (uploadClient == null) {
            uploadClient = build(context, 120);
        }
        return uploadClient;
    }

    private static Retrofit build(Context context, int timeoutSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        NetworkUtils.installIsrgRootCert(context, builder);

        return new Retrofit.Builder()
                .baseUrl("https://api.app.example/")
                .client(builder.build())
                .build();
    }
}
