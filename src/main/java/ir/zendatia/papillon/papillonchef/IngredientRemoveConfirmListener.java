/*
 * Yes button of the ingredient-removal confirmation: it calls removeIngredient with the activity
 * and index held by the row's click listener, which drops the entry and rebuilds every ingredient
 * row.
 */
package ir.zendatia.papillon.papillonchef;

import android.content.DialogInterface;

class IngredientRemoveConfirmListener implements DialogInterface.OnClickListener {
    final IngredientRemoveClickListener clickListener;

    IngredientRemoveConfirmListener(IngredientRemoveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.activity.removeIngredient(clickListener.index);
    }
}
