/*
 * Binds MediaThumbnail items to cards showing a picture, the owner's name and profile image, and a
 * play icon when item.c equals 2. Tapping the name or the profile image opens Ac_UP with the
 * owner's name, hid, picture URL and color. Tapping the card opens Ac_Picture for item.a. Both
 * taps are wired in bindItem, which onBindViewHolder calls after casting the holder.
 */
package ir.zendatia.papillon.papillonchef;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.util2.CIMG2_thin;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.MediaThumbnail;

import java.util.ArrayList;

/**
 * fragment may be null. Every item must be a MediaThumbnail.
 */
class PictureHomeAdapter extends RecyclerView.Adapter{
    Context context;

    private final LayoutInflater inflater;

    ArrayList items;
    Activity activity;
    /**
     * Used only to choose which object the ImageLoader calls receive in bindItem.
     */
    Fragment fragment;
    PictureHomeAdapter(Activity ac, Fragment fragment, ArrayList items) {

        inflater = LayoutInflater.from(ac);
        this.context = ac;
        this.activity = ac;
        this.fragment = fragment;
        this.items = items;
    }

    /**
     * Sends d, e, g and f as name, hid, pic_url and color; the view argument is not used.
     */
    private void openUserDetail (MediaThumbnail item, View view){
        Intent intent = new Intent(activity, Ac_UP.class);
        intent.putExtra("name", item.d);
        intent.putExtra("hid", item.e);
        intent.putExtra("pic_url", item.g);
        intent.putExtra("color", item.f);

        activity.startActivity(intent);
    }

    private void openPicture (MediaThumbnail item, View view){
        // Any exception from building or starting the intent is passed to Logger.recordException,
        // so a failed tap shows nothing to the user.
        try {
            Intent intent = new Intent(activity, Ac_Picture.class);
            intent.putExtra("hid", item.a);
            activity.startActivity(intent);
        }catch (Exception e)
        {
            Logger.recordException(e);
        }
    }
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((PictureViewHolder) viewHolder, i);
    }

    public void bindItem(final PictureViewHolder holder, int position) {


        final MediaThumbnail item = (MediaThumbnail) items.get(position);
        holder.nameText.setText(item.d);


        // One listener serves both the name and the profile image, so either tap opens the same
        // Ac_UP screen.
        View.OnClickListener onClickListener = view -> openUserDetail(item,view);
        holder.userPic.setOnClickListener(onClickListener);
        holder.nameText.setOnClickListener(onClickListener);

        // When a fragment was given, the ImageLoader calls receive it instead of the activity.
        if(this.fragment !=null)
        {
            ImageLoader.LoadImage(this.fragment, holder.pictureImage, item.b, R.drawable.defpic,true);
            ImageLoader.LoadProfileImage(this.fragment, holder.userPic, item.g);
        }
       else
        {
            ImageLoader.LoadImage(activity, holder.pictureImage, item.b, R.drawable.defpic,true);
            ImageLoader.LoadProfileImage(activity, holder.userPic, item.g);
        }
        holder.cardView.setOnClickListener(v -> openPicture(item,v));
        // Only the value 2 shows the play icon; the else branch hides it again when a recycled
        // holder was last bound to such an item.
        if(item.c==2)
            holder.playIcon.setVisibility(View.VISIBLE);
        else
            holder.playIcon.setVisibility(View.GONE);

    }

    @NonNull
    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull  ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching gives the card the parent's layout params
        // and leaves adding it to RecyclerView.
        View inflatedView = inflater.inflate(R.layout.c_picture_home, viewGroup, false);
        return new PictureViewHolder(inflatedView);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the name, profile image, picture, card and play icon views of one c_picture_home row.
     */
    static class PictureViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        CIMG2_thin userPic;
        ImageView pictureImage;
        View cardView;
        ImageView playIcon;
        PictureViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_user_displayname);
            userPic = itemView.findViewById(R.id.img_user_pic_);
            pictureImage = itemView.findViewById(R.id.img_otpic);
            cardView = itemView.findViewById(R.id.card_view);
            playIcon = itemView.findViewById(R.id.img_play_video);
        }
    }

}
