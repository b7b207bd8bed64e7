package ir.zendatia.papillon.papillonchef.story.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import ir.zendatia.papillon.papillonchef.AppUtils;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.R;
import ir.tapsell.plus.Alerts;
import ir.tapsell.plus.StoryHighlightTask;
import ir.tapsell.plus.StoryPageEvent;
import ir.tapsell.plus.StoryPageHost;
import ir.tapsell.plus.EventBus;
import ir.tapsell.plus.UserStory;
import ir.tapsell.plus.StoryFeedUser;

import java.util.ArrayList;

/**
 * The story viewer: one page per user of view_stories_users, opened at
 * view_stories_selected_user_index with that user's stories (view_stories_user_stories) already
 * loaded. Pages are Fragment_Stories_Normal, or Fragment_Stories_Tapsell for sponsored users
 * (feed type 4). The pages share StoriesSharedViewModel and are driven by StoryPageEvent events on the EventBus:
 * 1 start, 2 stop with the bar filled, 4/5/6 drag start/end/settled, 7 fetching, 8 stories loaded,
 * 9 fetch failed. Other pages' stories are fetched when they are first shown. The result carries
 * view_selected_user_type and view_stories_users back, so the feed can redraw the rings.
 */
public class Ac_View_Stories extends AppCompatActivity implements StoryPageHost {

    private StoriesSharedViewModel viewModel;
    private ViewPager2 viewPager;
    private ArrayList<StoryFeedUser> users;
    private int selectedUserType;
    private String selectedUserId;
    private int currentPosition;
    private boolean pageChangedWhileDragging;
    private final SparseBooleanArray fetching = new SparseBooleanArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.story_view_a_view_stories);
        try {
            Intent intent = getIntent();
            selectedUserType = intent.getIntExtra("view_selected_user_type", 1);
            selectedUserId = intent.getStringExtra("view_stories_selected_user_id");
            users = (ArrayList<StoryFeedUser>) intent.getSerializableExtra("view_stories_users");
            currentPosition = intent.getIntExtra("view_stories_selected_user_index", 0);
            if (users == null || users.isEmpty() || currentPosition < 0 || currentPosition >= users.size()) {
                finish();
                return;
            }
            viewModel = new ViewModelProvider(this).get(StoriesSharedViewModel.class);
            viewModel.setShowingUsers(users);
            ArrayList<UserStory> stories = (ArrayList<UserStory>) intent.getSerializableExtra("view_stories_user_stories");
            if (stories != null && viewModel.getPageStories(currentPosition) == null) {
                viewModel.setPageStories(currentPosition, stories);
            }

            viewPager = findViewById(R.id.myViewPager);
            viewPager.setAdapter(new StoriesPagerAdapter());
            // The next page listens before it is selected (a Tapsell page gets its start event only so).
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(currentPosition, false);
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    if (position == currentPosition) {
                        return;
                    }
                    sendEvent(2, currentPosition);
                    currentPosition = position;
                    pageChangedWhileDragging = true;
                    sendEvent(1, position);
                    fetchStoriesIfNeeded(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        pageChangedWhileDragging = false;
                        sendEvent(4, currentPosition);
                    } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        // Back on the same page the story goes on; a new page was already started.
                        sendEvent(pageChangedWhileDragging ? 6 : 5, currentPosition);
                    }
                }
            });
        } catch (Exception e) {
            Logger.recordException(e);
            finish();
        }
    }

    private static void sendEvent(int what, int position) {
        StoryPageEvent event = new StoryPageEvent();
        event.a = what;
        event.b = position;
        EventBus.getInstance().post(event);
    }

    private void fetchStoriesIfNeeded(int position) {
        if (viewModel.getPageStories(position) == null && !fetching.get(position)) {
            fetchStories(position);
        }
    }

    /**
     * A highlight page (StoryFeedUser.n set) loads that highlight's stories, any other page the user's
     * stories.
     */
    private void fetchStories(int position) {
        StoryFeedUser user = users.get(position);
        fetching.put(position, true);
        sendEvent(7, position);
        GetUserStoriesListener listener = new GetUserStoriesListener() {
            @Override
            public void onFailed(String errorMessage) {
                fetching.put(position, false);
                sendEvent(9, position);
                if (errorMessage != null) {
                    Alerts.show(Ac_View_Stories.this, errorMessage);
                }
            }

            @Override
            public void onStoriesFetched(String sessionId, ArrayList stories) {
                fetching.put(position, false);
                user.q = false;
                viewModel.setPageStories(position, stories);
                sendEvent(8, position);
            }
        };
        if (user.n != null) {
            new StoryHighlightTask(this, user.a, user.n, listener, AppUtils.getScreenSize(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new UserStoriesTask(this, user, selectedUserType, listener, AppUtils.getScreenSize(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onRetryFetchingStoriesPressed(int position) {
        if (!fetching.get(position)) {
            fetchStories(position);
        }
    }

    @Override
    public void onReachedFirstStory() {
        if (currentPosition > 0) {
            viewPager.setCurrentItem(currentPosition - 1, true);
        }
    }

    @Override
    public void onReachedLastStory() {
        if (currentPosition < users.size() - 1) {
            viewPager.setCurrentItem(currentPosition + 1, true);
        } else {
            finish();
        }
    }

    /**
     * Only the page on screen starts playing once it listens; its stories are fetched if missing.
     */
    @Override
    public void onSubscribedToEvents(int position) {
        if (position == currentPosition) {
            sendEvent(1, position);
            fetchStoriesIfNeeded(position);
        }
    }

    @Override
    public void finish() {
        if (users != null) {
            Intent data = new Intent();
            data.putExtra("view_selected_user_type", selectedUserType);
            data.putExtra("view_stories_users", users);
            data.putExtra("view_stories_selected_user_id", selectedUserId);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }

    private class StoriesPagerAdapter extends FragmentStateAdapter {

        StoriesPagerAdapter() {
            super(Ac_View_Stories.this);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            if (users.get(position).j == 4) {
                return Fragment_Stories_Tapsell.newInstance(position);
            }
            // Own stories (3 from the feed, 4 from my profile) and own highlights (6) show their viewers.
            boolean isMe = selectedUserType == 3 || selectedUserType == 4 || selectedUserType == 6;
            return Fragment_Stories_Normal.newInstance(position, selectedUserType, isMe);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
