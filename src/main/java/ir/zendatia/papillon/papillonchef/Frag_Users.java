/*
 * Shows a paged list of users for one URL in a RecyclerView, with a loading panel over it that
 * shows a spinner, a retry view or an error text. The lifecycle order matters: onCreate reads the
 * type and URL from the arguments, onCreateView inflates myView, and onActivityCreated builds the
 * list and starts the first UsersLoadTask. Each UsersLoadTask fetches one page on a background
 * thread and appends it to the shared users list in onPostExecute. Scrolling to the end starts the
 * next page while nextUrl and canRequestMore allow it, and type 205 loads only for a logged-in
 * user.
 */
package ir.zendatia.papillon.papillonchef;

import ir.zendatia.papillon.papillonchef.dialogs.D_LR;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;

import ir.tapsell.plus.LoginRequiredListener;
import ir.tapsell.plus.JsonItemParser;
import ir.tapsell.plus.UserListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list, adapter and paging flags are created per instance and are not saved, so a recreated
 * fragment starts again from the first page.
 */
public class Frag_Users extends Fragment {

    /**
     * canRequestMore and nextUrl are written by UsersLoadTask.doInBackground on a worker thread
     * and read by the scroll listener on the UI thread; loadingMore is set before a page request
     * and cleared only in onPostExecute, so at most one scroll-triggered load runs at a time.
     */
    boolean canRequestMore = true, loadingMore = false;
    int FRAGMENT_TYPE;
    String FRAGMENT_URL, nextUrl = null;;
    Context ctx;
    /**
     * The same list object is handed to the adapter, so rows are added only by adding to it and
     * then sending an insert notification.
     */
    ArrayList<UserListItem> users;
    UserFollowAdapter adapter;
    View myView;
    TextView tv_loading_more;


    /**
     * Use this factory rather than the constructor, because onCreate reads FRAG_TYPE and FRAG_URL
     * from the arguments. Without them getArguments() returns null and onCreate throws.
     */
    public static Frag_Users newInstance(int type, String url) {
        Frag_Users frag = new Frag_Users();
        Bundle args = new Bundle();

        args.putInt("FRAG_TYPE", type);
        args.putString("FRAG_URL", url);

        frag.setArguments(args);
        return frag;
    }

    /**
     * Restarts the first load after a login. It removes the panel's click listener so a second tap
     * cannot start a parallel task, hides the error views and shows the spinner. Any exception is
     * ignored, for example when myView is still null.
     */
    public void imIn() {
        try {
            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
            myView.findViewById(R.id.retry).setVisibility(View.GONE);
            myView.findViewById(R.id.tv_error).setVisibility(View.GONE);

            myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
            new UsersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }


    /**
     * Runs after onCreateView, so myView is already inflated. This method creates the adapter and
     * list state and then chooses between the offline panel, the login prompt and an immediate
     * first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading panel stays visible until the first successful page that has rows, which
        // hides it in onPostExecute.
        myView.findViewById(R.id.ll_loading).setVisibility(View.VISIBLE);

        tv_loading_more = myView.findViewById(R.id.tv_loading_more);
        users = new ArrayList<>();
        RecyclerView recyclerView = myView.findViewById(R.id.recyclerview_frag_users);
        // The adapter gets the fragment itself, and onActivityResult later forwards results with
        // request code 304 to it.
        adapter = new UserFollowAdapter(getActivity(), this, users, UserFollowAdapter.MODE_FOLLOW_ME);

        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The listener does two separate jobs, paging and showing or hiding the floating menu.
        // Each has its own try block, so a failure in one does not stop the other.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                try {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // This is true when the last adapter position is on screen. For example, 5
                    // visible children starting at position 15 out of 20 items gives 5 + 15 = 20
                    // >= 20, so the next page is requested.
                    if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                        // totalItemCount != 0 stops paging before the first page has arrived, and
                        // a null nextUrl means the server sent no next_url. The !loadingMore check
                        // blocks a duplicate request while scroll events keep arriving.
                        if (nextUrl != null && canRequestMore && totalItemCount != 0 && !loadingMore) {
                            if (NetworkUtils.isOnline(ctx)) {
                                // The flag is set before the task starts so that the next
                                // onScrolled call sees it. When the device is offline nothing
                                // happens, and a later scroll tries again.
                                loadingMore = true;
                                tv_loading_more.setVisibility(View.VISIBLE);
                                new UsersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
                try {
                    // The floating menu belongs to the host activity and is looked up only when
                    // that activity is an MP.
                    if (getActivity() instanceof MP) {
                        MP maAct = (MP) getActivity();
                        FloatingActionMenu menu = maAct.findViewById(R.id.floating_action_button);
                        // The 50 px threshold ignores small scrolls. Scrolling up by more than 50
                        // shows the menu, scrolling down by more than 50 hides it, and anything in
                        // between leaves it as it is.
                        if (dy < -50) {
                            if (menu.getVisibility() != View.VISIBLE)
                                menu.showMenu(true);
                        } else if (dy > 50) {
                            if (menu.getVisibility() == View.VISIBLE)
                                menu.hideMenu(true);
                        }
                    }
                } catch (Exception e) {
                    Logger.recordException(e);
                }
            }
        });
        // When offline, no task is started. The panel shows the error text and the retry view, and
        // tapping the panel checks the connection again.
        if (!NetworkUtils.isOnline(ctx)) {
            try {
                myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                TextView tv_error = myView.findViewById(R.id.tv_error);
                tv_error.setText("ارتباط با اینترنت برقرار نیست.");
                tv_error.setVisibility(View.VISIBLE);
                myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the tap still finds no connection, the error state is shown again and
                        // the listener stays in place, so the user can keep tapping.
                        if (!NetworkUtils.isOnline(ctx)) {
                            tv_error.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            tv_error.setText("ارتباط با اینترنت برقرار نیست.");
                            return;
                        }
                        myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                        myView.findViewById(R.id.retry).setVisibility(View.GONE);
                        myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);

                        // After the connection returns, the same type handling as the online
                        // branch runs. Type 204 loads at once, type 205 needs a session, and any
                        // other type starts no load and leaves the spinner showing.
                        switch (FRAGMENT_TYPE) {
                            case 204:
                                new UsersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                break;
                            case 205:
                                // The session is checked at tap time, so logging in elsewhere
                                // before tapping is enough for the load to start.
                                if (UserSession.isLoggedIn(ctx))
                                    new UsersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                else {
                                    try {
                                        //user is not logged in.
                                        myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                                        myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                                        TextView tv_error = myView.findViewById(R.id.tv_error);
                                        tv_error.setText("لطفا وارد حساب کاربری خود شوید.");
                                        tv_error.setVisibility(View.VISIBLE);
                                        // This replaces the panel's current listener. From now on
                                        // a tap checks the login state again instead of checking
                                        // the connection.
                                        myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (UserSession.isLoggedIn(ctx)) {
                                                    imIn();
                                                } else {
                                                    // imIn runs when the dialog calls a() on this
                                                    // callback, and it restarts the first load.
                                                    LoginRequiredListener loginCallback = new LoginRequiredListener() {
                                                        @Override
                                                        public void a() {
                                                            imIn();
                                                        }
                                                    };
                                                    Dialog dialog = new D_LR(getActivity(), "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", loginCallback);
                                                    // The dialog is shown only when it has a window, and
                                                    // its background is made transparent first.
                                                    if (dialog.getWindow() != null) {
                                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                                        dialog.show();
                                                    }
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Logger.recordException(e);
                                    }
                                }
                                break;
                        }
                    }
                });
            } catch (Exception e) {
                Logger.recordException(e);
            }
        } else {
            // Online start: type 204 needs no login. Any type other than 204 or 205 starts no load
            // and leaves the loading panel showing.
            switch (FRAGMENT_TYPE) {
                case 204:
                    new UsersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case 205:
                    if (UserSession.isLoggedIn(ctx))
                        new UsersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    else {
                        try {
                            //user is not logged in.
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            TextView tv_error = myView.findViewById(R.id.tv_error);
                            tv_error.setText("لطفا وارد حساب کاربری خود شوید.");
                            tv_error.setVisibility(View.VISIBLE);
                            // A tap loads at once if a session exists by then. Otherwise it opens
                            // the login dialog, whose callback calls imIn.
                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (UserSession.isLoggedIn(ctx)) {
                                        imIn();
                                    } else {
                                        LoginRequiredListener loginCallback = new LoginRequiredListener() {
                                            @Override
                                            public void a() {
                                                imIn();
                                            }
                                        };
                                        Dialog dialog = new D_LR(getActivity(), "برای مشاهده این صفحه باید وارد حساب خود شوید.\nاگر قبلا عضو شده اید با لمس ورود، ادامه دهید در غیر اینصورت از طریق گزینه ثبت نام عضو شوید.", loginCallback);
                                        if (dialog.getWindow() != null) {
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 304 is passed to the adapter. The null check
        // covers a result that arrives before onActivityCreated has built the adapter.
        if (resultCode == Activity.RESULT_OK && requestCode == 304) {
            try {
                if (adapter != null)
                    adapter.onProfileResult(data);
            } catch (Exception e) {
                Logger.recordException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FRAGMENT_TYPE = getArguments().getInt("FRAG_TYPE");
        FRAGMENT_URL = getArguments().getString("FRAG_URL");

        // The Context is captured once here and used later on the worker thread, so it is the
        // attached activity from onCreate and is not looked up again.
        this.ctx = getActivity();
    }

    /**
     * myView is kept in a field because the loader, the retry listeners and imIn all look up the
     * panel views through it later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myView = inflater.inflate(R.layout.frag_users, container, false);
        return myView;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Rebinding every row on resume lets changes made on another screen appear when the
            // user comes back.
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Each instance loads one page and can run only once, so every retry or scroll creates a new
     * task. The fields below carry the results from doInBackground to onPostExecute.
     */
    private class UsersLoadTask extends AsyncTask {

        /**
         * success starts as true and is cleared by any failure. parsedUsers is filled only after a
         * 200 code, and the success branch of onPostExecute reads it.
         */
        boolean success = true;
        String errorMessage;
        JSONArray usersJson;
        ArrayList parsedUsers;


        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // An empty users list means this is the first page, so the fragment URL is used
                // with its @offset placeholder set to 0. After that, the next_url saved from the
                // previous response is used.
                JSONObject jsonObj = HttpHelper.getJson(users.isEmpty() ? FRAGMENT_URL.replace("@offset", "0") : nextUrl, null, ctx);
                // A code other than 200 in the JSON body stops further paging, and the body's
                // message is stored in errorMessage.
                if (jsonObj.getInt("code") == 200) {
                    this.usersJson = jsonObj.getJSONArray("users");
                    parsedUsers = new ArrayList();
                    try {
                        // The parser fills parsedUsers from the users array. A false return marks
                        // the load as failed, but the paging fields below are still updated.
                        if (!JsonItemParser.parseItemsForActivity(getActivity(), usersJson, parsedUsers, false, false)) {
                            success = false;
                        }
                        // A present next_url both allows more requests and gives the URL for the
                        // next page. When it is absent, nextUrl becomes null, and that alone stops
                        // the scroll trigger.
                        if (jsonObj.has("next_url")) {
                            canRequestMore = true;
                            nextUrl = jsonObj.getString("next_url");
                        } else {
                            canRequestMore = false;
                            nextUrl = null;
                        }
                        // When opag is 1, the page size decides instead. A page of 10 or 20 items
                        // allows more, while 7 items or an empty page stops paging. next_url is
                        // still required, because the scroll trigger checks it too.
                        if (jsonObj.has("opag")) {
                            if (jsonObj.getInt("opag") == 1) {
                                if (usersJson.length() % 10 == 0 && usersJson.length() != 0) {
                                    canRequestMore = true;
                                } else {
                                    canRequestMore = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse error marks the load as failed but turns canRequestMore back on,
                        // so a later scroll can try the next page again.
                        success = false;
                        if (!canRequestMore)
                            canRequestMore = true;
                        Logger.recordException(e);
                    }
                } else {
                    canRequestMore = false;
                    success = false;
                    errorMessage = jsonObj.getString("message");
                }
            } catch (Exception e) {
                Logger.recordException(e);
                success = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            try {

                // initFirst is read before any rows are appended, so it still reflects whether
                // this was the first page.
                boolean initFirst = users.isEmpty();

                if (success) {
                    int newDataCount = parsedUsers.size();
                    // The start position is read before addAll, so the new rows are inserted after
                    // the existing ones. For example, 10 existing rows and 10 new ones give an
                    // insert at 10 with a count of 10.
                    int startPos = adapter != null ? adapter.getItemCount() : 0;
                    users.addAll(parsedUsers);
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(startPos, newDataCount);
                    }
                    // Only the first page controls the loading panel. A first page with rows hides
                    // the panel, and an empty first page shows a fixed message with no tap action.
                    if (initFirst) {
                        if (users.size() > 0) {

                            myView.findViewById(R.id.ll_loading).setVisibility(View.GONE);
                        } else {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.GONE);
                            TextView tv_error = myView.findViewById(R.id.tv_error);
                            tv_error.setText("موردی موجود نیست.");
                            tv_error.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                        }
                    }
                    // The footer shown by a scroll-triggered load is hidden whether the page
                    // succeeded or failed.
                    tv_loading_more.setVisibility(View.GONE);
                } else {
                    tv_loading_more.setVisibility(View.GONE);
                    // A failure on a later page only hides the footer, and the next scroll retries
                    // it. A failure on the first page turns the panel into a retry button.
                    if (initFirst) {
                        try {
                            myView.findViewById(R.id.newpbar).setVisibility(View.GONE);
                            myView.findViewById(R.id.retry).setVisibility(View.VISIBLE);
                            TextView tv_error = myView.findViewById(R.id.tv_error);
                            tv_error.setText("تلاش دوباره");
                            tv_error.setVisibility(View.VISIBLE);
                            myView.findViewById(R.id.ll_loading).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The listener is removed first so that repeated taps cannot
                                    // start several tasks before this one finishes.
                                    myView.findViewById(R.id.ll_loading).setOnClickListener(null);
                                    myView.findViewById(R.id.tv_error).setVisibility(View.GONE);
                                    myView.findViewById(R.id.retry).setVisibility(View.GONE);
                                    myView.findViewById(R.id.newpbar).setVisibility(View.VISIBLE);
                                    new UsersLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            });
                        } catch (Exception e) {
                            Logger.recordException(e);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.recordException(e);
            }
            // Clearing the flag here, after success, failure or a caught exception, is what lets a
            // later scroll start another page.
            loadingMore = false;
        }
    }
}
