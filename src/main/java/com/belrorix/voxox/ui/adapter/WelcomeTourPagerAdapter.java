/*
 * Supplies the welcome tour's pages to a view pager. Pages 0 to 2 are each built from the matching
 * entries of TITLES and TEXTS, and page 3 is the pre-login prompt.
 */
package com.belrorix.voxox.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.belrorix.voxox.ui.login.PreLoginPromptFragment;
import com.belrorix.voxox.ui.welcome.WelcomeTourPageFragment;
import com.voxox.voxdirect.R;

/**
 * The pages of the welcome tour: three pages of a title and a text, then the pre-login prompt, in
 * which the tour ends. Skipping the tour moves to the prompt (index 3).
 */
public class WelcomeTourPagerAdapter extends FragmentPagerAdapter
{
    private static final int[] TITLES = {
            R.string.welcome_tour_title_1, R.string.welcome_tour_title_2, R.string.welcome_tour_title_3 };
    private static final int[] TEXTS = {
            R.string.welcome_tour_text_1, R.string.welcome_tour_text_2, R.string.welcome_tour_text_3 };

    public WelcomeTourPagerAdapter(FragmentManager fragmentManager)
    {
        // Only the page on screen is resumed; the other pages stay in the started state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position)
    {
        // TITLES has three entries, so position 3 is the prompt. TITLES and TEXTS must keep the
        // same length, or the lookup below fails.
        if (position == TITLES.length)
        {
            return new PreLoginPromptFragment();
        }
        return WelcomeTourPageFragment.newInstance(TITLES[position], TEXTS[position]);
    }

    @Override
    public int getCount()
    {
        // One page per title plus the prompt: 3 + 1 = 4.
        return TITLES.length + 1;
    }
}
