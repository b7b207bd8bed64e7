/*
 * Feeds a ViewPager2 from a list of template fragments, building a fresh fragment of the same
 * class for each page.
 */
package ir.zendatia.papillon.papillonchef;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentFactory;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * One page per list entry. createFragment returns a new instance of the stored Fragment's class with a copy of its arguments.
 */
class FragmentListAdapter extends FragmentStateAdapter {
    /**
     * Held by reference, not copied: later changes to the caller's list change getItemCount. Each
     * element must be a Fragment, or the cast in createFragment fails.
     */
    private final ArrayList fragments;

    FragmentListAdapter(@NonNull FragmentActivity fragmentActivity, @NonNull ArrayList l) {
        super(fragmentActivity);
        this.fragments = l;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment template = (Fragment) fragments.get(position);
        // Instantiating by class name needs a public no-argument constructor on the fragment
        // class.
        Fragment fragment = new FragmentFactory().instantiate(
                template.getClass().getClassLoader(), template.getClass().getName());
        Bundle args = template.getArguments();
        if (args != null) {
            fragment.setArguments(new Bundle(args));
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
