/*
 * One-method interface for registering a listener with a request, a boolean flag and a completion
 * callback.
 */
package ir.tapsell.plus;

interface LocationRegistrar {

    void registerListener(com.google.android.gms.internal.location.i request,
            com.google.android.gms.common.api.internal.d.a listener, boolean flag,
            RegistrationCallback callback);

}
