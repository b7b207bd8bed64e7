/*
 * One text-field dialog serves three editing jobs on Ac_Recipe_Send, and the constructor used
 * decides which. Step mode adds a step (newIndex constructor) or edits items[index]. Note mode
 * adds or edits the other-note text. The remaining mode adds or edits an ingredient entry.
 * onCreate sets the title, the button text and the hint for the mode. The positive button then
 * validates where required, writes back through the matching activity method and dismisses; the
 * negative button only dismisses.
 */
package ir.tapsell.plus;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.zendatia.papillon.papillonchef.Ac_Recipe_Send;
import ir.zendatia.papillon.papillonchef.R;

import java.util.ArrayList;

public class StepEditDialog extends Dialog {
    /**
     * This is set only by the list constructor. In step mode its null check chooses between adding
     * and editing.
     */
    private ArrayList items;
    /**
     * A zero-based position, shown to the user as index + 1. It indexes items in step mode and is
     * passed to editIngredient in the ingredient mode.
     */
    private int index;
    /**
     * Set only by the add-step constructor: the zero-based position of the new step, shown as
     * newIndex + 1 in the hint.
     */
    private int newIndex ;

    private Ac_Recipe_Send activity;
    /**
     * True for the first two constructors. When it is false, isOtherNote chooses between note mode
     * and ingredient mode.
     */
    private boolean isStepMode;

    private boolean isOtherNote;
    /**
     * Text to pre-fill in the two non-step modes. Null means the dialog adds rather than edits.
     */
    String text;

    public StepEditDialog(Ac_Recipe_Send activity,int newIndex) {
        super(activity);
        this.activity = activity;
        this.newIndex = newIndex;
        isStepMode = true;
    }

    public StepEditDialog(Ac_Recipe_Send activity, ArrayList items, int index) {
        super(activity);
        this.activity = activity;
        this.items = items;
        this.index = index;
        isStepMode = true;
    }

    public StepEditDialog(Ac_Recipe_Send activity,String text, boolean isOtherNote, int index) {
        super(activity);
        this.activity= activity;
        this.text = text;
        this.isOtherNote = isOtherNote;
        this.index= index;
        isStepMode = false;
    }

    /**
     * Rejects text that is empty once spaces are removed, and shows a long toast with name spliced
     * in. Only ' ' is stripped, so tabs or newlines count as content. For example, "   " becomes
     * "" and returns false.
     */
    private boolean validateInput(String text, String name) {
        if (text.replace(" ", "").length()==0) {
            Toast.makeText(activity, "\u0644\u0637\u0641\u0627 " + name + "  \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title must be suppressed before setContentView, as in the other dialogs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_step);
        TextView tv_title;
        TextView tv_positiveBtn;
        TextView tv_negetiveBtn;


        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        int w = dm.widthPixels;
        int h = dm.heightPixels;

        // The width is 90% of the screen, or 55% when that exceeds 90% of the height. For example,
        // 1080x1920 gives 972; 1920x1080 gives 1728 > 972, so 1056 is used.
        int x = (int) (w * 0.9);

        if (x > h * 0.9)
            x = (int) (w * 0.55);

        if (getWindow() != null)
            getWindow().setLayout(x, WindowManager.LayoutParams.WRAP_CONTENT);


        tv_title = findViewById(R.id.tv_title);
        tv_positiveBtn = findViewById(R.id.tv_positive);

        tv_negetiveBtn = findViewById(R.id.tv_negetive);

        tv_negetiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final EditText editText = findViewById(R.id.et_step);


        if (isStepMode) {
            // Null items means the add-step constructor was used.
            if (items == null) {
                tv_positiveBtn.setText("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0646");
                tv_title.setText("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0631\u062f\u0646 \u0645\u0631\u062d\u0644\u0647");
                editText.setHint("\u0645\u0631\u062d\u0644\u0647 " + NumberFormatter.format((newIndex + 1)));
            } else {
                // items must hold CharSequence values and index must be in range, or this line
                // throws.
                editText.setText((CharSequence) items.get(index));
                tv_positiveBtn.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u06a9\u0646");
                tv_title.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0645\u0631\u062d\u0644\u0647 " + NumberFormatter.format((index + 1)));
                editText.setHint("\u0645\u0631\u062d\u0644\u0647 " + NumberFormatter.format((index + 1)));
            }

            tv_positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String r = editText.getText().toString();
                    // On blank input the toast shows and the dialog stays open for another try.
                    if (validateInput(r, "\u0645\u062a\u0646\u06cc")) {

                        // The same null test as in setup chooses add versus edit at index.
                        if (items == null) {
                            activity.addSteps(r);

                        } else {
                            activity.editSteps(r, index);

                        }
                        dismiss();
                    }

                }
            });
        } else if (isOtherNote) {
            if (text != null) {
                editText.setText(text);
                tv_positiveBtn.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u06a9\u0646");
                tv_title.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0633\u0627\u06cc\u0631 \u0646\u06a9\u0627\u062a");
                editText.setHint("\u0645\u062a\u0646\u06cc \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f (\u0627\u062e\u062a\u06cc\u0627\u0631\u06cc)");
            } else {
                tv_positiveBtn.setText("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0646");
                tv_title.setText("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0631\u062f\u0646 \u0633\u0627\u06cc\u0631 \u0646\u06a9\u0627\u062a");
                editText.setHint("\u0645\u062a\u0646\u06cc \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f (\u0627\u062e\u062a\u06cc\u0627\u0631\u06cc)");

            }

            // Unlike the other modes, nothing is validated here, so blank input is always
            // accepted.
            tv_positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String r = editText.getText().toString();
                    // An empty note clears it, as the remove button does.
                    activity.updateOtherNote(r.replace(" ", "").length() == 0 ? null : r);

                    dismiss();

                }
            });

        } else {
            // The ingredient mode: non-null text edits the entry at index, and null adds a new
            // one.
            if (text != null) {
                editText.setText(text);
                tv_positiveBtn.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u06a9\u0646");
                tv_title.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0646\u0627\u0645 \u06af\u0631\u0648\u0647");
                editText.setHint("\u0646\u0627\u0645 \u06af\u0631\u0648\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
            } else {
                tv_positiveBtn.setText("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0646");
                tv_title.setText("\u0627\u0636\u0627\u0641\u0647 \u06a9\u0631\u062f\u0646  \u06af\u0631\u0648\u0647");
                editText.setHint("\u0646\u0627\u0645 \u06af\u0631\u0648\u0647 \u0631\u0627 \u0648\u0627\u0631\u062f \u06a9\u0646\u06cc\u062f");
            }

            tv_positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String r = editText.getText().toString();
                    if (validateInput(r, "\u0646\u0627\u0645 \u06af\u0631\u0648\u0647 \u0631\u0627")) {

                        if (text != null) {
                            // The two "0" arguments are passed unchanged on both the edit path and
                            // the add path.
                            activity.editIngredient(r, "0", "0", index);
                        } else {
                            activity.addIngredient(r, "0", "0");
                        }

                        dismiss();


                    }

                }
            });

        }
    }

}
