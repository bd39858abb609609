/*
 * Adapts the spine list to a FragmentStatePagerAdapter and keeps its own record of which fragment
 * sits at each position. The instantiating flag lets getItem serve two callers. Inside
 * instantiateItem, where the superclass asks for a fragment it does not hold, getItem creates a
 * new one. Any other caller only gets a lookup in the record.
 */
package com.rentalio.epubreader.reflowableViewPager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One ReflowableFragment per spine for the reader's pager. getItem(position) is the page
 * fragment that the pager holds at that position, or null when the pager has not made it (or
 * has dropped it); only the pager itself gets new fragments from it.
 */
public class ReflowPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> spines;
    private final String baseUrl;
    private final long bookId;
    private final ReflowableReaderFragment readerHost;
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only positions the pager
     * currently keeps.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
    private boolean instantiating;

    @SuppressWarnings("deprecation")
    public ReflowPagerAdapter(FragmentManager fm, ArrayList<String> spines, String baseUrl, long bookId, ReflowableReaderFragment readerHost) {
        super(fm);
        this.spines = spines;
        this.baseUrl = baseUrl;
        this.bookId = bookId;
        this.readerHost = readerHost;
    }

    @Override
    public Fragment getItem(int position) {
        if (!instantiating) {
            return fragments.get(position);
        }
        return ReflowableFragment.newInstance(position, baseUrl, spines.get(position), bookId, readerHost);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Set before the superclass call, because that call is what invokes getItem when it needs
        // a new fragment. The finally block clears the flag even if the call throws.
        instantiating = true;
        try {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records whatever the superclass returned, whether it made a new fragment or reused
            // one it already held.
            fragments.put(position, fragment);
            return fragment;
        } finally {
            instantiating = false;
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removed before the superclass destroys the fragment, so getItem stops returning it.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return spines.size();
    }

    /**
     * The page fragments the pager holds now, in position order.
     */
    public List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<Fragment>();
        // SparseArray keeps its keys sorted, so valueAt walks the positions in ascending order.
        for (int i = 0; i < fragments.size(); i++) {
            list.add(fragments.valueAt(i));
        }
        return list;
    }
}
