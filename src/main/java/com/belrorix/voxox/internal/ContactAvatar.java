/*
 * Draws the fallback avatar in three steps: initialOf picks the letter, colorOf picks the fill,
 * and createBitmap paints both into a square bitmap. The colour comes from String.hashCode of the
 * trimmed, lower-cased name, which the language fixes, so a name keeps its colour across runs and
 * devices.
 */
package com.belrorix.voxox.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import java.util.Locale;

/**
 * The picture shown for a contact without a photo: a solid circle with the first letter of the
 * name. With Style.WithColor the circle's colour is picked from the name, so one name always gets
 * the same colour; with Style.Plain it is gray.
 */
public final class ContactAvatar {

    public enum Style {
        WithColor,
        Plain
    }

    /** Colours a name can get (Style.WithColor). */
    static final int[] PALETTE = {
            0xFFE53935, 0xFFD81B60, 0xFF8E24AA, 0xFF5E35B1,
            0xFF3949AB, 0xFF1E88E5, 0xFF039BE5, 0xFF00897B,
            0xFF43A047, 0xFF7CB342, 0xFFF4511E, 0xFF6D4C41
    };

    static final int PLAIN_COLOR = 0xFF9E9E9E;

    private ContactAvatar() {
    }

    /**
     * @return the letter shown for the name: its first letter or digit in upper case, "#" when it
     * has none.
     */
    public static String initialOf(String name) {
        if (name != null) {
            // Walks by code point rather than by char, so a letter made of a surrogate pair is
            // returned whole. Spaces and punctuation are skipped, e.g. "  (bob)" gives "B".
            for (int i = 0; i < name.length(); ) {
                final int codePoint = name.codePointAt(i);
                if (Character.isLetterOrDigit(codePoint)) {
                    return new String(Character.toChars(codePoint)).toUpperCase(Locale.getDefault());
                }
                i += Character.charCount(codePoint);
            }
        }
        return "#";
    }

    /**
     * @return the circle colour for the name in the given style.
     */
    public static int colorOf(String name, Style style) {
        // Null, empty or blank names get gray even with WithColor, so an unnamed contact never
        // takes a palette colour.
        if (style != Style.WithColor || name == null || name.trim().isEmpty()) {
            return PLAIN_COLOR;
        }
        // Locale.ROOT keeps the key, and so the colour, independent of the device locale. Trimming
        // and lower-casing let " Ann" and "ann" share a colour.
        final String key = name.trim().toLowerCase(Locale.ROOT);
        // floorMod keeps the index within 0 to 11 when hashCode is negative, where % would give a
        // negative index.
        return PALETTE[Math.floorMod(key.hashCode(), PALETTE.length)];
    }

    /**
     * Draws the avatar of the name.
     *
     * @param size width and height in pixels.
     */
    public static Bitmap createBitmap(String name, int size, Style style) {
        // A size of 0 or less still produces a 1x1 bitmap, because Bitmap.createBitmap rejects
        // non-positive dimensions.
        final int extent = Math.max(1, size);
        final Bitmap bitmap = Bitmap.createBitmap(extent, extent, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(colorOf(name, style));
        final float radius = extent / 2f;
        canvas.drawCircle(radius, radius, radius, circlePaint);

        final String initial = initialOf(name);
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // The text is half the side. For size 96 it is 48 pixels, centred horizontally at x 48 by
        // Align.CENTER.
        textPaint.setTextSize(extent * 0.5f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        final Rect bounds = new Rect();
        textPaint.getTextBounds(initial, 0, initial.length(), bounds);
        // The glyph's bounds are relative to the baseline: this puts their middle on the centre.
        canvas.drawText(initial, radius, radius + bounds.height() / 2f - bounds.bottom, textPaint);
        return bitmap;
    }
}
