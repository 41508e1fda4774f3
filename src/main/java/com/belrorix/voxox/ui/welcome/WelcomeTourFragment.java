/*
 * Shows the welcome tour as pages in a ViewPager whose adapter uses the child fragment manager.
 * skipTour clears the session's auto-sync flag and moves the pager to the page at index 3.
 */
package com.belrorix.voxox.ui.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.ui.adapter.WelcomeTourPagerAdapter;
import com.belrorix.voxox.ui.login.BaseLoginFragment;
import com.voxox.voxdirect.R;

public class WelcomeTourFragment extends BaseLoginFragment implements WelcomeTourNavigator
{

    private WelcomeTourPagerAdapter pagerAdapter;
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_welcome_tour, container, false);

        pager = view.findViewById(R.id.pager);

        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        pagerAdapter = new WelcomeTourPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);


        return view;
    }


    @Override
    public void skipTour()
    {
        SessionManager.INSTANCE.disableAutoSyncFlag(VoxoxApp.getInstance());
        // Scrolls with animation to index 3, the fourth page; pager is set only in onCreateView,
        // so this call needs the view to exist.
        pager.setCurrentItem(3, true);
    }
}
