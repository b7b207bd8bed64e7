package com.quabemex.papad;

/**
 * Callback that receives a single int value each time it changes.
 */
interface ValueListener {
    void onValueChanged(int value);
}
