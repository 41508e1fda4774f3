/*
 * Base for image loaders that work at one fixed size. Subclasses implement loadInBackground.
 * Callers on a worker thread call load, which replaces a null result with the default bitmap.
 * decodeContactImage is a helper for subclasses that decodes a photo from a content address and
 * scales it. The context argument is not kept.
 */
package com.belrorix.voxox.ui.contacts.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import core.common.app.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads images of a given extent off the main thread; the default bitmap stands in for data that
 * has no image.
 */
public abstract class BaseImageTask
{
    private static final String TAG = "BaseImageTask";

    private final int extent;
    private final Bitmap defaultBitmap;

    public BaseImageTask(final Context context, final int extent, final Bitmap defaultBitmap)
    {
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
     * Loads the image for the data on the calling thread, which must not be the main one: the
     * decoded image, else the default bitmap.
     */
    public Bitmap load(final Object data)
    {
        final Bitmap image = loadInBackground(data);
        // With a null default bitmap, load returns null for data without an image, leaving the
        // fallback to the caller.
        return image != null ? image : defaultBitmap;
    }

    /**
     * Decodes the photo at the given address, scaled to size pixels square. Returns null when there
     * is no address or no photo there.
     */
    public Bitmap decodeContactImage(final Activity activity, final String photoUri, final int size)
    {
        if (TextUtils.isEmpty(photoUri))
        {
            return null;
        }
        // try-with-resources closes the stream even when decoding fails. openInputStream can
        // return null, which the next line handles.
        try (InputStream in = activity.getContentResolver().openInputStream(Uri.parse(photoUri)))
        {
            final Bitmap photo = in == null ? null : BitmapFactory.decodeStream(in);
            // A size of zero or less keeps the photo at its decoded size. Otherwise the photo is
            // scaled to size by size without keeping its shape, so a 300×200 photo with size 96
            // becomes 96×96.
            return (photo == null || size <= 0) ? photo : Bitmap.createScaledBitmap(photo, size, size, true);
        }
        catch (IOException | SecurityException | IllegalArgumentException e)
        {
            // A missing file, a refused permission or a malformed address all end here and give
            // null.
            LogUtil.warn(TAG, "decodeContactImage() : no photo at " + photoUri, e);
            return null;
        }
    }
}
