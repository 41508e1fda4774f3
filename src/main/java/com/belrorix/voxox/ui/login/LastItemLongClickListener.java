/*
 * Long-pressing the last row of the environment list switches the activity to debug mode; other
 * rows do nothing.
 */
package com.belrorix.voxox.ui.login;

import android.view.View;
import android.widget.AdapterView;

class LastItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final EnvironmentChooserActivity activity;

    LastItemLongClickListener( EnvironmentChooserActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick ( final AdapterView<?> parent, final View view, final int position, final long id )
    {
        if ( activity.environments.size () - 1 == position) {
            activity.enableDebugMode();
        }
        // Returns false, so the long press is not consumed.
        return false;
    }
}
