/*
 * Builds the bitmap for one contact row off the main thread. The constructor keeps the app
 * context, the image task of a contact list fragment in the adapter's activity, the row position
 * and a weak reference to the row holder. doInBackground looks up a phone contact with exactly the
 * row's name, decodes its thumbnail through that image task, and falls back to an avatar drawn
 * from the name. onPostExecute sets the result only if the holder still exists and still shows the
 * same position.
 */
package com.belrorix.voxox.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import core.common.app.util.LogUtil;

import com.belrorix.voxox.internal.ContactAvatar;
import com.belrorix.voxox.ui.contactlist.ContactListFragment;
import com.belrorix.voxox.ui.contacts.image.BaseImageTask;
import com.voxox.voxdirect.R;

import java.lang.ref.WeakReference;

/**
 * Makes the picture of one contact row in the background: the photo of the phone's contact with
 * that name, decoded by the image task of the contact list that shows the row, else an avatar drawn
 * from the name. The row gets it only if it still shows the same position, so a recycled row never
 * gets another contact's picture.
 */
class PhotoLoaderTask extends AsyncTask<ContactListAdapter.ContactListViewHolder, Void, Bitmap>
{
    private static final String TAG = "PhotoLoaderTask";

    private final Context context;
    private final BaseImageTask imageTask;
    private final int position;
    /**
     * Held weakly, so a pending task does not keep a scrolled-away row alive; if the holder is
     * gone, onPostExecute finds null and does nothing.
     */
    private final WeakReference<ContactListAdapter.ContactListViewHolder> holderReference;
    private final String name;
    private final int size;

    PhotoLoaderTask(final ContactListAdapter adapter, final int position,
                    final ContactListAdapter.ContactListViewHolder holder, final String name)
    {
        // The application context, not the activity, is kept for the provider query and the
        // resources used later.
        this.context = adapter.getContext().getApplicationContext();
        this.imageTask = findImageTask(adapter.getContext());
        this.position = position;
        this.holderReference = new WeakReference<>(holder);
        this.name = name;
        this.size = context.getResources().getDimensionPixelSize(R.dimen.contact_photo_size);
    }

    @Override
    protected Bitmap doInBackground(final ContactListAdapter.ContactListViewHolder... params)
    {
        // With no contact list on screen the image task is null and the avatar is always drawn.
        // ContactListFragment's task has a null default bitmap, so a contact without a photo also
        // yields null here and falls through to the avatar.
        final Bitmap photo = imageTask != null ? imageTask.load(findPhotoUri()) : null;
        return photo != null ? photo : ContactAvatar.createBitmap(name, size, ContactListAdapter.nameStyle);
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap)
    {
        final ContactListAdapter.ContactListViewHolder holder = holderReference.get();
        // The holder may have been rebound while the work ran. For example, a task started for
        // position 4 whose holder now shows position 12 drops its bitmap, so row 12 never shows
        // row 4's picture.
        if (holder != null && holder.position == position && bitmap != null)
        {
            holder.iconImage.setImageBitmap(bitmap);
        }
    }

    /** The image task of the contact list shown in the activity; null when it shows none. */
    private static BaseImageTask findImageTask(final Context activity)
    {
        if (activity instanceof FragmentActivity)
        {
            for (final Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments())
            {
                if (fragment instanceof ContactListFragment)
                {
                    return ((ContactListFragment) fragment).getImageTask();
                }
            }
        }
        return null;
    }

    /**
     * The thumbnail address of the phone's contact whose display name is the row's name; null when
     * there is none or the contacts can't be read.
     */
    private String findPhotoUri()
    {
        // A null or empty name can't be matched by display name, so the provider is not queried.
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.PHOTO_THUMBNAIL_URI },
                ContactsContract.Contacts.DISPLAY_NAME + " = ? AND " + ContactsContract.Contacts.PHOTO_THUMBNAIL_URI + " IS NOT NULL",
                new String[] { name }, null))
        {
            // When several phone contacts share the display name, the first one's thumbnail is
            // used; the selection has already dropped contacts without a thumbnail.
            return (cursor != null && cursor.moveToFirst()) ? cursor.getString(0) : null;
        }
        catch (SecurityException | IllegalArgumentException e)
        {
            // No permission or no provider: the avatar is used.
            LogUtil.debug(TAG, "findPhotoUri() : no photo for " + name + ": " + e);
            return null;
        }
    }
}
