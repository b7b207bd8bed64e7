/*
 * Turns a status bundle into a SessionStatus for the listener. It uses 8150 when no statusCode is
 * present and adds the session token only when one is given. Status 8157 also makes the owner
 * reset, after the listener has been told.
 */
package ir.tapsell.plus;

import android.os.Bundle;

final class SessionStatusCallback extends StatusCallbackStub {
    private final SessionResultListener callback;
    private final SessionClient owner;

    SessionStatusCallback(SessionClient owner, SessionResultListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onStatusReceived(Bundle bundle) {
        int statusCode = bundle.getInt("statusCode", 8150);
        String sessionToken = bundle.getString("sessionToken");
        ConfigBuilder builder = SessionStatus.builder();
        builder.setTimeout(statusCode);
        if (sessionToken != null) {
            builder.setId(sessionToken);
        }
        this.callback.onResult(builder.build());
        if (statusCode == 8157) {
            this.owner.reset();
        }
    }
}
