package com.belrorix.voxox.ui.contactlist;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.voxox.voxdirect.R;

/**
 * The contacts screen. For now it only owns the task that loads the contact row images.
 */
public class ContactListFragment extends Fragment
{
    private ContactImageTask imageTask;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        imageTask = new ContactImageTask(this, context,
                context.getResources().getDimensionPixelSize(R.dimen.contact_photo_size), null);
    }
}
