/*
 * Serves a ViewPager from the caller's own list, which is held by reference and not copied, so
 * getCount, getItem and getPageTitle each read that list as it stands when they are called.
 */
package com.qs.qserp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qs.qserp.entity.MainPageItem;

import java.util.ArrayList;

/**
 * Pages of the main screen: one fragment per MainPageItem, titled with its title.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<MainPageItem> mItems;

    public MainPagerAdapter(FragmentManager fm, ArrayList<MainPageItem> items) {
        super(fm);
        mItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet; it
        // returns the item's prebuilt fragment instead of creating a new one.
        return mItems.get(position).fragment;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).title;
    }
}
