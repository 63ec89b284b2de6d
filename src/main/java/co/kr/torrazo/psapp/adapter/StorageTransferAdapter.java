package co.kr.torrazo.psapp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over the fragments added with their tab titles, in the order they were added.
 */
public class StorageTransferAdapter extends FragmentPagerAdapter {
    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public StorageTransferAdapter(FragmentManager manager) {
        // The fragments rely on setUserVisibleHint, which this (default) behaviour still calls.
        super(manager);
    }

    /**
     * Titles sit in a parallel list at the same index, so getPageTitle(i) names getItem(i); always
     * add both together.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragmentList.add(fragment);
        mFragmentTitleList.add(title);
    }

    /**
     * The pager asks only for 0..getCount()-1; any other position throws from the list.
     */
    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }
}
