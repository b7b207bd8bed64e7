package ir.tapsell.plus;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.ads.D2;
import com.google.android.gms.internal.ads.E2;
import com.google.android.gms.internal.ads.G2;
import com.google.android.gms.internal.ads.I2;

public final class RequestSender {

    private final Context context;
    private final Looper looper;

    public RequestSender(Context context, Looper looper) {
        this.context = context;
        this.looper = looper;
    }

    /**
     * Builds a new request for each call, carrying this app's package name and the given signal.
     * It is sent through SignalRequest on the stored looper, and nothing is reused between
     * signals.
     */
    public final void sendSignal(String signal) {
        // Create the request builder
        G2 gmsRequest = I2.M();
        gmsRequest.q(context.getPackageName()); // Set package name
        gmsRequest.s(2);

        // Create a new signal builder
        D2 signalBuilder = E2.M();
        signalBuilder.q(signal); // Set the signal string
        signalBuilder.r(2);

        // Add the signal to the request
        gmsRequest.r(signalBuilder);

        // Build the request
        I2 gmsRequestObj = (I2) gmsRequest.m();

        SignalRequest verificationRequest = new SignalRequest(context, looper, gmsRequestObj);
        verificationRequest.send();
    }
}
