package ir.zendatia.papillon.papillonchef;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * The Retrofit clients of the legacy JSONParser and StoryNet. Every call of ApiInterface takes an
 * absolute @Url, so the base url is never used.
 */
public class ApiClient {
    private static Retrofit client;
    private static Retrofit uploadClient;

    public static synchronized Retrofit getClient() {
        if (client == null) {
            client = build(new OkHttpClient.Builder(), 30);
        }
        return client;
    }

    /**
     * The client of uploads, with longer timeouts.
     */
    public static synchronized Retrofit getClient_UploadFile(Context context) {
        if (uploadClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            NetworkUtils.installIsrgRootCert(context, builder);
            uploadClient = build(builder, 120);
        }
        return uploadClient;
    }

    private static Retrofit build(OkHttpClient.Builder builder, int timeoutSeconds) {
        builder.connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS);
        return new Retrofit.Builder()
                .baseUrl("https://api.app.example/")
                .client(builder.build())
                .build();
    }
}
