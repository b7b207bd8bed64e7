/*
 * Cancel button of the ingredient-removal confirmation: it closes the dialog and leaves the
 * ingredients list and its rows untouched.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.DialogInterface;

class IngredientRemoveCancelListener implements DialogInterface.OnClickListener {
    final IngredientRemoveClickListener clickListener;

    IngredientRemoveCancelListener(IngredientRemoveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
