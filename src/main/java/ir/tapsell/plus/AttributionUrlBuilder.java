/*
 * Turns an attribution url into a future of the final url string. buildAttributionUrl adds a
 * random measurement id and a status parameter when the url holds the marker flag and utils.zzQ()
 * is false. It then asks the measurement client for its api status, and for status 1 registers the
 * source with the current input event, handing the result to RegistrationResultFunction on
 * networkExecutor. getAttributionUrl falls back to the original url through UrlFallbackFunction on
 * failure, while fetchWithTimeout bounds the work by a flag-driven timeout and reports to a
 * UrlHandler through AttributionUrlCallback on mainExecutor.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.InputEvent;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.util.zzg;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// Appends attribution query parameters to urls that match the configured marker.
public final class AttributionUrlBuilder {
  private final Context context;
  private final zzg utils;
  private final MeasurementClient client;
  /**
   * Null until setTracker or the error handler assigns it; the error handler replaces it with a
   * fresh ErrorReporters.create(context) on every failure.
   */
  private ErrorReporter tracker;

  private final InputEventSource eventSource; //For touchEvent

  private final TaskExecutorService mainExecutor;
  /**
   * Typed as Executor though the constructor receives a TaskExecutorService; it runs both
   * transform steps of the success path.
   */
  private final Executor networkExecutor;
  private final ScheduledExecutorService scheduler;

  AttributionUrlBuilder(
      Context context,
      zzg utils,
      MeasurementClient client,
      InputEventSource eventSource,
      TaskExecutorService mainExecutor,
      TaskExecutorService networkExecutor,
      ScheduledExecutorService scheduler) {
    this.context = context;
    this.utils = utils;
    this.client = client;
    this.eventSource = eventSource;
    this.mainExecutor = mainExecutor;
    this.networkExecutor = networkExecutor;
    this.scheduler = scheduler;
  }

  /**
   * These static accessors let the helper callback and function classes reach private state;
   * getTracker can return null before any error has been reported.
   */
  static Context getContext(AttributionUrlBuilder builder) {
    return builder.context;
  }

  static ErrorReporter getTracker(AttributionUrlBuilder builder) {
    return builder.tracker;
  }

  static TaskExecutorService getMainExecutor(AttributionUrlBuilder builder) {
    return builder.mainExecutor;
  }

  static void setTracker(AttributionUrlBuilder builder, ErrorReporter tracker) {
    builder.tracker = tracker;
  }

  // The status parameter records the outcome: 9 failed, 10 not registered, 11 no input event, 12 registered.
  private ListenableFuture buildAttributionUrl (String networkAttributionUrl, InputEvent touchEvent, Random random) {
    // This builder is shared by the success, not-registered and error branches, so the measurement
    // id appended below appears in every url returned from the marker branch.
    final Uri.Builder builder = Uri.parse(networkAttributionUrl).buildUpon();
    // All parameter names, markers and the swap authority are read from zzba.zzc() on each call,
    // so flag changes apply to the next url.
    if(networkAttributionUrl.contains((CharSequence) zzba.zzc().get(AdsFlags.ATTRIBUTION_URL_MARKER)) && !utils.zzQ()){
      // nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, widened to long; a draw of 12345 is
      // appended as the text "12345".
      long measurementId = random.nextInt(Integer.MAX_VALUE);
      builder.appendQueryParameter((String) zzba.zzc().get(AdsFlags.MEASUREMENT_ID_PARAM), String.valueOf(measurementId));
      // Without an input event the measurement client is never queried; status 11 is added and the
      // url is returned at once.
      if(touchEvent == null){
        builder.appendQueryParameter((String) zzba.zzc().get(AdsFlags.STATUS_PARAM), "11");
        return FutureUtils.immediate(builder.toString());
      }

      // Register the source with the input event only when the measurement status is 1
      return FutureUtils.catchingAsync(
        FutureUtils.transformAsync(
          FutureAdapter.from(this.client.getMeasurementApiStatus()),
          status -> {
            if(((Integer) status).intValue() == 1){
              // A separate builder is made from the built uri, so the signals parameter, status 12
              // and any authority swap go only into the registration request, while the plain
              // builder is what RegistrationResultFunction receives.
              Uri baseUrl = builder.build();
              Uri.Builder buildUpon = baseUrl.buildUpon();
              buildUpon.appendQueryParameter((String) zzba.zzc().get(AdsFlags.SIGNALS_PARAM), "1");
              buildUpon.appendQueryParameter((String) zzba.zzc().get(AdsFlags.STATUS_PARAM), "12");

              // The swap changes only the authority of the registration uri; path and query stay
              // as built.
              if(networkAttributionUrl.contains((CharSequence) zzba.zzc().get(AdsFlags.AUTHORITY_SWAP_MARKER))){
                buildUpon.authority((String) zzba.zzc().get(AdsFlags.SWAP_AUTHORITY));
              }

              ListenableFuture future =
                      FutureUtils.transformAsync(
                              FutureAdapter.from(client.registerSource(buildUpon.build(), touchEvent)),
                              new RegistrationResultFunction(builder),
                              this.networkExecutor);
              return  future;
            }else{
              // Any status other than 1, for example 0, marks the url with status 10 and skips
              // registration.
              builder.appendQueryParameter((String)zzba.zzc().get(AdsFlags.STATUS_PARAM), "10");
              return FutureUtils.immediate(builder.toString());
            }
          },
          networkExecutor

        )
        , Throwable.class,
        given -> {
          // Failures of the status lookup or the registration land here; the report is posted to
          // mainExecutor, and the url with status 9 is returned instead of the error.
          Throwable throwable = (Throwable) given;
          Runnable runnable = () -> (tracker = ErrorReporters.create(context)).report(throwable, "AttributionReporting");
          mainExecutor.submit(runnable);
          builder.appendQueryParameter((String) zzba.zzc().get(AdsFlags.STATUS_PARAM), "9");
          return FutureUtils.immediate(builder.toString());
        },
        mainExecutor
      );
    }
    // This also covers marked urls when utils.zzQ() is true.
    return FutureUtils.immediate(networkAttributionUrl); //Urls without the marker are returned as is
  }




  public final ListenableFuture getAttributionUrl(String networkAttributionUrl, Random random){
    // TextUtils.isEmpty treats null as empty, so null or "" comes back unchanged in an immediate
    // future; the input event is read at call time, and any failure yields the original url.
    if(!TextUtils.isEmpty(networkAttributionUrl)){
      return
      FutureUtils.catchingAsync(
       buildAttributionUrl(networkAttributionUrl, eventSource.getInputEvent(), random),
       Throwable.class,
       new UrlFallbackFunction(
        networkAttributionUrl
       ),
       mainExecutor
      );
    }
    return FutureUtils.immediate(networkAttributionUrl);
  }


  public final void fetchWithTimeout(String urlValue, UrlHandler callback, Random random){
    // For an empty or null url nothing is scheduled and the callback is never invoked.
    if(!TextUtils.isEmpty(urlValue)){

      // Unlike getAttributionUrl there is no url fallback here; failures and timeouts both reach
      // AttributionUrlCallback.
      ListenableFuture buildFuture = buildAttributionUrl(urlValue, eventSource.getInputEvent(), random);

      // The flag holds milliseconds as an Integer; a value of 500 gives a 500 ms limit on the
      // whole build-and-register chain.
      long networkRequestTimeout = (long)((Integer)zzba.zzc().get(AdsFlags.ATTRIBUTION_TIMEOUT_MS)).intValue();
      ListenableFuture timeoutFuture =
              FutureUtils.withTimeout(buildFuture,
                      networkRequestTimeout,
                      TimeUnit.MILLISECONDS,
                      scheduler);

      FutureUtils.addCallback(
        timeoutFuture,
        new AttributionUrlCallback(
          this,
          callback, urlValue
        ),
        mainExecutor
      );
    }
  }




}
