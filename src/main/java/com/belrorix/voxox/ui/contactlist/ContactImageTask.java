/*
 * Loads contact-row images in the background: the base task gets the context, pixel extent and
 * fallback bitmap, and the loadInBackground() override turns a photo URI into a bitmap for the
 * owning fragment, or returns null once that fragment is gone.
 */
package com.belrorix.voxox.ui.contactlist;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.belrorix.voxox.ui.contacts.image.BaseImageTask;

/**
 * Image task for contact rows. Decoding runs only while the owning fragment passes isAdded() and still
 * has an activity.
 */
class ContactImageTask extends BaseImageTask
{
    final ContactListFragment fragment;

    ContactImageTask(final ContactListFragment fragment,
                     final Context context,
                     final int extent,
                     final Bitmap defaultBitmap)
    {
        super(context, extent, defaultBitmap);
        this.fragment = fragment;
    }

    @Override
    protected Bitmap loadInBackground(final Object data)
    {
        // Read once, so the null check and the decode use the same activity reference.
        final FragmentActivity activity = this.fragment.getActivity();

        if ( this.fragment.isAdded() && (activity != null)) {
            // The data must be a String photo URI; any other type throws ClassCastException here.
            String photoUri = (String) data;
            return decodeContactImage(activity, photoUri, getImageSize());
        }
        return null;
    }
}
