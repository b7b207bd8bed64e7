/*
 * Asks the Android Privacy Sandbox topics API for ad topics under the Google Mobile Ads SDK name,
 * optionally recording the observation, and returns the result as a ListenableFuture.
 */
package ir.tapsell.plus;

import android.content.Context;

import androidx.privacysandbox.ads.adservices.java.topics.TopicsManagerFutures;
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest;

import com.google.common.util.concurrent.ListenableFuture;

public final class TopicsRequester {
    private final Context context;

    public final ListenableFuture getTopics(boolean shouldRecordObservation) {
        GetTopicsRequest request = new GetTopicsRequest.Builder()
                .setAdsSdkName("com.google.android.gms.ads")
                .setShouldRecordObservation(shouldRecordObservation)
                .build();

        TopicsManagerFutures manager = TopicsManagerFutures.from(this.context);
        // When from returns null, the caller still gets a future, one already failed with
        // IllegalStateException, rather than null.
        return manager != null
                ? manager.getTopicsAsync(request)
                : FutureResults.immediateFailed(new IllegalStateException());
    }

    TopicsRequester(Context context) {
        this.context = context;
    }
}
