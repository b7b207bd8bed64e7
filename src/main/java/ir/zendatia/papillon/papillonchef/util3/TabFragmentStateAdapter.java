/*
 * Supplies the pages of a ViewPager2 tab set, hosted by either a fragment or an activity. The page
 * count is the size of fragsUrl. Each page's fragment is chosen from the type code at the same
 * index of fragsType and receives the URL at that index.
 */
package ir.zendatia.papillon.papillonchef.util3;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import ir.zendatia.papillon.papillonchef.Frag_Articles;
import ir.zendatia.papillon.papillonchef.Frag_Items;
import ir.zendatia.papillon.papillonchef.Frag_Pictures;
import ir.zendatia.papillon.papillonchef.Frag_Recipes;
import ir.zendatia.papillon.papillonchef.Frag_SmallPictures;
import ir.zendatia.papillon.papillonchef.Frag_Users;

import java.util.ArrayList;

public class TabFragmentStateAdapter extends FragmentStateAdapter {
    ArrayList<Integer> fragsType;
    /**
     * Only the value 8 matters here: it sets the extra flag passed to Frag_SmallPictures and
     * Frag_Recipes.
     */
    int tabPageType;
    ArrayList<String> fragsName;
    ArrayList<String> fragsUrl;

    public TabFragmentStateAdapter(Fragment fragment, int tabPageType, ArrayList<Integer> fragsType,
                                   ArrayList<String> fragsName, ArrayList<String> fragsUrl) {
        super(fragment);
        this.tabPageType = tabPageType;
        this.fragsType = fragsType;
        this.fragsName = fragsName;
        this.fragsUrl = fragsUrl;
    }

    public TabFragmentStateAdapter(FragmentActivity fragmentActivity, int tabPageType, ArrayList<Integer> fragsType,
                                   ArrayList<String> fragsName, ArrayList<String> fragsUrl) {
        super(fragmentActivity);
        this.tabPageType = tabPageType;
        this.fragsType = fragsType;
        this.fragsName = fragsName;
        this.fragsUrl = fragsUrl;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment f;
        // Each pair of codes shares a fragment class, and the code itself is passed on. For
        // example, fragsType [202, 999] yields Frag_Recipes with 202, then Frag_Pictures with 1000
        // for the unknown code.
        switch (fragsType.get(position)) {
            case 200, 201 -> f = Frag_Pictures.newInstance(fragsType.get(position), fragsUrl.get(position));
            case 204, 205 -> f = Frag_Users.newInstance(fragsType.get(position), fragsUrl.get(position));
            case 210, 211 ->
                    f = Frag_SmallPictures.newInstance(fragsType.get(position), fragsUrl.get(position), tabPageType == 8);
            case 202, 203 -> f = Frag_Recipes.newInstance(fragsType.get(position), fragsUrl.get(position), tabPageType == 8);
            case 212, 213 -> f = Frag_Articles.newInstance(fragsType.get(position), fragsUrl.get(position));
            // Code 215 passes the same URL as both arguments.
            case 215 -> f = Frag_Items.newInstance(fragsUrl.get(position), fragsUrl.get(position));
            // Code 216 reuses the picture page as type 201, with the extra flag set to true.
            case 216 -> f = Frag_Pictures.newInstance(201, fragsUrl.get(position), true);
            default -> f = Frag_Pictures.newInstance(1000, fragsUrl.get(position));
        }
        return f;
    }

    @Override
    public int getItemCount() {
        // The count comes from fragsUrl, so fragsType must be at least as long, or createFragment
        // throws for the extra positions.
        return fragsUrl.size();
    }
}
