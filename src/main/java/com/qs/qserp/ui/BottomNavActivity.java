/*
 * Builds a toolbar screen whose ViewPager pages come from the mFragments list through an adapter,
 * and registers the activity as the listener for taps on the bottom navigation bar.
 */
package com.qs.qserp.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qs.qserp.R;

import java.util.ArrayList;

public class BottomNavActivity extends BaseToolbarActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Backs the pager adapter; page position N maps to element N.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>(3);
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bottom_nav);

        initToolbar();

        setTitle("TabbarTest");

        mViewPager = findViewById(R.id.content);
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(this);

        // The adapter reads mFragments on every call, so adding fragments later needs
        // notifyDataSetChanged before the pager shows them.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        mViewPager.setAdapter(adapter);
        // A limit of size-1 keeps every page retained; three fragments would give a limit of 2.
        mViewPager.setOffscreenPageLimit(mFragments.size()-1);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false tells BottomNavigationView not to show the tapped item as selected.
        return false;
    }

}
