/*
 * Shows an untitled dialog over an Ac_Recipe screen where the user types a new count. That count
 * is handed to the recipe's changeIngrToNewOnes so the recipe can rescale its ingredient amounts.
 * The recipe reference supplies display metrics, the font, the unit label sTypeTitle used in the
 * texts, and servingNum for the reset button. Each button either calls back into the recipe and
 * dismisses, or only dismisses.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Recipe;
import ir.zendatia.papillon.papillonchef.R;

public class D_ChangeServingNum extends Dialog {

    Typeface typeface ;
    /**
     * Typed as Ac_Recipe rather than a plain Context because the listeners read its sTypeTitle and
     * servingNum fields and call changeIngrToNewOnes on it.
     */
    private Ac_Recipe recipe ;

    public D_ChangeServingNum(Ac_Recipe context){
        super(context) ;
        this.recipe = context ;
    }

    @Override
    protected void onCreate(Bundle savedInstance){
        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        super.onCreate(savedInstance); requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_servingnum);

        // resize dialog
        DisplayMetrics displayMetrics = recipe.getResources().getDisplayMetrics();
        // Width is 95% of the screen, and the height value only serves to detect landscape. On a
        // 2400x1080 screen 2280 > 1026, so the width falls to 55%, 1320 px; a 1080x2400 screen
        // keeps 1026 px.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.95);
        int dialogHeight = (int) (displayMetrics.heightPixels * 0.95);
        if(dialogWidth > dialogHeight)dialogWidth = (int) (displayMetrics.widthPixels * 0.55);
        if(getWindow() != null)getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        // init
        typeface = AppUtils.getFontTypeFace(recipe);
        final TextView title = findViewById(R.id.tv_changeservnum_title) ;
        final EditText newServingNum = findViewById(R.id.et_changeservnum_newnum) ;
        final TextView exp = findViewById(R.id.tv_changeservnum_exp) ;
        TextView calc = findViewById(R.id.tv_changeservnum_calculate) ;
        TextView cancel = findViewById(R.id.tv_changeservnum_cancel) ;
        TextView defValue = findViewById(R.id.tv_changeservnum_default) ;
        title.setTypeface(typeface);
        newServingNum.setTypeface(typeface);
        exp.setTypeface(typeface);
        calc.setTypeface(typeface);
        cancel.setTypeface(typeface);
        defValue.setTypeface(typeface);

        // The first branch is taken only on an exact match, leading space included; any other unit
        // label is spliced into both texts.
        if(recipe.sTypeTitle.equals(" نفر")){
            title.setText("تعداد نفرات");
            exp.setText("تعداد نفرات را با توجه به نیاز خود تغییر دهید تا مقدار مواد لازم ، برای تعداد جدید محاسبه شود\n" +
                    "لطفا در صورت بروز اشتباه محاسباتی به ما اطلاع دهید");
        }else {
            title.setText("تعداد " + recipe.sTypeTitle);
            exp.setText("تعداد " + recipe.sTypeTitle + " را با توجه به نیاز خود تغییر دهید تا مقدار مواد لازم ، برای تعداد جدید محاسبه شود" +
                    " \n توجه : این سرویس به صورت آزمایشی فعال شده است");
        }

        // on Clicks
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D_ChangeServingNum.this.dismiss();
            }
        });

        calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!newServingNum.getText().toString().equals("")){
                    // -1 marks unparsable text. A NumberFormatException (letters, or a value
                    // beyond int range such as 9999999999) leaves it at -1, and other exceptions
                    // force 0, so both fail the > 0 test below.
                    int newNum = -1 ;
                    try {
                        newNum = Integer.parseInt(newServingNum.getText().toString()) ;
                    }catch (NumberFormatException ignored){
                        Logger.recordException(ignored);
                    }catch (Exception e){
                        Logger.recordException(e);
                        newNum = 0 ;
                    }

                    // Only positive counts reach the recipe; "0" parses but gets the error toast,
                    // and the dialog stays open.
                    if(newNum > 0){
                        recipe.changeIngrToNewOnes(newNum);
                        D_ChangeServingNum.this.dismiss();
                        Toast.makeText(recipe, "مقدار جدید جایگزین شد", Toast.LENGTH_LONG).show();
                    }else Toast.makeText(recipe, "عدد وارد شده صحیح نیست", Toast.LENGTH_LONG).show();

                }else Toast.makeText(recipe, "لطفا تعداد را وارد کنید", Toast.LENGTH_LONG).show();
            }
        });

        defValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets by feeding the recipe its own servingNum through the same rescaling call,
                // with no toast.
                recipe.changeIngrToNewOnes(recipe.servingNum);
                D_ChangeServingNum.this.dismiss();
            }
        });
    }
}
