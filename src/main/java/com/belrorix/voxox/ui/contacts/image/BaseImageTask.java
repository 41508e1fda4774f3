package com.belrorix.voxox.ui.contacts.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.ImageView;

import core.common.app.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images of a given extent in the background. A view shows the default bitmap until its
 * image is decoded, and gets the image only if it still waits for the same data.
 */
public abstract class BaseImageTask
{
    private static final String TAG = "BaseImageTask";

    protected final Context context;
    private final int extent;
    private final Bitmap defaultBitmap;

    public BaseImageTask(final Context context, final int extent, final Bitmap defaultBitmap)
    {
        this.context = context;
        this.extent = extent;
        this.defaultBitmap = defaultBitmap;
    }

    /**
     * Runs off the main thread. Returns null when there is no image for the data.
     */
    protected abstract Bitmap loadInBackground(final Object data);

    public int getImageSize()
    {
        return extent;
    }

    /**
     * Shows the default bitmap on the view, then the image loaded for the data once it is ready.
     */
    public void loadImage(final Object data, final ImageView imageView)
    {
        imageView.setTag(data);
        imageView.setImageBitmap(defaultBitmap);
        new LoadTask(this, data, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Decodes the photo of a contact, given as a contact id or as the address of the photo,
     * sampled down to about size pixels. Returns null when the contact has no photo.
     */
    public Bitmap decodeContactImage(final Activity activity, final String contact, final int size)
    {
        if (TextUtils.isEmpty(contact))
        {
            return null;
        }
        final ContentResolver resolver = activity.getContentResolver();
        try (InputStream in = openPhoto(resolver, contact))
        {
            if (in == null)
            {
                return null;
            }
            final byte[] bytes = readAll(in);

            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            int sample = 1;
            while (size > 0 && (options.outWidth / (sample * 2)) >= size && (options.outHeight / (sample * 2)) >= size)
            {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        catch (IOException | SecurityException | IllegalArgumentException e)
        {
            LogUtil.warn(TAG, "decodeContactImage() : no photo for " + contact, e);
            return null;
        }
    }

    private static InputStream openPhoto(final ContentResolver resolver, final String contact) throws IOException
    {
        if (TextUtils.isDigitsOnly(contact))
        {
            final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contact));
            return ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri, true);
        }
        return resolver.openInputStream(Uri.parse(contact));
    }

    private static byte[] readAll(final InputStream in) throws IOException
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static final class LoadTask extends AsyncTask<Void, Void, Bitmap>
    {
        private final BaseImageTask owner;
        private final Object data;
        private final ImageView imageView;

        LoadTask(final BaseImageTask owner, final Object data, final ImageView imageView)
        {
            this.owner = owner;
            this.data = data;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(final Void... params)
        {
            return owner.loadInBackground(data);
        }

        @Override
        protected void onPostExecute(final Bitmap bitmap)
        {
            // A view reused for other data meanwhile keeps what it shows now.
            if (bitmap != null && data != null && data.equals(imageView.getTag()))
            {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
