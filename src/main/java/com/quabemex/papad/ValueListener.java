/*
 * Callback that receives a single int value whenever that value changes.
 */
package com.quabemex.papad;

public interface ValueListener {
    void onValueChanged(int value);
}
