/*
 * Keeps the HDMI audio plug state that a registered broadcast receiver sets. The state is reported
 * only for the CTV user type; every other type gets 2, which is also the value before any update.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.content.IntentFilter;

public abstract class HdmiAudioState {
    private static int hdmiState = 2;

    public static void registerHdmiReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter("android.media.action.HDMI_AUDIO_PLUG");
        context.registerReceiver(new HdmiAudioPlugReceiver(), intentFilter);
    }

    public static int getHdmiState() {
        if (UserTypeDetector.getUserType() != UserType.CTV) {
            return 2;
        }
        return hdmiState;
    }

    static void setHdmiState(int state) {
        hdmiState = state;
    }
}
