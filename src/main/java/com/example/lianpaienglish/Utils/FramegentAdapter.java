/*
 * Serves the fragments of a caller-supplied list to a ViewPager by position, with the page count
 * taken from the list's size.
 */
package com.example.lianpaienglish.Utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of fragments in a ViewPager, in list order.
 */
public class FramegentAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public FramegentAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        // The list is kept by reference, so later changes to it change the pages.
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
