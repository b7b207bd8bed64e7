/*
 * Remove button on each step row: a tap opens a yes-or-cancel confirmation, and only yes deletes
 * the step, through StepRemoveConfirmListener. Both button listeners reach the activity and index
 * through this object.
 */
package ir.zendatia.papillon.papillonchef;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class StepRemoveClickListener implements View.OnClickListener {
    final Ac_Recipe_Send activity;
    /**
     * Step position when the row was drawn; updateSteps rebuilds every row after each change, so
     * it stays in step.
     */
    final int index;

    StepRemoveClickListener(Ac_Recipe_Send activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setTitle("آیا مایلید این مرحله حذف شود؟");
        builder.setIcon(R.drawable.send_recipe_red_x);

        builder.setPositiveButton("بله", new StepRemoveConfirmListener(this));
        builder.setNegativeButton("انصراف", new StepRemoveCancelListener(this));

        builder.show();
    }
}
