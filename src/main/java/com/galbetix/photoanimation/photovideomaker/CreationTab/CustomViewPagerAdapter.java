/*
 * Serves a fragment pager from two lists the caller supplies, both read by the same index. The
 * page count is the size of the fragment list. Position n yields the nth fragment and the nth
 * title, so the title list needs at least as many entries as the fragment list.
 */
package com.galbetix.photoanimation.photovideomaker.CreationTab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class CustomViewPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> listOfFragments1 = new ArrayList<>();
    private ArrayList<String> listOfTitles1 = new ArrayList<>();

    public int getCount() {
        return this.listOfFragments1.size();
    }

    public CustomViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> listOfFragments, ArrayList<String> listOfTitles) {
        super(fm);
        this.listOfFragments1 = listOfFragments;
        this.listOfTitles1 = listOfTitles;
    }

    public Fragment getItem(int position) {
        return listOfFragments1.get(position);
    }

    public CharSequence getPageTitle(int position) {
        return listOfTitles1.get(position);
    }
}
