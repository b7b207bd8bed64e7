/*
 * Cancel button of the step-removal confirmation: it closes the dialog and leaves the steps list
 * and its rows untouched.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.DialogInterface;

class StepRemoveCancelListener implements DialogInterface.OnClickListener {
    final StepRemoveClickListener clickListener;

    StepRemoveCancelListener(StepRemoveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
