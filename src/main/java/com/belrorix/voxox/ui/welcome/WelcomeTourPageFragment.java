/*
 * newInstance stores a title and a text resource id in the fragment's arguments, and onCreateView
 * reads them back. Arguments survive the fragment being re-created, unlike constructor parameters.
 * The skip button works only when the page is nested in a parent fragment that implements
 * WelcomeTourNavigator.
 */
package com.belrorix.voxox.ui.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.voxox.voxdirect.R;

/**
 * One page of the welcome tour: a title, a text and a skip button, which asks the tour (the parent
 * fragment, a WelcomeTourNavigator) to skip.
 */
public class WelcomeTourPageFragment extends Fragment
{
    private static final String ARG_TITLE = "title";
    private static final String ARG_TEXT = "text";

    /**
     * Pages must be made here: requireArguments throws when a page has no arguments.
     */
    public static WelcomeTourPageFragment newInstance(int titleId, int textId)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleId);
        args.putInt(ARG_TEXT, textId);
        WelcomeTourPageFragment page = new WelcomeTourPageFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.welcome_tour_page, container, false);
        Bundle args = requireArguments();

        ((TextView) view.findViewById(R.id.welcomeTour_title)).setText(args.getInt(ARG_TITLE));
        ((TextView) view.findViewById(R.id.welcomeTour_text)).setText(args.getInt(ARG_TEXT));

        view.findViewById(R.id.welcomeTour_skip).setOnClickListener(v -> {
            // getParentFragment is null for a page hosted directly by an activity. The instanceof
            // test then fails and skip does nothing.
            if (getParentFragment() instanceof WelcomeTourNavigator)
            {
                ((WelcomeTourNavigator) getParentFragment()).skipTour();
            }
        });
        return view;
    }
}
