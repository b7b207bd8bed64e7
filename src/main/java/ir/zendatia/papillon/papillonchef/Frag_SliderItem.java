/*
 * Displays one slide of an image slider: it loads the slide's image and makes the image clickable
 * according to a JSON action description. newInstance passes both values in as fragment arguments,
 * and onCreate copies them into fields. onActivityCreated loads the image and then picks a click
 * handler by the numeric onclick_type. Most handlers also show an optional toast text taken from
 * the same JSON. If the JSON cannot be parsed or a required key is missing, the error is logged
 * silently and no new click handler is set.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import ir.zendatia.papillon.papillonchef.story.view.Ac_View_Stories;
import ir.tapsell.plus.Alerts;
import ir.tapsell.plus.AdvancedSearchDialog;
import ir.zendatia.papillon.papillonchef.util3.ImageLoader;
import ir.tapsell.plus.StoryFeedUser;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class Frag_SliderItem extends Fragment {

    View myView;
    /**
     * Image address, read from the arguments in onCreate.
     */
    String SLIDER_ITEM_IMG_URL;
    /**
     * JSON text describing what a tap does; it is parsed in onActivityCreated.
     */
    String SLIDER_ITEM_JSON_TOOPEN;
    Context ctx;

    /**
     * Both values are stored as arguments rather than fields so that a recreated fragment still
     * has them; onCreate reads them back under the same keys.
     */
    public static Frag_SliderItem newInstance(String sliderImageUrl, String toOpen_json) {

        Frag_SliderItem fragment = new Frag_SliderItem();
        Bundle args = new Bundle();
        args.putString("SLIDER_ITEM_IMG_URL", sliderImageUrl);
        args.putString("SLIDER_ITEM_JSON_TOOPEN", toOpen_json);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView mySliderImage = myView.findViewById(R.id.mySliderImage);
        // The image loads before the JSON is parsed, so a malformed action still leaves the
        // picture shown, with slider_back as the placeholder.
        ImageLoader.LoadImage(Frag_SliderItem.this, mySliderImage, SLIDER_ITEM_IMG_URL, R.drawable.slider_back, false);
        try {
            JSONObject json_toOpen = new JSONObject(SLIDER_ITEM_JSON_TOOPEN);

            String toast = null;
            View.OnClickListener listener = null;
            // A missing, empty or unreadable toast key all end as null, and every handler below
            // treats null as no toast.
            try {
                if (json_toOpen.has("toast")) {
                    toast = json_toOpen.getString("toast");
                    if (toast.equals("")) {
                        toast = null;
                    }
                }
            } catch (Exception e) {
                Logger.logSilently(e);
                toast = null;
            }

            // onclick_type is read as a string and then parsed, so a non-numeric value throws and
            // lands in the outer catch. A number with no case, for example 10, leaves listener
            // null, and the image's click handler is cleared below.
            switch (Integer.parseInt(json_toOpen.getString("onclick_type"))) {
                // Starts the activity named by class_name, passing the extras string.
                case 1:
                    String class_name = json_toOpen.getString("class_name");
                    String params = json_toOpen.getString("extras");
                    // The anonymous listener can only capture a local that is never reassigned;
                    // toast is reassigned above, so its value is copied here first.
                    String c = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View param2View) {
                            Helper.startActivityByName(ctx, class_name, params);
                            if (c != null) {
                                Alerts.toast(ctx, c);
                            }
                        }
                    };
                    break;
                case 2:
                    // The tap sends url in an ACTION_VIEW intent to whichever app can handle it.
                    String url = json_toOpen.getString("url");
                    String b = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View param2View) {
                            startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                            if (b != null) {
                                Alerts.toast(ctx, b);
                            }
                        }
                    };
                    break;
                case 3:
                    // Opens the store page for app_package, passing url along.
                    String app_package = json_toOpen.getString("app_package");
                    String url_bazaar = json_toOpen.getString("url");
                    String a = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View param2View) {
                            BazaarHelper.openStorePage(ctx, app_package, url_bazaar);
                            if (a != null) {
                                Alerts.toast(ctx, a);
                            }
                        }
                    };
                    break;
                case 4:
                    // Reads the same two keys as case 3 but hands them to openStoreEditPage.
                    String app_package1 = json_toOpen.getString("app_package");
                    String url_bazaar2 = json_toOpen.getString("url");
                    String a2 = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View param2View) {
                            BazaarHelper.openStoreEditPage(ctx, app_package1, url_bazaar2);
                            if (a2 != null) {
                                Alerts.toast(ctx, a2);
                            }
                        }
                    };
                    break;
                case 5:
                    // Only shows the toast; with no toast text, a tap does nothing, although the
                    // image still has a listener.
                    String a5 = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View param2View) {
                            if (a5 != null) {
                                Alerts.toast(ctx, a5);
                            }
                        }
                    };
                    break;
                case 6:
                    // The login check runs once, when the slide is set up, not on each tap. If the
                    // user is already logged in, listener stays null and the image gets no
                    // handler; content supplies the dialog text.
                    if (!UserSession.isLoggedIn(ctx)) {
                        String content = json_toOpen.getString("content");
                        String b6 = toast;
                        listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Dialog dialogLogin = new D_LR(getActivity(), content);
                                // The dialog is shown only if it has a window, after that window
                                // has been given a transparent background.
                                if (dialogLogin.getWindow() != null) {
                                    dialogLogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialogLogin.show();
                                }
                                if (b6 != null) {
                                    Alerts.toast(ctx, b6);
                                }
                            }
                        };
                    }
                    break;
                case 7:
                    String a7 = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View param2View) {
                            // Requires a drawer_layout in the hosting activity; the drawer opens
                            // from the right edge.
                            DrawerLayout drawer_layout = getActivity().findViewById(R.id.drawer_layout);
                            drawer_layout.openDrawer(Gravity.RIGHT);
                            if (a7 != null) {
                                Alerts.toast(ctx, a7);
                            }
                        }
                    };
                    break;
                case 8:
                    String a8 = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View param2View) {
                            // Unlike case 6, the login check runs on every tap. Logged-in users
                            // open Ac_ChiBepazam and see the toast; other users get the login
                            // dialog and no toast.
                            if (UserSession.isLoggedIn(ctx)) {
                                Intent intent = new Intent(getActivity(), Ac_ChiBepazam.class);
                                startActivity(intent);
                                if (a8 != null) {
                                    Alerts.toast(ctx, a8);
                                }
                            } else {
                                Dialog dialogLogin = new D_LR(getActivity(), "برای استفاده از چی بپزم باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.");
                                if (dialogLogin.getWindow() != null) {
                                    dialogLogin.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialogLogin.show();
                                }
                            }
                        }
                    };
                    break;
                case 9:
                    String a9 = toast;
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Shows the advanced search dialog with a transparent window
                            // background, then the optional toast.
                            Dialog dialogAdvancedSearch = new AdvancedSearchDialog(getActivity());
                            if (dialogAdvancedSearch.getWindow() != null) {
                                dialogAdvancedSearch.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                dialogAdvancedSearch.show();
                            }
                            if (a9 != null) {
                                Alerts.toast(ctx, a9);
                            }
                        }
                    };
                    break;
                // Every key is read on tap, so a missing key produces an error toast at that point
                // instead of failing setup. This case ignores the toast key.
                case 12:
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                Intent newIntent = new Intent(getActivity(), Ac_View_Stories.class);
                                // The session id is a random number from 0 to 9999 turned into a
                                // string, for example "4821".
                                newIntent.putExtra("view_stories_session_id", "" + new Random().nextInt(10000));
                                newIntent.putExtra("view_selected_user_type", 2);

                                String class_name = json_toOpen.getString("class_name");

                                StoryFeedUser fromSlider = new StoryFeedUser();
                                fromSlider.a = class_name;
                                fromSlider.b = json_toOpen.getString("extras");
                                fromSlider.c = json_toOpen.getString("app_package");
                                fromSlider.d = json_toOpen.getString("url");
                                fromSlider.e = true;
                                fromSlider.h = 2;
                                fromSlider.i = 2;
                                fromSlider.j = 1;

                                // A one-entry list with selected index 0 makes the viewer open on
                                // this single entry.
                                ArrayList<StoryFeedUser> showingUsers = new ArrayList<>();
                                showingUsers.add(fromSlider);

                                newIntent.putExtra("view_stories_users", showingUsers);
                                newIntent.putExtra("view_stories_selected_user_index", 0);
                                newIntent.putExtra("view_stories_selected_user_id", class_name);
                                // getActivity() is null once the fragment is detached, and in that
                                // case the start is skipped.
                                if (getActivity() != null) {
                                    startActivity(newIntent);
                                    // Replaces the default activity transition with the zoom
                                    // animations.
                                    getActivity().overridePendingTransition(R.anim.zoom_out_enter, R.anim.zoom_no_exit);
                                }

                            } catch (Exception ee) {
                                Logger.recordException(ee);
                                Alerts.toast(ctx, "مشکلی پیش آمده است.");
                            }
                        }

                    };
                    break;
            }
            // Passing null clears any earlier handler, so slide types that build no listener leave
            // the image unresponsive to taps.
            if (listener != null) {
                mySliderImage.setOnClickListener(listener);
            } else {
                mySliderImage.setOnClickListener(null);
            }

        } catch (Exception e) {
            Logger.logSilently(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        SLIDER_ITEM_IMG_URL = getArguments().getString("SLIDER_ITEM_IMG_URL");
        SLIDER_ITEM_JSON_TOOPEN = getArguments().getString("SLIDER_ITEM_JSON_TOOPEN");
        ctx = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myView = inflater.inflate(R.layout.frag_slider_item, container, false);
        return myView;
    }


}
