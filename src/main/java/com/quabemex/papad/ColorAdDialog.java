/*
 * Dialog with release on dismiss whose window background can be set from the "dbc" colour in the
 * web view's config.
 */
package com.quabemex.papad;

import static com.quabemex.papad.PapadLog.logException;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

public class ColorAdDialog extends BaseAdDialog {
    public ColorAdDialog(Activity activity, int theme) {
        super(activity, theme, true);
    }

    public ColorAdDialog(Activity activity) {
        super(activity, 0, true);
    }

    /**
     * Needs attachContent first, since a null webView throws and is only logged. The value goes
     * through Color.parseColor, for example "#RRGGBB"; an invalid string is logged and the
     * background stays unchanged.
     */
    public void applyBackgroundColor() {
        try {
            String color = null;
            if (webView.hasKey(webView.getConfig(), "dbc")) {
                color = webView.getConfig().getString("dbc");
            }
            if (getWindow() != null && color != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
            }
        } catch (Exception e) {
            logException(e);
        }
    }
}
