package ir.tapsell.plus;

import android.content.Context;

import ir.zendatia.papillon.papillonchef.UserSession;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a refused (401) video request once: the request is repeated with a valid access token,
 * refreshed when needed. Logged out, or refused again, the request fails.
 */
public class VideoTokenAuthenticator implements Authenticator {
    private final Context context;

    public VideoTokenAuthenticator(Context context) {
        this.context = context;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if (response.priorResponse() != null) {
            return null;
        }
        String token = UserSession.getValidAccessToken(context);
        if (token == null) {
            return null;
        }
        return response.request().newBuilder().header("access-token", token).build();
    }
}
