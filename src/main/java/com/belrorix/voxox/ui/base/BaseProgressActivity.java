/*
 * Lets a subclass cover its screen with a dimmed overlay holding a spinner, which stops touches
 * from reaching the views below. showProgress builds the overlay once, attaches it to the content
 * frame when it is detached, raises it above the frame's other children and shows it. hideProgress
 * only hides it, so it stays attached and is reused. setProgressShown maps a loading flag onto the
 * two.
 */
package com.belrorix.voxox.ui.base;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belrorix.voxox.ui.BaseActivity;

/**
 * Activity that can cover its content with an indeterminate progress indicator while work runs.
 * The overlay is laid over the content frame and swallows touches while it is shown.
 */
public class BaseProgressActivity extends BaseActivity
{
    private FrameLayout progressOverlay;

    public void showProgress()
    {
        ViewGroup content = findViewById(android.R.id.content);
        if (progressOverlay == null)
        {
            progressOverlay = new FrameLayout(this);
            // An alpha of 0x66 is 102 out of 255, about 40 percent, so the content stays visible
            // under a translucent black.
            progressOverlay.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
            // Clickable, so taps on the covered views are not passed on.
            progressOverlay.setClickable(true);

            ProgressBar progressBar = new ProgressBar(this);
            progressBar.setIndeterminate(true);
            progressOverlay.addView(progressBar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // setContentView empties the content frame, so the overlay is added again when needed.
        if (progressOverlay.getParent() == null)
        {
            content.addView(progressOverlay, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Views added to the content frame after the overlay would otherwise draw over it and
        // receive the touches.
        progressOverlay.bringToFront();
        progressOverlay.setVisibility(View.VISIBLE);
    }

    public void hideProgress()
    {
        // Before the first showProgress there is no overlay, so hiding does nothing.
        if (progressOverlay != null)
        {
            progressOverlay.setVisibility(View.GONE);
        }
    }

    /** Shows or hides the overlay; screens observe their view model's loading flag with it. */
    protected void setProgressShown(boolean shown)
    {
        if (shown)
        {
            showProgress();
        }
        else
        {
            hideProgress();
        }
    }
}
