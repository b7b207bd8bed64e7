package ir.zendatia.papillon.papillonchef;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

/**
 * One page per list entry. createFragment hands back the stored Fragment object itself.
 */
class FragmentListAdapter extends FragmentStateAdapter {
    private final ArrayList fragments;

    FragmentListAdapter(@NonNull FragmentActivity fragmentActivity, @NonNull ArrayList l) {
        super(fragmentActivity);
        this.fragments = l;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }
}
