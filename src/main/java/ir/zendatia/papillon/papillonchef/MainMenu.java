/*
 * Wires every entry of a side-menu layout inside the given Activity to its action and fills the
 * user header at the top of that menu. init runs bindAll once, which fills the header and attaches
 * a click listener to each menu row by looking up view ids in the Activity's current layout. Most
 * rows just start another screen; the recipe, video, picture and "chibepazam" rows first require a
 * connection and a logged-in user, and otherwise show a login dialog. That dialog gets a listener
 * whose callback calls refresh, and refresh rebuilds only the header.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import ir.tapsell.plus.Alerts;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.tapsell.plus.LoginRequiredListener;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.DrawableTintUtil;
import ir.tapsell.plus.ContactHelper;
import ir.tapsell.plus.AdvancedSearchDialog;

/**
 * Holds no state beyond the host Activity; every view is looked up again on each bind, so the
 * Activity must already have its content view set before init or refresh is called.
 */
public class MainMenu {

    /**
     * Host Activity. It supplies the views, the context for session and network checks, and starts
     * every screen this menu opens.
     */
    Activity activity;

    /**
     * Binds nothing on its own; listeners and header content appear only after init is called.
     */
    MainMenu(Activity activity){
        this.activity = activity;
    }

    private void bindAbout()
    {
        // findViewById returns null if the id is absent from the current layout, so the next line
        // would throw NullPointerException; the same holds for every row bound in this class.
        RelativeLayout rel_about=this.activity.findViewById(R.id.rel_about);
        rel_about.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(activity, Ac_About.class);
                activity.startActivity(i);
            }
        });
    }

    private void bindChibepazam()
    {
        activity.findViewById(R.id.rel_chibepazam).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The whole click does nothing when this check returns false; only a true result
                // moves on to the login test.
                if (NetworkUtils.ensureConnected(activity))
                {
                    if (UserSession.isLoggedIn(activity)) {
                        Intent i = new Intent(activity, Ac_ChiBepazam.class);
                        activity.startActivity(i);
                    } else {
                        // The callback's a() calls refresh, which redraws the header from the
                        // session; the other menu rows are not rebound.
                        LoginRequiredListener onLogin = new LoginRequiredListener() {
                            @Override
                            public void a() {
                                refresh();
                            }
                        };
                        // Guests get a dialog built from the Activity, a fixed prompt message and
                        // the refresh callback instead of the target screen.
                        Dialog d = new D_LR(activity, "برای استفاده از چی بپزم باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", onLogin);
                        // The transparent background and show() run only when the dialog has a
                        // window; with a null window the click ends silently with no dialog.
                        if (d.getWindow() != null) {
                            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            d.show();
                        }
                    }
                }
            }
        });
    }

    private void bindMarketComment()
    {
        this.activity.findViewById(R.id.rel_comment_on_market).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes this app's package name and the helper's web URL, so the store page
                // opened is the one for this same package.
                BazaarHelper.openStoreEditPage(activity, "ir.zendatia.papillon.papillonchef", BazaarHelper.bazaarWebUrl);
            }
        });
    }

    private void bindContactUs()
    {
        View contactView = this.activity.findViewById(R.id.rel_ContactUs);
        // The lambda only forwards to openContactUs; the clicked view it receives is not used
        // further there.
        contactView.setOnClickListener(v -> openContactUs(v));
    }

    private void bindHelp()
    {
        activity.findViewById(R.id.rel_help).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the help page with ACTION_VIEW, so whichever app handles web links on the
                // device shows it; this menu does not handle it in-app.
                String url = "http://help-site.example/help/android/";
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
            }
        });
    }

    /**
     * Sending the contact email is left entirely to ContactHelper, with the Activity as its
     * context.
     */
    private void openContactUs(View v)
    {
        ContactHelper.sendContactEmail(activity);
    }

    private void bindLatestFoods()
    {
        this.activity.findViewById(R.id.rel_latestfoods).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Ac_RecipeList_Latest_Saved_Ones.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * refreshUserArea runs first so the header is filled before the rows are bound. Each call sets
     * listeners with setOnClickListener, which replaces the old listener rather than adding one,
     * so running this again does not stack handlers.
     */
    private void bindAll()
    {
        refreshUserArea();
        bindChibepazam();
        bindShareApp();
        bindSendFoodPic();
        bindSendVideo();
        bindCategories();
        bindFavorites();
        bindLatestFoods();
        bindMarketComment();
        bindAnnouncements();
        bindCart();
        bindOfflineSearch();
        bindContactUs();
        bindSettings();
        bindSendRecipe();
        bindAbout();
        bindHelp();
    }

    private void bindAnnouncements(){
        RelativeLayout rel_announcements=this.activity.findViewById(R.id.rel_announcements);
        rel_announcements.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Bundle bundle = new Bundle();
                // Marks the start with a fromMenu extra set to true, so the messages screen can
                // tell that it was opened from this menu.
                bundle.putBoolean("fromMenu", true);
                Intent intent = new Intent(activity, Ac_Messages.class);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
    }

    private void bindOfflineSearch()
    {
        ImageView img_search = this.activity.findViewById(R.id.menu_img_offline_search);
        // Tints the search icon at bind time, before any click, so the row looks right even if it
        // is never used.
        DrawableTintUtil.setTintedImage(this.activity, img_search, R.drawable.search, Color.parseColor("#e74c3c"));

        this.activity.findViewById(R.id.menu_rel_offline_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline search opens a dialog inside this Activity and needs no connection or
                // login, unlike the upload rows.
                Dialog dialog = new AdvancedSearchDialog(activity);
                if (dialog.getWindow()!=null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();
                }
            }
        });
    }

    private void bindFavorites()
    {
        this.activity.findViewById(R.id.rel_favorites).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses isOnline here, not ensureConnected as the upload rows do; the menu never
                // stops here, because both branches of this check open a screen.
                boolean isOnline = NetworkUtils.isOnline(activity);
                if(isOnline)
                {
                    boolean boolLogin = UserSession.isLoggedIn(activity);
                    // Online guests get the liked-recipe list started for a result under the
                    // splash screen's request code, so the host Activity's onActivityResult can
                    // react when it returns.
                    if(!boolLogin)
                    {
                        Intent intent = new Intent(activity, Ac_RecipeList_Liked.class);
                        activity.startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
                    }
                    else
                    {
                        // Online logged-in users get a separate screen started without a result,
                        // so this path sends nothing back to the host.
                        Intent intent = new Intent(activity, Ac_LikedOnes.class);
                        activity.startActivity(intent);
                    }
                }
                else
                {
                    // When offline, both logged-in and guest users get Ac_RecipeList_Liked.
                    // Logged-in users also get the Alerts.show call first.
                    boolean boolLogin = UserSession.isLoggedIn(activity);
                    if(boolLogin)
                    {
                        Alerts.show(activity, "نمایش موارد ذخیره شده");
                    }
                    Intent intent = new Intent(activity, Ac_RecipeList_Liked.class);
                    // Offline, the same liked-list screen and request code as the online guest
                    // path are used for any user.
                    activity.startActivityForResult(intent, Ac_Splash.RequestCode_FOODFAVED_AndMenuUpdate);
                }
            }
        });
    }

    private void bindShareApp()
    {
        this.activity.findViewById(R.id.rel_sendApp).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Shares the store web URL as plain text with a fixed subject; createChooser makes
                // the system show an app picker every time instead of reusing a default share
                // target.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = BazaarHelper.bazaarWebUrl;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "سرآشپز پاپیون");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                activity.startActivity(Intent.createChooser(sharingIntent, "به اشتراک گذاری"));
            }
        });
    }

    private void bindSendRecipe()
    {
        this.activity.findViewById(R.id.rel_sendrec).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same gate as the other upload rows: a connection check first, then login, and
                // only then the recipe-sending screen.
                if (NetworkUtils.ensureConnected(activity))
                {
                    if(UserSession.isLoggedIn(activity)) {
                        Intent i = new Intent(activity, Ac_Recipe_Send.class);
                        activity.startActivity(i);
                    } else {
                        LoginRequiredListener onLogin = new LoginRequiredListener() {
                            @Override
                            public void a() {
                                refresh();
                            }
                        };
                        // Only the prompt message differs from the other login dialogs; the
                        // callback and window handling are the same.
                        Dialog d = new D_LR(activity, "برای ارسال طرز تهیه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", onLogin);
                        if (d.getWindow() != null) {
                            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            d.show();
                        }
                    }
                }
            }
        });
    }

    private void bindSendVideo()
    {
        ImageView imgv = this.activity.findViewById(R.id.img_sendvideo);
        // The icon is tinted the same red as the offline-search icon, using the same helper.
        DrawableTintUtil.setTintedImage(this.activity, imgv, R.drawable.ic_menu_send_video, Color.parseColor("#e74c3c"));

        this.activity.findViewById(R.id.rel_sendvideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed connection check ends the click with nothing else done here; a guest
                // who is online sees the login dialog.
                if (NetworkUtils.ensureConnected(activity))
                {
                    if(UserSession.isLoggedIn(activity)) {
                        Intent i = new Intent(activity, Ac_UploadVideo.class);
                        activity.startActivity(i);
                    } else {
                        LoginRequiredListener onLogin = new LoginRequiredListener() {
                            @Override
                            public void a() {
                                refresh();
                            }
                        };
                        Dialog d = new D_LR(activity, "برای ارسال ویدیو باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", onLogin);
                        if (d.getWindow() != null) {
                            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            d.show();
                        }
                    }
                }
            }
        });
    }

    private void bindSendFoodPic()
    {
        this.activity.findViewById(R.id.rel_sendfoodpic).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picture-upload row follows the same connection, then login, then screen
                // order as the video and recipe rows.
                if (NetworkUtils.ensureConnected(activity))
                {
                    if(UserSession.isLoggedIn(activity)) {
                        Intent i = new Intent(activity, Ac_UploadPicture.class);
                        activity.startActivity(i);
                    } else {
                        LoginRequiredListener onLogin = new LoginRequiredListener() {
                            @Override
                            public void a() {
                                refresh();
                            }
                        };
                        Dialog d = new D_LR(activity, "برای ارسال عکس باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", onLogin);
                        if (d.getWindow() != null) {
                            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            d.show();
                        }
                    }
                }
            }
        });
    }

    private void bindCategories()
    {
        ImageView menu_cats_img=this.activity.findViewById(R.id.menu_cats_img);
        DrawableTintUtil.setTintedImage(this.activity, menu_cats_img, R.drawable.allcats, Color.parseColor("#29abe2"));

        this.activity.findViewById(R.id.menu_cats_rel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(activity, Ac_Categories.class);
                // Opens the categories screen with "0" as cpid and a fixed display name as cpname,
                // both passed as string extras.
                i.putExtra("cpid", "0");
                i.putExtra("cpname", "دسته بندی ها");
                activity.startActivity(i);
            }
        });
    }

    private void bindSettings()
    {
        // Settings opens without any network or login check.
        this.activity.findViewById(R.id.rel_Settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, Ac_Settings.class);
                activity.startActivity(i);
            }
        });
    }

    private void bindCart()
    {
        // The cart also opens with no connection or login gate.
        this.activity.findViewById(R.id.rel_cart).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, Ac_Cart.class);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Redraws the header to match the session state now stored. It runs at init and after each
     * login callback, and it re-sets the header click target so the tap action follows the login
     * state.
     */
    private void refreshUserArea()
    {
        TextView menu_tv_user_name = activity.findViewById(R.id.menu_tv_user_name);
        TextView menu_tv_user_mail = activity.findViewById(R.id.menu_tv_user_mail);
        ImageView menu_img_user_pic = activity.findViewById(R.id.menu_img_user_pic);

        // The session color string has "#" put in front and is parsed. An invalid value makes
        // parseColor throw IllegalArgumentException, and a missing view throws
        // NullPointerException; both are swallowed, so the background stays unchanged.
        try {
            View vu = activity.findViewById(R.id.menu_user_area);
            vu.setBackgroundColor(Color.parseColor("#" + UserSession.getColor(this.activity)));
        } catch (Exception e) {
        }

        boolean boolLogin = UserSession.isLoggedIn(this.activity);
        if (!boolLogin) {
            // Guests see a fixed sign-up/login label in the mail line, the stored session name and
            // the guest avatar.
            menu_tv_user_mail.setText("ثبت نام / ورود");
            menu_tv_user_name.setText(UserSession.getName(this.activity));
            menu_img_user_pic.setImageResource(R.drawable.guestuser);
            // For guests, tapping the header opens the same login dialog with an empty message and
            // the refresh callback.
            activity.findViewById(R.id.menu_user_area_fr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginRequiredListener onLogin = new LoginRequiredListener() {
                        @Override
                        public void a()
                        {
                            refresh();
                        }
                    };
                    Dialog dialog = new D_LR(activity, "", onLogin);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                }
            });
        } else {
            String mobile = UserSession.getMobile(this.activity);
            String email = UserSession.getEmail(this.activity);
            // The literal string "null" counts as missing, the same as a real null.
            boolean mobileOK = (mobile != null && !mobile.equals("null"));
            boolean emailOK = (email != null && !email.equals("null"));
            // Mobile takes precedence over email, and the text field is cleared when neither is
            // usable, so no stale value from an earlier user stays.
            if (mobileOK) {
                try {
                    // Shows only what follows the first semicolon: "ab;123" gives "123". With no
                    // semicolon, indexOf gives -1, plus 1 is 0, and the whole string is shown.
                    menu_tv_user_mail.setText(mobile.substring(mobile.indexOf(";") + 1));
                } catch (Exception e) {
                    Logger.logSilently(e);
                    menu_tv_user_mail.setText("");
                }
            } else if (emailOK) {
                menu_tv_user_mail.setText(email);
            } else {
                menu_tv_user_mail.setText("");
            }
            menu_tv_user_name.setText(UserSession.getName(this.activity));
            // For logged-in users, a header tap opens the profile screen, passing name, hid,
            // picture URL and color read from the session at click time, not at bind time.
            activity.findViewById(R.id.menu_user_area_fr).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(activity, Ac_UP.class);
                    i.putExtra("name", UserSession.getName(activity));
                    i.putExtra("hid", UserSession.getHid(activity));
                    i.putExtra("pic_url", UserSession.getPicUrl(activity));
                    i.putExtra("color", UserSession.getColor(activity));
                    activity.startActivity(i);
                }
            });
            // The profile picture is loaded last, after the text and listener are set; guests keep
            // the static guest image instead.
            ImageLoader.LoadMyProfileImage(this.activity, menu_img_user_pic);
        }
    }

    /**
     * Must be called once the Activity's layout is inflated; calling it again rebinds everything
     * without duplicating listeners.
     */
    void init()
    {
        this.bindAll();
    }

    /**
     * Public entry used by the login callbacks; it rebuilds only the header, so the row listeners
     * bound by init are left as they were.
     */
    public void refresh()
    {
        this.refreshUserArea();
    }

}
