/*
 * Tests the settings list in MainActivity's settings tab. It covers the fixed rows, the
 * chat-bubble previews for outgoing and incoming messages, and the chooser dialogs that change
 * them. It also covers the rows that open account screens, including one extra row per stored
 * reach-me number. ChatBubbleList is used both to seed choices before the screen opens and to read
 * back what the screen stored, so test and UI meet through the same stored preferences. List rows
 * only exist after layout, so every change is followed by idling the looper and laying the list
 * out again before rows are read by position.
 */
package com.belrorix.voxox.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.TestSupport;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.MainActivity;
import com.belrorix.voxox.ui.preferences.call.AddReachMeNumberActivity;
import com.belrorix.voxox.ui.preferences.call.SmsSenderIdActivity;
import com.voxox.voxdirect.R;

import common.core.app.backend.AccountService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Style positions in ChatBubbleList; blue is the outgoing default and gray the incoming
     * default, as the defaults test checks.
     */
    private static final int BLUE = 0, GREEN = 1, ORANGE = 2, GRAY = 4;

    private Context context;
    /**
     * Kept so the reach-me test can pause and resume the main screen around the edit screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        context = TestSupport.reset();
    }

    /** Starts the main screen, taps its settings button and returns the settings list. */
    private ListView openSettings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Tapping the settings tab swaps the settings list into main_container, whose first child
        // is then taken as that list.
        activity.findViewById(R.id.main_tab_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) ((android.view.ViewGroup) activity.findViewById(R.id.main_container)).getChildAt(0);
        // Laid out so that getChildAt returns real row views at each position.
        layout(list);
        return list;
    }

    private static void layout(ListView list) {
        // Posted adapter updates land first; TestSupport.layout then lays the list out so its row
        // views exist.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.layout(list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ImageView preview(ListView list, int position) {
        return list.getChildAt(position).findViewById(R.id.SettingsListItem_chat_bubble_image);
    }

    /** The colour of a bubble style's drawable, as the resources define it. */
    private int styleColor(int style) {
        // Reads the expected colour from a fresh outgoing ChatBubbleList, so assertions compare
        // against the resources rather than fixed colour values; incoming previews are compared
        // with the same colours.
        return colorOf(new ChatBubbleList(context, ChatBubbleList.OUTGOING).get(style).background);
    }

    private static int colorOf(Drawable drawable) {
        // Assumes the background is a GradientDrawable and takes the default colour of its colour
        // state list.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private static boolean checked(View row) {
        Drawable check = ((ImageView) row.findViewById(R.id.chatBubbleCheck)).getDrawable();
        // A row counts as checked when its check image was created from the checkmark drawable
        // resource.
        return shadowOf(check).getCreatedFromResId() == R.drawable.checkmark;
    }

    private ListView openChooser(ListView settings, int row) {
        // Tapping a bubble row opens a dialog, whose list is laid out so its rows can be read by
        // style position.
        settings.performItemClick(settings.getChildAt(row), row, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView chooser = dialog.findViewById(android.R.id.list);
        layout(chooser);
        return chooser;
    }

    private void choose(ListView chooser, int style) {
        chooser.performItemClick(chooser.getChildAt(style), style, 0);
        layout(chooser);
    }

    @Test
    public void settingsListShowsTheRowsAndTheChosenBubblesAndOpensEachAccountScreen() {
        // Seeds stored choices before the screen exists, so the previews can only come from
        // storage.
        new ChatBubbleList(context, ChatBubbleList.OUTGOING).select(ORANGE);
        new ChatBubbleList(context, ChatBubbleList.INCOMING).select(GREEN);

        ListView list = openSettings();

        // Section title, two bubble rows, change password, SMS sender id and reach-me; no reach-me
        // numbers are stored here, so there are exactly six rows.
        assertEquals(6, list.getChildCount());
        assertEquals(context.getString(R.string.settings_section_title),
                text(list.getChildAt(0), R.id.settings_section_listitem_tv));
        assertEquals(context.getString(R.string.settings_outgoing_bubble), text(list.getChildAt(1), R.id.SettingsListItem_title_label));
        assertEquals(context.getString(R.string.settings_incoming_bubble), text(list.getChildAt(2), R.id.SettingsListItem_title_label));
        assertEquals(context.getString(R.string.title_change_password), text(list.getChildAt(3), R.id.SettingsListItem_title_label));
        assertEquals(context.getString(R.string.pref_sms_id), text(list.getChildAt(4), R.id.SettingsListItem_title_label));
        assertEquals(context.getString(R.string.settings_reach_me_title), text(list.getChildAt(5), R.id.SettingsListItem_title_label));

        assertEquals(styleColor(ORANGE), colorOf(preview(list, 1).getBackground()));
        assertEquals(styleColor(GREEN), colorOf(preview(list, 2).getBackground()));
        // Only the two bubble rows show a preview image; the account rows hide it.
        for (int row = 3; row <= 5; row++) {
            assertEquals(View.GONE, preview(list, row).getVisibility());
        }

        Class<?>[] screens = {ChangePasswordActivity.class, SmsSenderIdActivity.class, AddReachMeNumberActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows three to five open their screens in order; getNextStartedActivity consumes each
            // intent, so each check sees only the newest one.
            list.performItemClick(list.getChildAt(3 + i), 3 + i, 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // The section title opens nothing.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoredReachMeNumberRowOpensItsEditScreenAndShowsTheSavedChange() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Two stored reach-me numbers add two rows after the six fixed ones, each showing its
        // label and its number.
        AccountService.getInstance().addAccount("bob", "secret123", "sip", true)
                .addReachMeNumber("+14155550111", "Office")
                .addReachMeNumber("+14155550122", "Home");
        assertTrue(TestSupport.signIn("bob", "secret123"));
        ListView list = openSettings();
        assertEquals(8, list.getChildCount());
        assertEquals("Office", text(list.getChildAt(6), R.id.SettingsListItem_title_label));
        assertEquals("+14155550122", text(list.getChildAt(7), R.id.SettingsListItem_details_label));

        list.performItemClick(list.getChildAt(7), 7, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Pausing the main screen while the edit screen is up lets the later resume reload the
        // list, as returning from the edit screen would.
        controller.pause();
        // The edit screen is built from the intent the row started, so it receives that row's
        // extras.
        AddReachMeNumberActivity edit = Robolectric.buildActivity(AddReachMeNumberActivity.class, next).setup().get();
        EditText number = edit.findViewById(R.id.reach_add_new_number_et);
        // The field shows the stored number without its +1 prefix.
        assertEquals("4155550122", number.getText().toString());
        assertEquals("Home", ((EditText) edit.findViewById(R.id.reach_me_add_label)).getText().toString());
        number.setText("4155550133");
        edit.findViewById(R.id.reach_me_add_new_number_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.isFinishing());

        // After resume the same row shows the saved number, while its label stays Home.
        controller.resume();
        layout(list);
        assertEquals("Home", text(list.getChildAt(7), R.id.SettingsListItem_title_label));
        assertEquals("+14155550133", text(list.getChildAt(7), R.id.SettingsListItem_details_label));
    }

    @Test
    public void bubblesWithoutAValidStoredChoiceShowTheDefaults() {
        // Nothing stored for outgoing; a stale position past the styles for incoming.
        context.getSharedPreferences("ChatBubblePrefs", Context.MODE_PRIVATE).edit()
                .putInt("incoming_bubble", 99).commit();

        ListView list = openSettings();

        // With no valid stored choice, outgoing shows blue and incoming shows gray.
        assertEquals(styleColor(BLUE), colorOf(preview(list, 1).getBackground()));
        assertEquals(styleColor(GRAY), colorOf(preview(list, 2).getBackground()));
    }

    @Test
    public void eachChooserChecksAndStoresOnlyItsOwnBubbleAndUpdatesItsPreview() {
        ListView settings = openSettings();
        ListView outgoing = openChooser(settings, 1);
        // Nothing is stored yet, so the outgoing default is the checked row.
        assertTrue(checked(outgoing.getChildAt(BLUE)));

        choose(outgoing, ORANGE);

        // The pick is stored at once: a new list read from storage marks orange as selected.
        assertTrue(new ChatBubbleList(context, ChatBubbleList.OUTGOING).get(ORANGE).selected);
        assertTrue(checked(outgoing.getChildAt(ORANGE)));
        assertFalse(checked(outgoing.getChildAt(BLUE)));
        layout(settings);
        assertEquals(styleColor(ORANGE), colorOf(preview(settings, 1).getBackground()));
        // The incoming preview and stored choice stay gray, so one chooser never writes the
        // other's setting.
        assertEquals(styleColor(GRAY), colorOf(preview(settings, 2).getBackground()));
        assertTrue(new ChatBubbleList(context, ChatBubbleList.INCOMING).get(GRAY).selected);
        // Dismissed so the next openChooser finds the new dialog as the latest one.
        ShadowDialog.getLatestDialog().dismiss();

        // The incoming chooser checks the incoming choice, not the outgoing one just made.
        ListView incoming = openChooser(settings, 2);
        assertTrue(checked(incoming.getChildAt(GRAY)));
        assertFalse(checked(incoming.getChildAt(ORANGE)));
        choose(incoming, BLUE);

        layout(settings);
        assertEquals(styleColor(ORANGE), colorOf(preview(settings, 1).getBackground()));
        assertEquals(styleColor(BLUE), colorOf(preview(settings, 2).getBackground()));

        // Reopened, the outgoing chooser checks the stored choice; a recycled row drops its old check.
        ListView reopened = openChooser(settings, 1);
        assertTrue(checked(reopened.getChildAt(ORANGE)));
        View recycled = reopened.getChildAt(ORANGE);
        // Binding blue into the row view that showed orange must clear its checkmark, because the
        // adapter reuses the passed view.
        reopened.getAdapter().getView(BLUE, recycled, reopened);
        assertFalse(checked(recycled));
    }
}
