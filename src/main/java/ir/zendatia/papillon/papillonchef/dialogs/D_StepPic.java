/*
 * Single-text-field dialog that Ac_Recipe_Send uses for three jobs: adding or editing a recipe
 * step, setting the optional other-notes text, and adding or renaming an ingredient group. The
 * constructor used decides the job. The stepIndex constructor adds a step, and the
 * steps-and-position constructor edits that step. The text/isNote constructor handles notes when
 * isNote is true and groups when it is false, with a null text meaning add. onCreate sets the
 * title, hint and button text, then wires the confirm button to the matching Ac_Recipe_Send
 * callback before dismissing. Steps and groups must pass validateInput first; notes skip it.
 */
package ir.zendatia.papillon.papillonchef.dialogs;

import ir.tapsell.plus.NumberFormatter;
import ir.zendatia.papillon.papillonchef.AppUtils;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Recipe_Send;
import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;

public class D_StepPic extends android.app.Dialog
{

    private Ac_Recipe_Send recipeActivity;
    /**
     * stepIndex only supplies the hint number for a new step. position indexes steps when editing
     * a step and is passed back to the edit callbacks.
     */
    private int stepIndex,position;
    private ArrayList<String> steps;
    String text;
    /**
     * isNew is true for both step constructors, so adding and editing a step are told apart by
     * whether steps is null. isNote matters only when isNew is false.
     */
    private boolean isNew,isNote;
    Typeface font;

    public D_StepPic(Ac_Recipe_Send recipeActivity,int stepIndex){
        super(recipeActivity);
        this.recipeActivity=recipeActivity;
        this.stepIndex= stepIndex;
        isNew=true;
    }

    public D_StepPic(Ac_Recipe_Send recipeActivity,ArrayList<String> steps,int position){
        super(recipeActivity);
        this.recipeActivity=recipeActivity;
        this.steps= steps;
        this.position=position;
        isNew=true;
    }

    public D_StepPic(Ac_Recipe_Send recipeActivity,String text,boolean isNote,int position){
        super(recipeActivity);
        this.recipeActivity=recipeActivity;
        this.text=text;
        this.isNote=isNote;
        this.position=position;
        isNew=false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_step);

        ///////////////////////////// tanzimat arz and toul
        DisplayMetrics display=recipeActivity.getResources().getDisplayMetrics();
        // This dialog uses 90% instead of 95%. In landscape the width falls back to 55% of the
        // screen width: 1920x1080 gives 1728 > 972, so the width becomes 1056.
        int width=(int)(display.widthPixels*0.9);
        int height=(int)(display.heightPixels*0.9);
        if(width>height) width=(int)(display.widthPixels*0.55);
        if(getWindow()!=null) getWindow().setLayout(width,ViewGroup.LayoutParams.WRAP_CONTENT);
        //////////////////////////// barname tanzimat
        font=AppUtils.getFontTypeFace(recipeActivity);
        TextView title=findViewById(R.id.tv_title);
        title.setTypeface(font);
        TextView add_c=findViewById(R.id.tv_positive);
        add_c.setTypeface(font);
        TextView cancel_recipe_comment=findViewById(R.id.tv_negetive);
        cancel_recipe_comment.setTypeface(font);
        cancel_recipe_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final EditText et_step=findViewById(R.id.et_step);
        et_step.setTypeface(font);
        if(isNew){
            if(steps!=null){
                et_step.setText(steps.get(position));
                add_c.setText("ویرایش کن");
                // Displayed step numbers are one-based, so editing position 0 shows step 1 in both
                // the title and the hint.
                title.setText("ویرایش مرحله "+NumberFormatter.format(position+1));
                et_step.setHint("مرحله "+NumberFormatter.format(position+1));
            }
            else{
                add_c.setText("اضافه کن");
                title.setText("اضافه کردن مرحله");
                // A new step's hint numbers it stepIndex+1, so a stepIndex of 3 shows step 4.
                et_step.setHint("مرحله "+NumberFormatter.format(stepIndex +1));
            }
            add_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s=et_step.getText().toString();
                    if(validateInput(s,"متنی")){
                        // Editing hands back the text with its position; adding passes only the
                        // text, leaving placement to addSteps.
                        if(steps!=null) recipeActivity.editSteps(s,position);
                        else recipeActivity.addSteps(s);
                        dismiss();
                    }
                }
            });
        }
        ///////////////////// is note
        else if(isNote){
            if(text!=null){
                et_step.setText(text);
                add_c.setText("ویرایش کن");
                title.setText("ویرایش سایر نکات");
                et_step.setHint("متنی وارد کنید (اختیاری)");
            }
            else{
                add_c.setText("اضافه کن");
                title.setText("اضافه کردن سایر نکات");
                et_step.setHint("متنی وارد کنید (اختیاری)");
            }
            add_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s=et_step.getText().toString();
                    // An empty note clears it, as the remove button does.
                    recipeActivity.updateOtherNote(s.replace(" ","").length()==0 ? null : s);
                    dismiss();
                }
            });
        }
        /////////////////////////////// is ingredient
        else{
            if(text!=null){
                et_step.setText(text);
                add_c.setText("ویرایش کن");
                title.setText("ویرایش نام گروه");
                et_step.setHint("نام گروه را وارد کنید");
            }
            else{
                add_c.setText("اضافه کن");
                title.setText("اضافه کردن  گروه");
                et_step.setHint("نام گروه را وارد کنید");
            }
            add_c.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s=et_step.getText().toString();
                    if(validateInput(s,"نام گروه را")){
                        // Groups go through the ingredient callbacks with num and unit both "0".
                        // An edit targets position, while an add goes through addIngredient.
                        if(text!=null) recipeActivity.editIngredient(s,"0","0",position);
                        else recipeActivity.addIngredient(s,"0","0");
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * Rejects text that is empty once space characters are removed, and shows a toast that
     * includes name. For example, "   " fails, but a tab or newline alone passes, because only ' '
     * is stripped.
     */
    private boolean validateInput(String s,String name){
        if(s.replace(" ","").length()==0) {
            Toast.makeText(recipeActivity,"لطفا "+name+"  وارد کنید",Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

}
