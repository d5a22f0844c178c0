/*
 * A pager adapter backed by two parallel lists. addFragment appends a fragment and its title
 * together, so index n in both lists belongs to the same page, and getItem, getCount and
 * getPageTitle read them by position.
 */
package blue.music.com.mag.btmusic.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the fragments in the order they were added; each title is its tab's title.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentAdapter(FragmentManager manager) {
        // With this behavior, only the page on screen reaches the resumed state; the other pages
        // that are kept stay at started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
