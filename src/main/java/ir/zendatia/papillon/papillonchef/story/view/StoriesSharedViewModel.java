/*
 * ViewModel that keeps three pieces of story-viewer state across configuration changes: a saved
 * index per string key, a story list per int page key, and the list of users being shown. Each
 * value sits in a MutableLiveData whose container is created empty the first time a getter or
 * setter finds it null. The getters return the live container itself, so callers read and change
 * the same map, array or list.
 */
package ir.zendatia.papillon.papillonchef.story.view;

import android.util.SparseArray;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ir.tapsell.plus.UserStory;
import ir.tapsell.plus.StoryFeedUser;

import java.util.ArrayList;
import java.util.HashMap;

public class StoriesSharedViewModel extends ViewModel {
    private final MutableLiveData<HashMap<String, Integer>> savedStoriesIndexes = new MutableLiveData<>();
    private final MutableLiveData<SparseArray<ArrayList<UserStory>>> pagesStories = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<StoryFeedUser>> showingUsers = new MutableLiveData<>();

    public ArrayList<UserStory> getPageStories(int key){
        if (pagesStories.getValue() == null){
            pagesStories.setValue(new SparseArray<>());
        }
        // Returns null when no list has been stored for this page key.
        return pagesStories.getValue().get(key);
    }

    public Integer getSavedStoriesIndex(String key){
        if (savedStoriesIndexes.getValue() == null){
            savedStoriesIndexes.setValue(new HashMap<>());
        }
        // Returns null when the key was never saved, so callers must handle an unboxed null.
        return savedStoriesIndexes.getValue().get(key);
    }

    public ArrayList<StoryFeedUser> getShowingUsers(){
        if (showingUsers.getValue() == null){
            showingUsers.setValue(new ArrayList<>());
        }
        return showingUsers.getValue();
    }

    public void setPageStories(int key, ArrayList<UserStory> value) {
        if (pagesStories.getValue() == null){
            pagesStories.setValue(new SparseArray<>());
        }
        // The put changes the SparseArray in place without calling setValue, so observers are not
        // told about individual entries.
        pagesStories.getValue().put(key, value);
    }

    public void setSavedStoriesIndex(String key, Integer value) {
        if (savedStoriesIndexes.getValue() == null){
            savedStoriesIndexes.setValue(new HashMap<>());
        }
        savedStoriesIndexes.getValue().put(key, value);
    }

    public void setShowingUsers(ArrayList<StoryFeedUser> showingUsers) {
        // Replaces the whole list through setValue, which notifies observers and must be called on
        // the main thread.
        this.showingUsers.setValue(showingUsers);
    }
}
