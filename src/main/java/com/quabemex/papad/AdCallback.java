/*
 * Callback with one success and one error notification, neither carrying data.
 */
package com.quabemex.papad;

interface AdCallback {
    void onSuccess();
    void onError();
}
