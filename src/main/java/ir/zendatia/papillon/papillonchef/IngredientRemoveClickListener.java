/*
 * Remove button on each ingredient row: a tap opens a yes-or-cancel confirmation, and only yes
 * deletes the entry, through IngredientRemoveConfirmListener. Both button listeners reach the
 * activity and index through this object.
 */
package ir.zendatia.papillon.papillonchef;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class IngredientRemoveClickListener implements View.OnClickListener {
    final Ac_Recipe_Send activity;
    /**
     * Row position when the row was built. It stays correct because every list change rebuilds all
     * rows with fresh listeners.
     */
    final int index;

    IngredientRemoveClickListener(Ac_Recipe_Send activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogCustom);
        builder.setTitle("آیا مایلید این ماده حذف شود؟");
        builder.setIcon(R.drawable.send_recipe_red_x);

        builder.setPositiveButton("بله", new IngredientRemoveConfirmListener(this));
        builder.setNegativeButton("انصراف", new IngredientRemoveCancelListener(this));

        builder.show();
    }
}
