/*
 * Builds the bubble styles by pairing the name array and the drawable array entry by entry, then
 * marks exactly one of them as selected. The choice lives only in SharedPreferences:
 * getSelectedPosition reads it again on every call, select writes it, and refreshSelection copies
 * it onto the items' selected flags. Because of this, every list for the same direction reads the
 * same stored choice, but an existing list's flags only change when refreshSelection runs.
 * getSelectedBubbleDrawable returns a fresh mutable copy of the chosen drawable instead of the one
 * held by the list.
 */
package com.belrorix.voxox.internal.datatypes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.voxox.voxdirect.R;

import java.util.ArrayList;

/**
 * The chat bubble styles of one direction (0 outgoing, 1 incoming), read from the resources
 * R.array.chat_bubble_names and R.array.chat_bubble_drawables. The chosen style is kept by its
 * position in the preferences file "ChatBubblePrefs", one key per direction; until one is chosen the
 * direction's default (R.integer.chat_bubble_default_outgoing / _incoming) is used.
 */
public class ChatBubbleList extends ArrayList<ChatBubbleList.ChatBubble> {

    /**
     * The constructor treats any direction other than INCOMING as outgoing, so a value such as 2
     * reads and writes the outgoing key.
     */
    public static final int OUTGOING = 0;
    public static final int INCOMING = 1;

    private static final String PREFS_NAME = "ChatBubblePrefs";
    private static final String OUTGOING_KEY = "outgoing_bubble";
    private static final String INCOMING_KEY = "incoming_bubble";

    private final Context context;
    private final String key;
    private final int defaultPosition;

    /**
     * @param context   any context; the application context is kept.
     * @param direction 0 for the outgoing styles, 1 for the incoming ones.
     */
    public ChatBubbleList(final Context context, final int direction) {
        // The application context is kept when there is one, so the list never holds a
        // shorter-lived context such as an activity; the given context is the fallback.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final Resources res = this.context.getResources();
        this.key = direction == INCOMING ? INCOMING_KEY : OUTGOING_KEY;
        this.defaultPosition = res.getInteger(direction == INCOMING
                ? R.integer.chat_bubble_default_incoming : R.integer.chat_bubble_default_outgoing);

        final String[] names = res.getStringArray(R.array.chat_bubble_names);
        final TypedArray drawables = res.obtainTypedArray(R.array.chat_bubble_drawables);
        try {
            // A length mismatch between the two arrays never indexes past the shorter one. For
            // example, 5 names and 4 drawables give 4 styles, and the fifth name is dropped.
            final int count = Math.min(names.length, drawables.length());
            for (int i = 0; i < count; i++) {
                // An entry that is not a resource reference gives 0 here, and that style gets a
                // null background.
                final int drawableId = drawables.getResourceId(i, 0);
                final Drawable background = drawableId != 0 ? ContextCompat.getDrawable(this.context, drawableId) : null;
                add(new ChatBubble(names[i], background));
            }
        } finally {
            // Recycling in finally returns the TypedArray even when loading a drawable throws.
            drawables.recycle();
        }

        // The selected flags are marked before anyone uses the list, which runs the first
        // preferences read.
        refreshSelection();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** @return the stored position of the chosen style, or the default when none or out of range. */
    private int getSelectedPosition() {
        final int position = getPreferences().getInt(key, defaultPosition);
        // Example with 4 styles: stored 2 gives 2; stored 7 falls back to the default; if the
        // default is out of range too, the result is 0. On an empty list this returns 0 even
        // though there is no item 0.
        if (position >= 0 && position < size()) {
            return position;
        }
        return (defaultPosition >= 0 && defaultPosition < size()) ? defaultPosition : 0;
    }

    /** Marks the stored choice as the only selected style. */
    public void refreshSelection() {
        final int selected = getSelectedPosition();
        // After this loop exactly one item is selected, or none when the list is empty.
        for (int i = 0; i < size(); i++) {
            get(i).selected = (i == selected);
        }
    }

    /** Stores the style at the given position as this direction's choice and marks it. */
    public void select(final int position) {
        if (position < 0 || position >= size()) {
            throw new IndexOutOfBoundsException("No chat bubble at " + position);
        }
        // apply writes to disk later, but the in-memory preferences change at once, so the
        // refreshSelection that follows already sees the new position.
        getPreferences().edit().putInt(key, position).apply();
        refreshSelection();
    }

    /**
     * @return a new copy of the chosen style's drawable (a drawable can't be shown by two views at
     * once), or null when there are no styles.
     */
    public Drawable getSelectedBubbleDrawable() {
        if (isEmpty()) {
            return null;
        }
        final Drawable background = get(getSelectedPosition()).background;
        if (background == null) {
            return null;
        }
        final Drawable.ConstantState state = background.getConstantState();
        // mutate gives the copy its own state, so tinting or fading it leaves the list's drawable
        // alone. A drawable with no constant state is returned as is and is still shared.
        return state != null ? state.newDrawable(context.getResources()).mutate() : background;
    }

    /** One chat bubble style: its name, its drawable and whether it is the chosen one. */
    public static class ChatBubble {
        public String name;
        public Drawable background;
        public boolean selected;

        public ChatBubble(final String name, final Drawable background) {
            this.name = name;
            this.background = background;
        }
    }
}
