/*
 * Serves a fixed list of report fragments to a ViewPager. getItem returns the fragment at a page
 * position and getCount returns the list's size, so the page order is the list's order.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * The report pages of a lesson's diagnosis, one fragment each.
 */
public class DiagnosisReportPageAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public DiagnosisReportPageAdapter(FragmentManager manager, ArrayList<Fragment> fragments) {
        super(manager);
        // The caller's list is kept by reference, so the pager reads whatever the list holds.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
