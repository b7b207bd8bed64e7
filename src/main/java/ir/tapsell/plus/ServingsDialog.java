/*
 * Dialog without a title bar that lets the user set a new serving count for the Ac_Recipe activity
 * that opened it. Calculate parses the entered number and passes it to changeIngrToNewOnes only if
 * it is positive. Default reapplies recipe.servingNum. Cancel just closes the dialog. The title
 * and explanation text depend on recipe.sTypeTitle.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Recipe;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;

public class ServingsDialog extends Dialog{

	private Ac_Recipe recipe;

	public ServingsDialog(Ac_Recipe r) {
		super(r);
		this.recipe=r;
	}
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.d_servingnum);
		
        // The height is computed only to detect a landscape screen, because the window height is
        // WRAP_CONTENT. Example: on a 1920x1080 screen, 1824 > 1026, so the width becomes 1056
        // (0.55 × 1920).
        final DisplayMetrics dm= this.recipe.getResources().getDisplayMetrics();
        int screen_width=dm.widthPixels;
        int screen_height=dm.heightPixels;
        
        int dialog_width=(int) (screen_width*.95);
        int dialog_height=(int) (screen_height*.95);
        
        if(dialog_width>dialog_height) dialog_width=(int) (screen_width*.55);
        if(getWindow()!=null) getWindow().setLayout(dialog_width, LayoutParams.WRAP_CONTENT);
        
        TextView title = findViewById(R.id.tv_changeservnum_title);
        final EditText newNumber = findViewById(R.id.et_changeservnum_newnum);
        TextView explanation = findViewById(R.id.tv_changeservnum_exp);
        TextView calculateButton = findViewById(R.id.tv_changeservnum_calculate);
        TextView cancelButton = findViewById(R.id.tv_changeservnum_cancel);
        TextView defaultButton = findViewById(R.id.tv_changeservnum_default);

        // The exact match includes the leading space. Any other unit label is inserted into the
        // title and explanation text instead.
        if (recipe.sTypeTitle.equals(" نفر")){
            title.setText("تعداد نفرات");
            explanation.setText("تعداد نفرات را با توجه به نیاز خود تغییر دهید تا مقدار مواد لازم ، برای تعداد جدید محاسبه شود"+'\n'+"لطفا در صورت بروز اشتباه محاسباتی به ما اطلاع دهید");
        }else{
            title.setText("تعداد "+recipe.sTypeTitle);
            explanation.setText("تعداد "+ recipe.sTypeTitle +" را با توجه به نیاز خود تغییر دهید تا مقدار مواد لازم ، برای تعداد جدید محاسبه شود "+'\n'+" توجه : این سرویس به صورت آزمایشی فعال شده است");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        calculateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input shows a prompt toast and is never parsed.
				if(!newNumber.getText().toString().equals("")){
					int numberOfServings;
					// Text such as "abc", or a value beyond int range such as "3000000000", gives
					// -1. Any other exception gives 0. "0" parses to 0. None of these is positive,
					// so each reaches the error toast.
					try {
						numberOfServings = Integer.parseInt(newNumber.getText().toString());
					} catch (NumberFormatException e) {
						numberOfServings = -1;
						Logger.recordException(e);
					} catch (Exception e){
						numberOfServings = 0;
						Logger.recordException(e);
					}

					if(numberOfServings>0){
						// Ingredients are recalculated before the dialog closes and the
						// confirmation toast is shown.
						recipe.changeIngrToNewOnes(numberOfServings);
						dismiss();
						Toast.makeText(recipe,"مقدار جدید جایگزین شد",Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(recipe,"عدد وارد شده صحیح نیست",Toast.LENGTH_LONG).show();
					}
					
				}else{
					Toast.makeText(recipe,"لطفا تعداد را وارد کنید",Toast.LENGTH_LONG).show();
				}
			}
		});

        defaultButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets to the recipe's stored serving count, with no check and no toast.
				recipe.changeIngrToNewOnes(recipe.servingNum);
				dismiss();
			}
		});

	}

}
