/*
 * Lets the user tick stories in a grid and then add them to a highlight, delete them in a batch,
 * or, when opened with a highlight id, rename that highlight and save its new story set. Every
 * tick or untick reaches the StorySelectionListener built in onCreate, which updates the shared
 * selectedStories list and the button counts. In edit mode it also mirrors the change into the
 * other tab's list. The pager shows the "all" tab at position 0 and, in edit mode only, the
 * highlight tab at position 1, with each fragment cached in fragments by position.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import ir.tapsell.plus.NumberFormatter;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import ir.zendatia.papillon.papillonchef.R;
import ir.zendatia.papillon.papillonchef.Logger;
import ir.zendatia.papillon.papillonchef.NetworkUtils;
import ir.tapsell.plus.BatchDeleteListener;
import ir.tapsell.plus.AdLoadListener;
import ir.tapsell.plus.HighlightTask;
import ir.tapsell.plus.StoryHighlight;
import ir.tapsell.plus.StoryUtils;
import ir.tapsell.plus.StoryGridItem;
import ir.tapsell.plus.HighlightDialog;
import ir.tapsell.plus.StorySelectionListener;

import java.util.ArrayList;
import java.util.Iterator;

public class Ac_AllStories extends AppCompatActivity {

    /**
     * Values passed to each pager fragment and compared in the selection listener to tell which
     * tab a tap came from.
     */
    public static final int FRAGMENT_TYPE_ALL = 1;
    public static final int FRAGMENT_TYPE_HIGHLIGHT_STORIES = 2;
    /**
     * Holds every ticked item, matched by field a. The listener refuses to add once 50 are held
     * and addStory skips duplicates, so the list never exceeds 50.
     */
    ArrayList<StoryGridItem> selectedStories;
    ArrayList<StoryGridItem> allStories;
    ArrayList<StoryGridItem> highlightStories;
    /**
     * Keyed by pager position, so key 1 is the highlight tab whenever that tab exists.
     */
    SparseArray<Fragment_AllStories> fragments;
    ArrayList<StoryHighlight> highlights;
    Adapter_AllStories highlightStoriesAdapter, allStoriesAdapter;
    StorySelectionListener storySelectedListener;
    private String highlightId;
    boolean showDeleteButton;
    String buttonBaseUpsertHighlightText, buttonBaseDeleteStoriesText;
    String userId;

    /**
     * Scans for an entry whose a equals rec.a and returns early on a match. A second tick of the
     * same story therefore leaves the count unchanged.
     */
    private void addStory(StoryGridItem rec) {
        for (int i = 0; i < selectedStories.size(); i++) {
            if (selectedStories.get(i).a.equals(rec.a))
                return;
        }
        selectedStories.add(rec);
    }

    private ArrayList<String> getSelectedStoriesIds() {
        ArrayList<String> rec = new ArrayList<>();
        for (int i = 0; i < selectedStories.size(); i++) {
            rec.add(selectedStories.get(i).a);
        }
        return rec;
    }

    /**
     * Uses the iterator's remove so entries can be dropped mid-scan without a
     * ConcurrentModificationException. Every entry whose a matches is removed, not only the first.
     */
    private void removeStory(StoryGridItem rec) {
        Iterator<StoryGridItem> itr = selectedStories.iterator();
        while (itr.hasNext()) {
            StoryGridItem stry = itr.next();
            if (stry.a.equals(rec.a))
                itr.remove();
        }
    }

    /**
     * Hides the loading overlay; onCreate calls this only as its last step.
     */
    private void show_mainframe() {
        findViewById(R.id.ll_loading).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_all_stories);
        // Without extras no listeners or pager are set up, and the loading overlay stays visible
        // because show_mainframe is never reached.
        if (getIntent().getExtras() == null) {
            return;
        }
        userId = getIntent().getExtras().getString("user_id");
        String highlightName = null;
        // The mere presence of highlight_id switches the screen into edit mode for the rest of
        // onCreate.
        if (getIntent().hasExtra("highlight_id")) {
            highlightId = getIntent().getExtras().getString("highlight_id");
            highlightName = getIntent().getExtras().getString("highlight_name");
        }
        showDeleteButton = false;
        if (getIntent().hasExtra("show_delete_button"))
            showDeleteButton = getIntent().getExtras().getBoolean("show_delete_button");
        highlights = new ArrayList<>();
        allStories = new ArrayList<>();
        highlightStories = new ArrayList<>();
        selectedStories = new ArrayList<>();
        fragments = new SparseArray<>();
        TextView btn_upsert_highlight = findViewById(R.id.tv_add_to_highlights);
        buttonBaseDeleteStoriesText = "حذف استوری ها";
        TextView btn_delete_stories = findViewById(R.id.tv_delete_stories);
        if (showDeleteButton) {
            // Gives the upsert button a weight of 1 so it shares the row with the delete button
            // that becomes visible.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) btn_upsert_highlight.getLayoutParams();
            param.weight = 1;
            btn_delete_stories.setVisibility(View.VISIBLE);
        } else
            btn_delete_stories.setVisibility(View.GONE);
        // The base label is chosen once by mode; updateButtonText later appends the live count to
        // it.
        buttonBaseUpsertHighlightText = highlightId == null ? "اضافه کردن به لیست" : "ذخیره تغییرات";
        // The limit check runs before the list changes. With 50 already selected, ticking a 51st
        // resets that item's e to false, refreshes the tab it came from and shows the limit toast.
        // Unticking is always allowed.
        storySelectedListener = ((storyId, enabled, fragmentType) -> {
            if (enabled && selectedStories.size() >= 50) {
                // The tapped tile already shows itself ticked; it is unticked again.
                storyId.e = false;
                Adapter_AllStories tapped = fragmentType == FRAGMENT_TYPE_ALL ? allStoriesAdapter : highlightStoriesAdapter;
                if (tapped != null)
                    tapped.notifyDataSetChanged();
                Toast.makeText(getApplicationContext(), "امکان انتخاب بیش از ۵۰ استوری وجود ندارد.", Toast.LENGTH_LONG).show();
                return;
            }
            if (enabled)
                addStory(storyId);
            else
                removeStory(storyId);
            // Runs after every accepted change, so both button labels always match
            // selectedStories.size().
            updateButtonText();
            // When editing a highlight, keep the other tab's list in sync with the selection
            if (highlightId != null) {
                // A tick on the "all" tab updates the matching highlight-tab item. If no item
                // matches and the tick is on, the same object is appended, so both tabs then share
                // it.
                if (fragmentType == FRAGMENT_TYPE_ALL && highlightStoriesAdapter != null) {
                    boolean found = false;
                    for (int i = 0; i < highlightStories.size(); i++) {
                        if (highlightStories.get(i).a.equals(storyId.a)) {
                            found = true;
                            highlightStories.get(i).e = enabled;
                            break;
                        }
                    }
                    if (!found && enabled) {
                        highlightStories.add(storyId);
                        // Size 1 means the highlight tab's list was empty until now, so that
                        // fragment's loading view is hidden. If position 1 has no cached fragment
                        // yet, the get returns null and the resulting exception is only logged.
                        if (highlightStories.size() == 1) {
                            try {
                                fragments.get(1).show_mainframe();
                            } catch (Exception e) {
                                Logger.recordException(e);
                            }
                        }
                    }
                    highlightStoriesAdapter.notifyDataSetChanged();
                } else if (fragmentType == FRAGMENT_TYPE_HIGHLIGHT_STORIES && allStoriesAdapter != null) {
                    for (int i = 0; i < allStories.size(); i++) {
                        if (allStories.get(i).a.equals(storyId.a)) {
                            allStories.get(i).e = enabled;
                            break;
                        }
                    }
                    allStoriesAdapter.notifyDataSetChanged();
                }
            }
        });
        // Add mode: one bottom sheet instance is built here and reused on every click. Choosing a
        // highlight in it sets RESULT_OK and closes the screen.
        if (highlightId == null) {
            BottomSheetFragment_Highlights.HighlightSelectedListener listener = h -> {
                setResult(RESULT_OK);
                onBackPressed();
            };
            BottomSheetFragment_Highlights bottomSheetFragment_highlights = new BottomSheetFragment_Highlights(this, userId, 1, null, highlights, listener);
            btn_upsert_highlight.setOnClickListener(v -> {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
                if (selectedStories.size() == 0) {
                    Toast.makeText(getApplicationContext(), "استوری انتخاب نشده است.", Toast.LENGTH_LONG).show();
                    return;
                }
                // Second guard on the 50 limit at click time, in addition to the listener's check.
                if (selectedStories.size() > 50) {
                    Toast.makeText(getApplicationContext(), "امکان انتخاب بیش از ۵۰ استوری وجود ندارد.", Toast.LENGTH_LONG).show();
                    return;
                }
                bottomSheetFragment_highlights.setSelectedStoriesIds(getSelectedStoriesIds());
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Removing the same instance in the transaction before show lets it be shown again
                // after an earlier showing.
                ft.remove(bottomSheetFragment_highlights);
                bottomSheetFragment_highlights.show(ft, bottomSheetFragment_highlights.getTag());
            });
            if (showDeleteButton)
                btn_delete_stories.setOnClickListener(v -> {
                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
                    if (selectedStories.size() == 0) {
                        Toast.makeText(getApplicationContext(), "استوری انتخاب نشده است.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Deletion has a stricter limit of 20, so a selection of 21 to 50 can still be
                    // added to a highlight but not deleted.
                    if (selectedStories.size() > 20) {
                        Toast.makeText(getApplicationContext(), "امکان انتخاب بیش از ۲۰ استوری وجود ندارد.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
                    builder.setTitle("حذف استوری ها");
                    builder.setMessage("در صورت تایید استوری های انتخاب شده برای همیشه حذف خواهند شد، آیا مطمئن هستید؟");
                    builder.setIcon(R.drawable.ic_launcher);
                    builder.setPositiveButton("حذف کن", (dialog, which) -> {
                        // The spinner is not cancelable, so only the listener's onFailure or
                        // onSuccess dismisses it.
                        ProgressDialog progressDialog = new ProgressDialog(this);
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage("لطفا صبر کنید");
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        BatchDeleteListener l = new BatchDeleteListener() {
                            @Override
                            public void onFailure(String msg) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess(String message) {
                                progressDialog.dismiss();
                                if (message != null)
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                                // On success the caller gets RESULT_OK and the screen closes; on
                                // failure it stays open and the selection is kept.
                                setResult(RESULT_OK);
                                onBackPressed();
                            }
                        };
                        // When ensureConnected returns false, no request is sent and no spinner is
                        // shown.
                        if (NetworkUtils.ensureConnected(this)) {
                            StoryUtils.deleteStories(this, getSelectedStoriesIds(), l);
                            progressDialog.show();
                        }
                    });
                    builder.setNegativeButton("انصراف", (dialog, which) -> dialog.cancel());
                    builder.show();
                });
        } else {
            // Copies highlightName into a local the click lambda can capture, because
            // highlightName is reassigned above.
            String finalHighlightName = highlightName;
            // Only onLoaded() closes the screen; the other callbacks leave it open.
            AdLoadListener l = new AdLoadListener() {
                @Override
                public void onLoaded() {
                    setResult(RESULT_OK);
                    onBackPressed();
                }

                @Override
                public void onShown() {

                }

                @Override
                public void onClosed() {

                }

                @Override
                public void onFailed(String message) {

                }
            };
            // Built once from the intent's id and original name and reused by every save click.
            StoryHighlight h = new StoryHighlight();
            h.a = highlightId;
            h.b = highlightName;
            h.f = false;
            btn_upsert_highlight.setOnClickListener(v -> {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.image_click));
                // Edit mode has no zero-selection check, so saving with nothing ticked is allowed
                // here.
                if (selectedStories.size() > 50) {
                    Toast.makeText(getApplicationContext(), "امکان انتخاب بیش از ۵۰ استوری وجود ندارد.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The name is read from the field at click time. If HighlightDialog.isValidName
                // returns false, nothing is sent.
                EditText et = findViewById(R.id.et_highlight_name);
                String highlightName_local = et.getText().toString();
                if (!HighlightDialog.isValidName(this, highlightName_local))
                    return;
                // An unchanged name is sent as null
                if (finalHighlightName != null && finalHighlightName.equals(highlightName_local))
                    highlightName_local = null;
                // Each click builds a new task, since an AsyncTask can run only once. The
                // thread-pool executor lets it run alongside other tasks instead of queueing on
                // the serial executor.
                HighlightTask h_task = new HighlightTask(this, userId, h, 2, 2, highlightName_local, getSelectedStoriesIds(), l);
                h_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            });
        }


        final ViewPager2 viewPager = findViewById(R.id.myViewPager);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // The two lists are kept index-aligned: one entry in add mode and two in edit mode. This
        // alignment is why position 1 means the highlight tab.
        ArrayList<Integer> fragmentTypes = new ArrayList<>();
        ArrayList<String> tabTitles = new ArrayList<>();
        fragmentTypes.add(FRAGMENT_TYPE_ALL);
        tabTitles.add("همه");
        if (highlightId != null) {
            fragmentTypes.add(FRAGMENT_TYPE_HIGHLIGHT_STORIES);
            tabTitles.add("انتخاب شده");
        } else
            tabLayout.setVisibility(View.GONE);
        StoriesPagerAdapter adapter = new StoriesPagerAdapter(Ac_AllStories.this, fragmentTypes, tabTitles);
        viewPager.setAdapter(adapter);
        // The mediator is attached only in edit mode; in add mode the tab strip is hidden and the
        // pager holds one page.
        if (highlightId != null) {
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> tab.setText(tabTitles.get(position))
            );
            tabLayoutMediator.attach();
        }
        viewPager.setCurrentItem(0, false);
        // A limit of 1 keeps the neighbouring page alive, so in edit mode both tabs' fragments can
        // stay created while the listener syncs between them.
        viewPager.setOffscreenPageLimit(1);

        TextView tv_title = findViewById(R.id.tv_title);
        EditText et_highlight_name = findViewById(R.id.et_highlight_name);
        // Edit mode swaps the title for the editable name field, pre-filled with the intent's
        // name; the save click later reads that field.
        if (highlightId != null) {
            tv_title.setVisibility(View.GONE);
            et_highlight_name.setText(highlightName);
            et_highlight_name.setVisibility(View.VISIBLE);
        } else {
            et_highlight_name.setVisibility(View.GONE);
            tv_title.setText("استوری های من");
        }
        findViewById(R.id.fr_acbar_back).setOnClickListener(h -> {
            onBackPressed();
        });
        show_mainframe();
    }

    /**
     * When 3 stories are selected the label reads base + " (" + NumberFormatter.format(3) + ")". With none selected
     * only the base text is shown.
     */
    public void updateButtonText() {
        TextView btn_upsert_highlight = findViewById(R.id.tv_add_to_highlights);
        String new_text = buttonBaseUpsertHighlightText;
        btn_upsert_highlight.setText(selectedStories.size() > 0 ? new_text + " (" + NumberFormatter.format(selectedStories.size()) + ")" : new_text);
        // The delete label is refreshed only when the delete button is shown.
        if (showDeleteButton) {
            TextView btn_delete_stories = findViewById(R.id.tv_delete_stories);
            new_text = buttonBaseDeleteStoriesText;
            btn_delete_stories.setText(selectedStories.size() > 0 ? new_text + " (" + NumberFormatter.format(selectedStories.size()) + ")" : new_text);
        }
    }

    /**
     * Its raw lists are the index-aligned type and title lists built in onCreate.
     */
    private class StoriesPagerAdapter extends FragmentStateAdapter {
        ArrayList fragmentTypes;
        ArrayList tabTitles;

        StoriesPagerAdapter(FragmentActivity fa, ArrayList fragmentTypes, ArrayList tabTitles) {
            super(fa);
            this.fragmentTypes = fragmentTypes;
            this.tabTitles = tabTitles;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Reusing the cached fragment for a position keeps fragments.get(1) pointing at the
            // instance the pager actually shows. The cast below unboxes the stored Integer type.
            Fragment_AllStories fragment = fragments.get(position);
            if (fragment == null) {
                int fragmentType = (int) fragmentTypes.get(position);
                fragment = Fragment_AllStories.newInstance(fragmentType, userId, highlightId);
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getItemCount() {
            return fragmentTypes.size();
        }
    }


}
