package com.belrorix.voxox.ui.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import core.common.app.util.LogUtil;

import com.belrorix.voxox.internal.ContactAvatar;
import com.voxox.voxdirect.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Makes the picture of one contact row in the background: the photo of the phone's contact with
 * that name when there is one, else an avatar drawn from the name. The row gets it only if it
 * still shows the same position, so a recycled row never gets another contact's picture.
 */
class PhotoLoaderTask extends AsyncTask<ContactListAdapter.ContactListViewHolder, Void, Bitmap>
{
    private static final String TAG = "PhotoLoaderTask";

    private final Context context;
    private final int position;
    private final WeakReference<ContactListAdapter.ContactListViewHolder> holderReference;
    private final String name;
    private final int size;

    PhotoLoaderTask(final ContactListAdapter adapter, final int position,
                    final ContactListAdapter.ContactListViewHolder holder, final String name)
    {
        this.context = adapter.getContext().getApplicationContext();
        this.position = position;
        this.holderReference = new WeakReference<>(holder);
        this.name = name;
        this.size = context.getResources().getDimensionPixelSize(R.dimen.contact_photo_size);
    }

    @Override
    protected Bitmap doInBackground(final ContactListAdapter.ContactListViewHolder... params)
    {
        final Bitmap photo = loadContactPhoto();
        return photo != null ? photo : ContactAvatar.createBitmap(name, size, ContactListAdapter.nameStyle);
    }

    @Override
    protected void onPostExecute(final Bitmap bitmap)
    {
        final ContactListAdapter.ContactListViewHolder holder = holderReference.get();
        if (holder != null && holder.position == position && bitmap != null)
        {
            holder.iconImage.setImageBitmap(bitmap);
        }
    }

    /**
     * The thumbnail of the phone's contact whose display name is the row's name; null when there is
     * none or the contacts can't be read.
     */
    private Bitmap loadContactPhoto()
    {
        if (TextUtils.isEmpty(name))
        {
            return null;
        }
        final ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.PHOTO_THUMBNAIL_URI },
                ContactsContract.Contacts.DISPLAY_NAME + " = ? AND " + ContactsContract.Contacts.PHOTO_THUMBNAIL_URI + " IS NOT NULL",
                new String[] { name }, null))
        {
            if (cursor == null || !cursor.moveToFirst())
            {
                return null;
            }
            try (InputStream in = resolver.openInputStream(Uri.parse(cursor.getString(0))))
            {
                final Bitmap photo = in == null ? null : BitmapFactory.decodeStream(in);
                return photo == null ? null : Bitmap.createScaledBitmap(photo, size, size, true);
            }
        }
        catch (SecurityException | IOException | IllegalArgumentException e)
        {
            // No permission or no provider: the avatar is used.
            LogUtil.debug(TAG, "loadContactPhoto() : no photo for " + name + ": " + e);
            return null;
        }
    }
}
