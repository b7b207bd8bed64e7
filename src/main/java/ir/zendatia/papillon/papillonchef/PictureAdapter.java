/*
 * Binds the picture entries of a recipe into a RecyclerView hosted by Ac_Recipe. When the list
 * holds fewer than three items, an extra trailing card is appended that lets the user send a
 * picture; with three or more, only pictures are shown. Picture cards open Ac_Picture, and the
 * name and avatar open Ac_UP. The trailing card opens either a StepsDialog or Ac_UploadPicture,
 * depending on showSendButton, and both paths show a D_LR login prompt when the user is not logged
 * in. The recipe id, steps and name are read from the hosting activity's fields.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util2.CIMG2_thin;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.StepsDialog;
import ir.tapsell.plus.MediaThumbnail;

import java.util.ArrayList;

class PictureAdapter extends RecyclerView.Adapter
{
    /**
     * Built from the activity so inflated rows use its theme.
     */
    private final LayoutInflater inflater;
    Context context;
    /**
     * Expected to hold MediaThumbnail elements, since onBindViewHolder casts each item to that
     * type.
     */
    ArrayList items;
    private final Ac_Recipe activity;
    /**
     * Chooses the trailing card's action: true opens the steps dialog, false opens the upload
     * screen.
     */
    private final boolean showSendButton;


    PictureAdapter(Ac_Recipe a, ArrayList items, boolean showSendButton)
    {
        this.inflater = LayoutInflater.from(a);
        this.context = a.getApplicationContext();
        activity = a;
        this.items = items;
        this.showSendButton = showSendButton;
    }


    /**
     * Holds the views of one c_picture_home row.
     */
    private static class PictureHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CIMG2_thin userPic ;
        ImageView picImage;
        View card;
        ImageView playIcon;

        PictureHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tv_user_displayname);
            userPic = v.findViewById(R.id.img_user_pic_);
            picImage = v.findViewById(R.id.img_otpic);
            card = v.findViewById(R.id.card_view);
            playIcon = v.findViewById(R.id.img_play_video);
        }


    }

    /**
     * Holds the trailing c_recipepage_empty card; sendPicText is looked up but not changed by this
     * adapter.
     */
    private static class EmptyHolder extends RecyclerView.ViewHolder {
        View card;
        TextView sendPicText;

        EmptyHolder(View v) {
            super(v);
            card = v.findViewById(R.id.card_view);
            sendPicText = v.findViewById(R.id.tv_sendpic);
        }


    }

    /**
     * The dialog background is made transparent so the dialog's own layout supplies its shape; it
     * is shown only when it has a window.
     */
    private void showSendPictureDialog(View v){

        if (UserSession.isLoggedIn(activity)) {

            Dialog dialog = new StepsDialog(activity,activity.recipeHid,activity.tvs_steps
            ,activity.thisRecipe.get("name"));
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        } else {
            Dialog dialog = new D_LR(activity,

                    "برای ارسال عکس باید وارد حساب خود شوید.\n" +
                            "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        } // not logged

    }


    /**
     * Passes the recipe's hid and name as extras to the upload screen.
     */
    private void openUploadPicture(View v){
        if (UserSession.isLoggedIn(activity)) {
            Intent i = new Intent(activity,Ac_UploadPicture.class);
            i.putExtra("hid",activity.recipeHid);
            i.putExtra("name",activity.thisRecipe.get("name"));
            activity.startActivity(i);
        } else {
            Dialog dialog = new D_LR(activity,

                    "برای ارسال عکس باید وارد حساب خود شوید.\n" +
                            "اگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                dialog.show();
            }
        } // not logged
    }

    private void openRecipe(MediaThumbnail q, View v){


        // q.d, q.e, q.g and q.f go into the extras name, hid, pic_url and color; q.g is the same
        // value bound as the avatar image.
        Intent i = new Intent(activity,Ac_UP.class);

        i.putExtra("name",q.d);
        i.putExtra("hid",q.e);
        i.putExtra("pic_url",q.g);
        i.putExtra("color",q.f);


        activity.startActivity(i);

    }


    private void openPicture(MediaThumbnail q, View v){

        // Any exception while starting the picture screen is discarded, so a tap can do nothing.
        try {

            Intent i = new Intent(activity, Ac_Picture.class);

            i.putExtra("hid", q.a);

            activity.startActivity(i);

        }catch (Exception ignored){}


    }

    @Override
    public int getItemCount() {
        // Adds one slot for the trailing card when there are two or fewer items: 0 items give 1, 2
        // give 3, and 3 give 3.
        return items.size() > 2 ? items.size() : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a picture and type 0 is the trailing card, which sits at position
        // items.size(); with 2 items, position 2 gives 0.
        if (items.size() > 2)
            return 1;
        if (position == items.size())
            return 0;

        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        // Repeats the test in getItemViewType (items.size() < 3 equals !(items.size() > 2)); if
        // the two differ, the holder cast fails.
        if ((items.size()<3) && (position == items.size())){
            EmptyHolder vh = (EmptyHolder) viewHolder;
            if (showSendButton)
                vh.card.setOnClickListener(v -> showSendPictureDialog(v));
            else
                vh.card.setOnClickListener(v-> openUploadPicture(v));
        }
        else {
            PictureHolder vh = (PictureHolder) viewHolder;
            final MediaThumbnail q = (MediaThumbnail) items.get(position);

            vh.nameText.setText(q.d);
            // q.b is loaded into the picture view, with defpic as the fallback drawable.
            ImageLoader.LoadImage(activity, vh.picImage, q.b, R.drawable.defpic, true);
            View.OnClickListener click = v -> openRecipe(q,v);
            vh.userPic.setOnClickListener(click);
            vh.nameText.setOnClickListener(click);
            ImageLoader.LoadProfileImage(activity, vh.userPic, q.g);
            vh.card.setOnClickListener(v -> openPicture(q,v));
            // The icon is set in both branches because holders are recycled, so a stale visibility
            // would otherwise carry over.
            if (q.c == 2) vh.playIcon.setVisibility(View.VISIBLE);
            else vh.playIcon.setVisibility(View.GONE);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType only returns 0 or 1, so the default branch is never taken.
        switch (viewType) {
            case 1:
                return new PictureHolder(inflater.inflate(R.layout.c_picture_home, parent, false));
            case 0:
                return new EmptyHolder(inflater.inflate(R.layout.c_recipepage_empty, parent, false));
            default:
                return null;
        }
    }
}
