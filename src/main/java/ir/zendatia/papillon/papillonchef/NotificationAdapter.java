/*
 * Fills each notification row with the first actor's avatar, up to four more actor thumbnails, a
 * tappable list of actor names, the content text, an optional quote and a seen marker. Below these
 * it shows an image card, a follow button, nothing, or a help image, as chosen by item.h. Taps on
 * avatars, thumbnails and names go through handleAction. Its code 3, and every tap on the image
 * card, end in handleType, which uses item.j to pick the screen to open. The follow button either
 * starts a FollowTask on the thread pool or, for a logged-out user, shows a login dialog. Codes
 * that neither switch knows show an install-latest-version toast.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.zendatia.papillon.papillonchef.ui.components.autolink.QuabeMexAutoLinkTextView;
import ir.zendatia.papillon.papillonchef.util2.CIMG3;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.ExternalLinks;
import ir.tapsell.plus.NotificationItem;
import ir.tapsell.plus.NotificationActor;
import ir.tapsell.plus.FollowTask;

import java.util.ArrayList;

/**
 * Every item must be a NotificationItem. Each NotificationActor entry in its g list is an actor shown in the row, and g must
 * not be empty.
 */
class NotificationAdapter extends RecyclerView.Adapter  {

    /**
     * context and activity both hold the Activity given to the constructor, so either one can
     * start intents.
     */
    Context context;
    Activity activity;
    ArrayList items;
    private final LayoutInflater inflater;

    Typeface typeface;

    NotificationAdapter(Activity ac,ArrayList items) {
        inflater = LayoutInflater.from(ac);
        context = ac;
        activity = ac;
        this.items = items;

        // Loaded once here and reused by bindFollowButton for both the followed and not-followed
        // styles.
        typeface= AppUtils.getFontTypeFace(ac);


    }

    /**
     * Fallback for unknown action or type codes and for taps on the help image.
     */
    private void showUpdateMessage() {
        Alerts.toast(context,"این اعلان پشتیبانی نمی شود، برای مشاهده لطفا آخرین نسخه را نصب کنید.");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((NotificationViewHolder) viewHolder, i);
    }

    /**
     * Each view's visibility is set in both branches because RecyclerView reuses holders; skipping
     * a branch would leave views from an earlier row visible.
     */
    public void bindItem(final NotificationViewHolder holder, int position) {
        final NotificationItem item = (NotificationItem) items.get(position);
        // The first entry of item.g drives the main avatar, so an empty list throws
        // IndexOutOfBoundsException here.
        ImageLoader.LoadProfileImage(activity,holder.avatar,((NotificationActor) item.g.get(0)).d);
        holder.avatar.setOnClickListener(createClickListener((NotificationActor) item.g.get(0), item));
        //isSeen
        if (item.d)
            holder.seenIcon.setVisibility(View.GONE);
        else
        {
            holder.seenIcon.setVisibility(View.VISIBLE);
        }

        holder.contentText.setSource(item.a+"","notif");
        holder.contentText.setAppendedText(true, item.f, "#b3b3b3",12);
        holder.contentText.setText(item.b);

        String content = item.c;

        // Only null hides the quote; an empty string still shows the quoted text view and its bar.
        if (content == null) {
            holder.quotedText.setVisibility(View.GONE);
            holder.quoteBar.setVisibility(View.GONE);
        } else {
            holder.quotedText.setText(content);
            holder.quotedText.setVisibility(View.VISIBLE);
            holder.quoteBar.setVisibility(View.VISIBLE);

        }

        SpannableStringBuilder titleBuilder = buildActorsText(item);


        holder.actorsText.setText(titleBuilder);
        // Without LinkMovementMethod, the ClickableSpans built for the actor names would not
        // receive taps.
        holder.actorsText.setMovementMethod(LinkMovementMethod.getInstance());

        // Thumbnails 2 to 5 are shown only when enough actors exist. With 3 actors, actorImage2
        // and actorImage3 are loaded and shown, and images 4 and 5 are hidden. Actors past the
        // fifth appear only in the names text.
        int actorCount=item.g.size();
        if(actorCount<2) {
            holder.actorImage2.setVisibility(View.GONE);
        }
        else {
            ImageLoader.LoadProfileImage(activity,holder.actorImage2,((NotificationActor) item.g.get(1)).d);
            holder.actorImage2.setOnClickListener(createClickListener((NotificationActor) item.g.get(1), item));
            holder.actorImage2.setVisibility(View.VISIBLE);

        }
        if(actorCount<3) {
            holder.actorImage3.setVisibility(View.GONE);
        }
        else {
            ImageLoader.LoadProfileImage(activity,holder.actorImage3,((NotificationActor) item.g.get(2)).d);
            holder.actorImage3.setOnClickListener(createClickListener((NotificationActor) item.g.get(2), item));
            holder.actorImage3.setVisibility(View.VISIBLE);

        }
        if(actorCount<4) {
            holder.actorImage4.setVisibility(View.GONE);
        }
        else {
            ImageLoader.LoadProfileImage(activity,holder.actorImage4,((NotificationActor) item.g.get(3)).d);
            holder.actorImage4.setOnClickListener(createClickListener((NotificationActor) item.g.get(3), item));
            holder.actorImage4.setVisibility(View.VISIBLE);
        }
        if(actorCount<5) {
            holder.actorImage5.setVisibility(View.GONE);
        }
        else {
            ImageLoader.LoadProfileImage(activity,holder.actorImage5,((NotificationActor) item.g.get(4)).d);
            holder.actorImage5.setOnClickListener(createClickListener((NotificationActor) item.g.get(4), item));
            holder.actorImage5.setVisibility(View.VISIBLE);
        }

        // Value 2 shows the image card, 3 the follow button and 1 neither. Any other value, 0
        // included, shows the help image at 50 dp.
        int itemType = item.h;
        if (itemType == 2) { //avatar
            bindAvatar(item, holder);
            holder.card.setVisibility(View.VISIBLE);
            holder.followLayout.setVisibility(View.GONE);
        } else if (itemType == 3) { // follow button
            bindFollowButton(item, holder);
            holder.card.setVisibility(View.GONE);
            holder.followLayout.setVisibility(View.VISIBLE);
        } else if (itemType == 1) { //imageview doesnt exist
            holder.card.setVisibility(View.GONE);
            holder.followLayout.setVisibility(View.GONE);
        } else { // help button image
            bindHelpButton(holder);
            setImageHeight(holder, 50);
            holder.card.setVisibility(View.VISIBLE);
            holder.followLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Joins every actor name with ", " and puts " و " before the last one. With 3 actors A, B, C:
     * at c=0, 0<1 appends a comma; at c=1, 1==1 appends " و "; at c=2 nothing is added. The result
     * is "A، B و C". A single actor gets no separator.
     */
    private SpannableStringBuilder buildActorsText(NotificationItem item) {

        SpannableStringBuilder builder = new SpannableStringBuilder();

        for(int c=0;c<item.g.size();c++)
        {
            builder.append(createActorSpan(item, (NotificationActor) item.g.get(c)));

            if(c==(item.g.size()-2))
                builder.append(" و ");
            else if(c<(item.g.size()-2))
                builder.append("، ");
        }

        return builder;
    }

    private SpannableString createActorSpan(NotificationItem item, NotificationActor actor) {
        // The span covers the whole name, so a tap anywhere on that name runs handleAction for
        // that actor.
        SpannableString span = new SpannableString(actor.c);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                handleAction(actor, item);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Overrides the default link style: gray, not underlined, and drawn fake-bold.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#606060"));
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }

        }, 0, actor.c.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void handleAction(NotificationActor action, NotificationItem item) {

        // Action codes: 1 does nothing, 2 opens a profile for action.b, 3 dispatches on the item's
        // j, and 4 calls ExternalLinks.Link.logOpened and then opens action.e with ACTION_VIEW. Any other code shows the
        // update message. With ACTION_VIEW, a link no app can handle throws
        // ActivityNotFoundException.
        switch (action.a) {
            case 1:
                break;
            case 2:
                Intent intent = new Intent(context, Ac_UP.class);
                intent.putExtra("id", action.b);
                context.startActivity(intent);
                break;
            case 3:
                handleType(item);
                break;
            case 4:

                ExternalLinks.Link.logOpened(context,action.e,item.a+"","notification");
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(action.e));
                context.startActivity(browserIntent);
                break;

            default:
                showUpdateMessage();
        }

    }

    /**
     * Codes 2, 6 and 7 all open the picture screen, 100 does nothing, and unlisted codes show the
     * update toast.
     */
    private void handleType(NotificationItem item) {

        switch (item.j) {
            case 1:
                openRecipe(item);
                break;
            case 2:
                openPicture(item);
                break;
            case 3:
                openArticle(item);
                break;
            case 4:
                openUserProfile(item);
                break;
            case 6:
                openPicture(item);
                break;
            case 7:
                openPicture(item);
                break;
            case 8:
                openUserSuggestion(item);
                break;
            case 100:
                break;
            case 101:
                openLink(item);
                break;
            default:
                showUpdateMessage();
        }
    }

    private View.OnClickListener createClickListener(NotificationActor action, NotificationItem item) {
        // The listener ignores the clicked view and passes only the captured actor and item on to
        // handleAction.
        return view -> onItemClick(action, item, view);
    }

    private void onItemClick(NotificationActor action, NotificationItem item, View view) {
        handleAction(action, item);
    }

    private void bindFollowButton(NotificationItem item, NotificationViewHolder holder) {
        // item.m picks the followed or not-followed style; the typeface style is 0 (normal) when
        // followed and 1 (bold) when not.
        if(item.m)
        {
            holder.followLayout.setBackgroundResource(R.drawable.box_followed);
            holder.followText.setText("دنبال می کنم");
            holder.followText.setTextColor(Color.parseColor("#404040"));
            holder.followText.setTypeface(typeface,0);
        } else
        {
            holder.followLayout.setBackgroundResource(R.drawable.box_notfollowed);
            holder.followText.setText("دنبال کن");
            holder.followText.setTextColor(Color.WHITE);
            holder.followText.setTypeface(typeface,1);
        }
        // Reinstalled on each bind so that the tap acts on the item now bound to this recycled
        // holder.
        holder.followText.setOnClickListener(view -> onFollowClick(item, holder, view));
    }

    private void onFollowClick(NotificationItem item, NotificationViewHolder holder, View view) {
        if (UserSession.isLoggedIn(context)) {
            // The task gets the opposite of item.m as the wanted state, the first actor's b, and
            // the holder's progress, text and layout views. THREAD_POOL_EXECUTOR lets it run
            // alongside other AsyncTasks instead of queuing on the serial default executor.
            new FollowTask(item, !item.m, activity, ((NotificationActor) item.g.get(0)).b,holder.followProgress,holder.followText,holder.followLayout)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Dialog dialog = new D_LR(activity, "برای دنبال کردن سایر کاربران باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
            // The dialog is shown only if it has a window; ColorDrawable(0) makes that window's
            // background transparent.
            if(dialog.getWindow()!=null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                dialog.show();
            }

        }
    }

    /**
     * Loads item.k into the thumbnail with defpic as the fallback drawable, and routes card taps
     * through handleType. The card is 90 dp tall when j is 8 and 50 dp otherwise.
     */
    private void bindAvatar(NotificationItem item, NotificationViewHolder holder) {
        ImageLoader.LoadImage(activity, holder.thumbnail, item.k, R.drawable.defpic,true);
        holder.card.setOnClickListener(view -> onAvatarClick(item, view));
        if(item.j!=8)
        setImageHeight(holder, 50);
        else
        setImageHeight(holder, 90);
    }

    private void onAvatarClick(NotificationItem item, View view) {
        handleType(item);
    }

    /**
     * Replaces the thumbnail with the menu_help drawable; tapping the card then only shows the
     * update toast.
     */
    private void bindHelpButton(NotificationViewHolder holder) {

        holder.thumbnail.setImageResource(R.drawable.menu_help);
        holder.card.setOnClickListener(view -> onHelpClick(view));
    }

    private void onHelpClick(View view) {
        showUpdateMessage();
    }

    private void openArticle(NotificationItem item) {
        // Article and profile screens read the id from "id", while picture and recipe screens read
        // it from "hid".
        Intent intent = new Intent(activity, Ac_Article.class);
        intent.putExtra("id", item.i);
        activity.startActivity(intent);
    }

    private void openPicture(NotificationItem item) {
        Intent intent = new Intent(activity, Ac_Picture.class);
        intent.putExtra("hid", item.i);
        activity.startActivity(intent);
    }

    private void openRecipe(NotificationItem item) {
        Intent intent = new Intent(activity, Ac_Recipe.class);
        intent.putExtra("hid", item.i);
        activity.startActivity(intent);
    }

    /**
     * Same screen and "id" extra as openUserProfile, plus uosai set to 1.
     */
    private void openUserSuggestion(NotificationItem item) {
        Intent intent = new Intent(context, Ac_UP.class);
        intent.putExtra("id", item.i);
        intent.putExtra("uosai", 1);
        context.startActivity(intent);
    }

    private void openLink(NotificationItem item) {
        // Logs the link before opening it, as action code 4 does, but uses item.l instead of the
        // actor's link.
        ExternalLinks.Link.logOpened(context,item.l,item.a+"","notification");
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.l));
        context.startActivity(browserIntent);
    }

    private void openUserProfile(NotificationItem item) {

        Intent intent = new Intent(context, Ac_UP.class);
        intent.putExtra("id", item.i);
        context.startActivity(intent);
    }

    /**
     * Converts height from dp with AppUtils.dpToPx, then sets the changed params back with
     * setLayoutParams so the card is laid out again at the new height.
     */
    private void setImageHeight(NotificationViewHolder holder, int height) {
        ViewGroup.LayoutParams params = holder.card.getLayoutParams();
        params.height = AppUtils.dpToPx(height, context);
        holder.card.setLayoutParams(params);
    }

    @NonNull
    @Override
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params and leaves
        // attaching to RecyclerView.
        View inflatedView = inflater.inflate(R.layout.c_notif, viewGroup, false);
        return new NotificationViewHolder(inflatedView);
    }


    /**
     * avatar holds the first actor; actorImage2 to actorImage5 hold actors 2 to 5 by index in
     * item.g.
     */
    static class NotificationViewHolder extends RecyclerView.ViewHolder {

        CIMG3 avatar;
        View card;
        ImageView thumbnail;
        LinearLayout followLayout;
        ProgressBar followProgress;
        TextView followText;
        TextView actorsText;
        View seenIcon;
        QuabeMexAutoLinkTextView contentText;
        QuabeMexAutoLinkTextView quotedText;
        View quoteBar;

        CIMG3 actorImage2;
        CIMG3 actorImage3;
        CIMG3 actorImage4;
        CIMG3 actorImage5;


        NotificationViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.notif_img_actor1);
            card = itemView.findViewById(R.id.notif_card_item);
            thumbnail = itemView.findViewById(R.id.notif_img_item);
            followLayout = itemView.findViewById(R.id.notif_ll_follow);
            followProgress = itemView.findViewById(R.id.notif_pb_follow);
            followText = itemView.findViewById(R.id.notif_tv_follow);
            actorsText = itemView.findViewById(R.id.notif_tv_actors_name);
            contentText = itemView.findViewById(R.id.notif_tv_content);
            quotedText = itemView.findViewById(R.id.notif_tv_quoted_content);
            quoteBar = itemView.findViewById(R.id.notif_view_quote_bar);
            seenIcon = itemView.findViewById(R.id.notif_img_is_seen);
            actorImage2 = itemView.findViewById(R.id.notif_img_actor_2);
            actorImage3 = itemView.findViewById(R.id.notif_img_actor_3);
            actorImage4 = itemView.findViewById(R.id.notif_img_actor_4);
            actorImage5 = itemView.findViewById(R.id.notif_img_actor_5);
        }


    }

}
