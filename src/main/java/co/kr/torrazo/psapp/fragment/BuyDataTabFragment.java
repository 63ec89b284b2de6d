package co.kr.torrazo.psapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import co.kr.torrazo.psapp.R;
import co.kr.torrazo.psapp.adapter.StorageTransferAdapter;

/**
 * The transfer tab's body: a pager showing the bought-data category list.
 */
public class BuyDataTabFragment extends Fragment {
    /**
     * True while no file list is open, so the pager may swipe; CategoryFragment flips it.
     */
    public static boolean viewSt = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_buydata_tab, container, false);
        // The child fragment manager is used because the pages live inside this fragment and must
        // follow its lifecycle.
        StorageTransferAdapter adapter = new StorageTransferAdapter(getChildFragmentManager());
        // The single page is a CategoryFragment built with 2, titled from buydata_title.
        adapter.addFragment(CategoryFragment.newInstance(2), getString(R.string.buydata_title));
        ((ViewPager) v.findViewById(R.id.viewpager)).setAdapter(adapter);
        return v;
    }
}
