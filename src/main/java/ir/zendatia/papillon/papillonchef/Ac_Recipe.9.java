/*
 * Shows the outcome of sending a recipe comment and adds the new comment card to the screen.
 * SendCommentTask hands its execute arguments to postComment on a background thread. On the main
 * thread, showResult reads the task's success, errorMessage, comment, content and star fields. On
 * success it inflates a c_comment_recipe card and inserts it at the top of ll_mycomment. The card
 * is built from the returned comment map or, when that map is null, from the sent text, the star
 * count and the signed-in user's UserSession data. Likes are toggled locally in SharedPreferences,
 * keyed by comment id, and each tapped id is appended to the "ids_tosend" string.
 */
package ir.zendatia.papillon.papillonchef;

import ir.tapsell.plus.PrefsProvider;
import ir.tapsell.plus.NumberFormatter;
import ir.tapsell.plus.Alerts;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import ir.zendatia.papillon.papillonchef.ui.components.autolink.QuabeMexAutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.tapsell.plus.Ss;
import ir.tapsell.plus.jf;
import ir.tapsell.plus.qC;

import java.util.ArrayList;
import java.util.HashMap;

public class Ac_Recipe extends AppCompatActivity   {
    /**
     * Loaded comment maps. Here only the size is read: zero means the no-comment label is still
     * showing and must be hidden once the first card appears.
     */
    ArrayList<HashMap<String, String>> comments;
    /**
     * Field map of the recipe on screen. Its "u_hid" value is passed to the long-press dialog of
     * each new card.
     */
    HashMap<String, String> thisRecipe;
    /**
     * Reply target of the comment being written. Both ids are nulled after a successful send,
     * together with hiding the ll_replying bar, so the next comment does not go out as a reply to
     * the same comment.
     */
    String reply_to_comment_id, reply_to_comment_user_hid;
    /**
     * Rating picked for the comment being composed, 0 meaning none. It is reset to 0 and the star
     * box hidden when the fallback card is built.
     */
    int sendCommentStarNum = 0;

    /**
     * Background send whose fields feed showResult: content is the sent text, comment is the
     * returned map or null, and star is the local rating (0 for none, 1..5 otherwise).
     */
    private class SendCommentTask extends AsyncTask<String, Void, String> {
        /**
         * Starts true, so showResult takes the success path unless the flag is cleared before
         * onPostExecute runs.
         */
        boolean success = true;
        String errorMessage;

        String content;
        /**
         * Raw map, so every value is cast to String at each get. A null value selects the fallback
         * card built from content and star.
         */
        HashMap comment;
        int star;

        /**
         * Runs off the main thread and only delegates to postComment with the execute arguments.
         * Its returned string is what onPostExecute receives.
         */
        @Override
        protected String doInBackground(String... params) {
            return postComment(params);
        }

        /**
         * Runs on the main thread, which is why all view changes are made inside showResult.
         */
        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * The result string is not read. The branch taken depends on success, comment and
         * errorMessage. The last two statements sit outside the outer try, so the send icon is
         * always restored, even after an exception.
         */
        protected void showResult(String result) {
            try {
                if (success) {
                    // Checked before the new card is added. With zero loaded comments the
                    // placeholder is still visible and would otherwise sit beside the first card.
                    if (comments.size() == 0)
                        findViewById(R.id.recipe_commentscard_tv_nocomment).setVisibility(View.GONE);
                    reply_to_comment_id = null;
                    reply_to_comment_user_hid = null;
                    findViewById(R.id.ll_replying).setVisibility(View.GONE);
                    // Holds the user's newly sent cards. Adding at index 0 further down keeps the
                    // newest one on top.
                    ViewGroup ll = (LinearLayout) findViewById(R.id.ll_mycomment);
                    LayoutInflater li = getLayoutInflater();
                    // Inflated with a null parent. Layout params are assigned when addView
                    // attaches the card.
                    final View v = li.inflate(R.layout.c_comment_recipe, null);
                    // Reply and report actions are hidden on the user's own fresh card.
                    v.findViewById(R.id.tv_comment_reply_to_this_comment).setVisibility(View.GONE);
                    v.findViewById(R.id.tv_comments_report_this_comment).setVisibility(View.GONE);
                    if (comment != null) {
                        // PrefsProvider.getLikePrefs yields SharedPreferences. Both prefs and the editor are captured by
                        // the like listener below, which keeps per-comment like state there.
                        SharedPreferences prefs = PrefsProvider.getLikePrefs(getApplicationContext());
                        final SharedPreferences.Editor editor = prefs.edit();
                        // Inner guard: a missing or non-String value throws here and is logged.
                        // The card is still added afterwards, possibly only partly filled.
                        try {
                            TextView tv_dispname = v.findViewById(R.id.tv_comment_dispname);
                            final QuabeMexAutoLinkTextView tv_content = v.findViewById(R.id.tv_comment_content);
                            final TextView tv_reply = v.findViewById(R.id.tv_comment_reply);
                            final TextView tv_date = v.findViewById(R.id.tv_comment_date);
                            final TextView tv_tot = v.findViewById(R.id.tv_comment_tot);
                            CIMG3 img_upic = v.findViewById(R.id.img_comment_upic_);
                            final ImageView img_plus = v.findViewById(R.id.comment_img_plus);
                            final ImageView s1 = v.findViewById(R.id.star_1);
                            final ImageView s2 = v.findViewById(R.id.star_2);
                            final ImageView s3 = v.findViewById(R.id.star_3);
                            final ImageView s4 = v.findViewById(R.id.star_4);
                            final ImageView s5 = v.findViewById(R.id.star_5);
                            View cnt_rl = v.findViewById(R.id.rl_cnt);
                            View cnt_ll = v.findViewById(R.id.ll_cnt);
                            View card_view = v.findViewById(R.id.card_view);
                            final String id = (String) comment.get("id");
                            String u_pic_url = (String) comment.get("u_pic_url");
                            Ss.m(Ac_Recipe.this, img_upic, u_pic_url);
                            tv_dispname.setText((String) comment.get("u_name"));
                            // The name and the photo open Ac_UP with the same four author fields
                            // (name, hid, pic_url, color) taken from the returned map.
                            tv_dispname.setOnClickListener(v12 -> {
                                Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                                intent.putExtra("name", (String) comment.get("u_name"));
                                intent.putExtra("hid", (String) comment.get("u_hid"));
                                intent.putExtra("pic_url", (String) comment.get("u_pic_url"));
                                intent.putExtra("color", (String) comment.get("u_color"));
                                startActivity(intent);
                            });
                            img_upic.setOnClickListener(v1 -> {
                                Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                                intent.putExtra("name", (String) comment.get("u_name"));
                                intent.putExtra("hid", (String) comment.get("u_hid"));
                                intent.putExtra("pic_url", (String) comment.get("u_pic_url"));
                                intent.putExtra("color", (String) comment.get("u_color"));
                                startActivity(intent);
                            });
                            // Tags the text view with the comment id and the "comment_recipe" kind
                            // before the text is set.
                            tv_content.setSource(id, "comment_recipe");
                            tv_content.setText((String) comment.get("content"));
                            // One long-press listener is shared by the card and its text. It opens
                            // jf with the comment and the recipe owner's hid; the qC callback a()
                            // hides this card. Returning true consumes the long press.
                            View.OnLongClickListener l = view -> {
                                Dialog dialog = new jf(Ac_Recipe.this, comment, thisRecipe.get("u_hid"), new qC() {
                                    @Override
                                    public void a() {
                                        v.setVisibility(View.GONE);
                                    }
                                });
                                // The dialog is shown only when it has a window, with the window
                                // background set to transparent first.
                                if (dialog.getWindow() != null) {
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();
                                }
                                return true;
                            };
                            card_view.setOnLongClickListener(l);
                            tv_content.setOnLongClickListener(l);
                            // The date row appears only when the returned map carries
                            // translated_approved_date; otherwise it is removed from the layout.
                            String txt = (String) comment.get("translated_approved_date");
                            if (txt != null) {
                                tv_date.setVisibility(View.VISIBLE);
                                tv_date.setText(txt);
                            } else {
                                tv_date.setVisibility(View.GONE);
                            }
                            // The like total starts hidden, so a fresh card shows no count until
                            // it is liked.
                            tv_tot.setVisibility(View.GONE);
                            // A present replied_id adds a label naming ru_name. Tapping that label
                            // opens the replied-to user's profile from the ru_ fields, not the
                            // author's.
                            if (comment.get("replied_id") != null) {
                                tv_reply.setVisibility(View.VISIBLE);
                                tv_reply.setText("در پاسخ به " + comment.get("ru_name") + " :");
                                tv_reply.setOnClickListener(v13 -> {
                                    Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                                    intent.putExtra("name", (String) comment.get("ru_name"));
                                    intent.putExtra("hid", (String) comment.get("ru_hid"));
                                    intent.putExtra("pic_url", (String) comment.get("ru_pic_url"));
                                    intent.putExtra("color", (String) comment.get("ru_color"));
                                    startActivity(intent);
                                });
                            } else {
                                tv_reply.setVisibility(View.GONE);
                                tv_reply.setOnClickListener(null);
                            }
                            // The like icon always starts off here, whatever is stored under this
                            // id.
                            img_plus.setImageResource(R.drawable.comment_like_off);
                            img_plus.setOnClickListener(view -> {
                                img_plus.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.image_click));
                                // ids_tosend is a comma-separated list that grows on every tap,
                                // both like and unlike. The same id can therefore appear more than
                                // once.
                                String ids_tosend = prefs.getString("ids_tosend", "");
                                int tot = 0;
                                // A missing or non-numeric totp leaves tot at 0.
                                try {
                                    tot = Integer.parseInt((String) comment.get("totp"));
                                } catch (Exception ignore) {
                                }
                                // The int stored under the comment id is 1 when liked. Any other
                                // value, including the default 0, is treated as not liked.
                                if (prefs.getInt(id, 0) != 1) {
                                    // With stored 0 the total becomes tot + 1; for example, totp
                                    // "3" gives 4. The floor of 1 ensures a like never shows a
                                    // zero count.
                                    int newtot = tot + 1 - prefs.getInt(id, 0);
                                    if (newtot <= 0) {
                                        newtot = 1;
                                    }
                                    tv_tot.setText(NumberFormatter.format(newtot));
                                    tv_tot.setVisibility(View.VISIBLE);
                                    // The new total is written back into the map, so the next tap
                                    // starts from it. After liking to 4, unliking gives 3.
                                    comment.put("totp", "" + newtot);
                                    ids_tosend += id + ",";
                                    editor.putString("ids_tosend", ids_tosend);
                                    // The like flag and the queue go through one editor. apply()
                                    // persists both without blocking the tap.
                                    editor.putInt(id, 1);
                                    editor.apply();
                                    img_plus.setImageResource(R.drawable.comment_like_on);
                                } else {
                                    // Unliking subtracts one and floors at 0. At 0 the count is
                                    // hidden; for example, totp "1" becomes 0 and disappears.
                                    int newtot = tot - 1;
                                    if (newtot < 0) newtot = 0;
                                    if (newtot > 0) {
                                        tv_tot.setText(NumberFormatter.format(newtot));
                                        tv_tot.setVisibility(View.VISIBLE);
                                    } else {
                                        tv_tot.setVisibility(View.GONE);
                                    }
                                    comment.put("totp", "" + newtot);
                                    img_plus.setImageResource(R.drawable.comment_like_off);
                                    ids_tosend += id + ",";
                                    editor.putString("ids_tosend", ids_tosend);
                                    editor.putInt(id, 0);
                                    editor.apply();
                                }
                            });
                            // The content area shows only for non-empty text. A null content
                            // throws here and is caught by the inner handler.
                            if (!((String) comment.get("content")).equals("")) {
                                cnt_ll.setVisibility(View.VISIBLE);
                                cnt_rl.setVisibility(View.VISIBLE);
                            } else {
                                cnt_ll.setVisibility(View.GONE);
                                cnt_rl.setVisibility(View.GONE);
                            }
                            // A star value of "-1" hides all five stars. Values "1".."5" map to
                            // star_num 4..0, which counts the unlit stars. For example, "4" gives
                            // 1, so the first four are lit and the fifth is off. Any other string
                            // keeps star_num at -1.
                            String star_txt = (String) comment.get("star");
                            if (!star_txt.equals("-1")) {
                                s1.setVisibility(View.VISIBLE);
                                s2.setVisibility(View.VISIBLE);
                                s3.setVisibility(View.VISIBLE);
                                s4.setVisibility(View.VISIBLE);
                                s5.setVisibility(View.VISIBLE);
                                int star_num = -1;
                                switch (star_txt) {
                                    case "1":
                                        star_num = 4;
                                        break;
                                    case "2":
                                        star_num = 3;
                                        break;
                                    case "3":
                                        star_num = 2;
                                        break;
                                    case "4":
                                        star_num = 1;
                                        break;
                                    case "5":
                                        star_num = 0;
                                        break;
                                }
                                // Lights 5 minus star_num stars from the left. The default case,
                                // reached by -1, draws all five off.
                                switch (star_num) {
                                    case 0:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_on);
                                        s4.setImageResource(R.drawable.star_on);
                                        s5.setImageResource(R.drawable.star_on);
                                        break;
                                    case 1:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_on);
                                        s4.setImageResource(R.drawable.star_on);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    case 2:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_on);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    case 3:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_on);
                                        s3.setImageResource(R.drawable.star_off);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    case 4:
                                        s1.setImageResource(R.drawable.star_on);
                                        s2.setImageResource(R.drawable.star_off);
                                        s3.setImageResource(R.drawable.star_off);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                    default:
                                        s1.setImageResource(R.drawable.star_off);
                                        s2.setImageResource(R.drawable.star_off);
                                        s3.setImageResource(R.drawable.star_off);
                                        s4.setImageResource(R.drawable.star_off);
                                        s5.setImageResource(R.drawable.star_off);
                                        break;
                                }
                            } else {
                                s1.setVisibility(View.GONE);
                                s2.setVisibility(View.GONE);
                                s3.setVisibility(View.GONE);
                                s4.setVisibility(View.GONE);
                                s5.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Logger.logSilently(e);
                        }
                    } else { // no comment data returned: show the sent content as the current user's comment
                        // Without returned data the rating is cleared and the star box hidden, so
                        // the next comment starts unrated. The author shown is the signed-in user
                        // from UserSession.
                        sendCommentStarNum = 0;
                        findViewById(R.id.ll_starsbox).setVisibility(View.GONE);
                        TextView tv_dispname = v.findViewById(R.id.tv_comment_dispname);
                        final QuabeMexAutoLinkTextView tv_content = v.findViewById(R.id.tv_comment_content);
                        CIMG3 img_upic = v.findViewById(R.id.img_comment_upic_);
                        View.OnClickListener l = v14 -> {
                            Intent intent = new Intent(Ac_Recipe.this, Ac_UP.class);
                            intent.putExtra("name", UserSession.getName(getApplicationContext()));
                            intent.putExtra("hid", UserSession.getHid(getApplicationContext()));
                            intent.putExtra("pic_url", UserSession.getPicUrl(getApplicationContext()));
                            intent.putExtra("color", UserSession.getColor(getApplicationContext()));
                            startActivity(intent);
                        };
                        img_upic.setOnClickListener(l);
                        tv_dispname.setOnClickListener(l);
                        // Unlike the returned-data card, no picture URL is passed here; only the
                        // image view is handed to Ss.k.
                        Ss.k(Ac_Recipe.this, img_upic);
                        View tv_date = v.findViewById(R.id.tv_comment_date);
                        View tv_tot = v.findViewById(R.id.tv_comment_tot);
                        tv_dispname.setText(UserSession.getName(getApplicationContext()));
                        tv_content.setText(content);
                        tv_date.setVisibility(View.GONE);
                        tv_tot.setVisibility(View.GONE);
                        // The like button is hidden because this card has no comment id to key the
                        // like state on.
                        View img_plus = v.findViewById(R.id.comment_img_plus);
                        img_plus.setVisibility(View.GONE);
                        View cnt_rl = v.findViewById(R.id.rl_cnt);
                        View cnt_ll = v.findViewById(R.id.ll_cnt);
                        // Null or empty sent text hides the content area instead of showing a
                        // blank bubble.
                        if (content == null || content.equals("")) {
                            cnt_ll.setVisibility(View.GONE);
                            cnt_rl.setVisibility(View.GONE);
                        } else {
                            cnt_ll.setVisibility(View.VISIBLE);
                            cnt_rl.setVisibility(View.VISIBLE);
                        }
                        final ImageView s1 = v.findViewById(R.id.star_1);
                        final ImageView s2 = v.findViewById(R.id.star_2);
                        final ImageView s3 = v.findViewById(R.id.star_3);
                        final ImageView s4 = v.findViewById(R.id.star_4);
                        final ImageView s5 = v.findViewById(R.id.star_5);
                        // Here star is the local rating and lights that many stars directly; for
                        // example, 3 lights three. The server mapping above is inverted by
                        // comparison. A value of 0 hides the stars, and values outside 1..5 draw
                        // all five off.
                        if (star != 0) {
                            s1.setVisibility(View.VISIBLE);
                            s2.setVisibility(View.VISIBLE);
                            s3.setVisibility(View.VISIBLE);
                            s4.setVisibility(View.VISIBLE);
                            s5.setVisibility(View.VISIBLE);
                            switch (star) {
                                case 1:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_off);
                                    s3.setImageResource(R.drawable.star_off);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 2:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_off);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 3:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_on);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 4:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_on);
                                    s4.setImageResource(R.drawable.star_on);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                                case 5:
                                    s1.setImageResource(R.drawable.star_on);
                                    s2.setImageResource(R.drawable.star_on);
                                    s3.setImageResource(R.drawable.star_on);
                                    s4.setImageResource(R.drawable.star_on);
                                    s5.setImageResource(R.drawable.star_on);
                                    break;
                                default:
                                    s1.setImageResource(R.drawable.star_off);
                                    s2.setImageResource(R.drawable.star_off);
                                    s3.setImageResource(R.drawable.star_off);
                                    s4.setImageResource(R.drawable.star_off);
                                    s5.setImageResource(R.drawable.star_off);
                                    break;
                            }
                        } else {
                            s1.setVisibility(View.GONE);
                            s2.setVisibility(View.GONE);
                            s3.setVisibility(View.GONE);
                            s4.setVisibility(View.GONE);
                            s5.setVisibility(View.GONE);
                        }
                    }
                    // Both branches insert at index 0, so the newest card is first in
                    // ll_mycomment.
                    ll.addView(v, 0);
                    // The input is cleared and the keyboard closed only on success. After a
                    // failure the typed text stays in place.
                    EditText et = findViewById(R.id.comment_edittext);
                    et.setText("");
                    Ac_Picture.hideSoftKeyboard(Ac_Recipe.this, et);
                    // A message can come with a successful send and is then shown as a long toast
                    // after the card is added.
                    if (errorMessage != null)
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                } else {
                    // On failure, any errorMessage is shown as a toast; without one, Alerts.showDefault is
                    // called with the application context.
                    if (errorMessage != null)
                        Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    else {
                        Alerts.showDefault(getApplicationContext());
                    }
                }
            } catch (Exception e) {
                // Errors from the whole result handling are logged and then fall through, so the
                // progress indicator below is still swapped back.
                Logger.logSilently(e);
            }
            // Hides the spinner and shows the send icon again, in every outcome.
            findViewById(R.id.progress_send).setVisibility(View.GONE);
            findViewById(R.id.image_send).setVisibility(View.VISIBLE);
        }


    }
}
