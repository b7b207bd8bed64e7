package ir.zendatia.papillon.papillonchef;

import android.content.DialogInterface;

/**
 * Yes button of the step-removal confirmation: it calls removeStep with the index from the row's
 * click listener, which drops the step and renumbers the rest by rebuilding the rows.
 */
class StepRemoveConfirmListener implements DialogInterface.OnClickListener {
    final StepRemoveClickListener clickListener;

    StepRemoveConfirmListener(StepRemoveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.removeStep(clickListener.index);
    }
}
