/*
 * Builds the fixed rows once per view in onCreateView and rebuilds the reach-me rows from the
 * database on every onResume, so edits made on other screens show on return. The items list is the
 * same object given to SettingsAdapter: rows change by mutating it in place and calling
 * notifyDataSetChanged. fixedRowCount marks where the fixed rows end, and reachMeNumbers lines up
 * one-to-one with the rows after it, which onItemClick relies on when it passes a number's
 * priority. onCreateView must run before onResume, because settingsAdapter is created there.
 */
package com.belrorix.voxox.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.ui.adapter.ChatBubbleAdapter;
import com.belrorix.voxox.ui.adapter.SettingsAdapter;
import com.belrorix.voxox.ui.capabilities.BaseItem;
import com.belrorix.voxox.ui.capabilities.DefaultItemCapabilities;
import com.belrorix.voxox.ui.capabilities.ItemCapabilities;
import com.belrorix.voxox.ui.capabilities.SectionItem;
import com.belrorix.voxox.ui.preferences.call.AddReachMeNumberActivity;
import com.belrorix.voxox.ui.preferences.call.SmsSenderIdActivity;
import com.voxox.voxdirect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen: a section title, the outgoing and incoming chat bubble rows (SettingsAdapter
 * draws their previews at positions 1 and 2), the account rows and a row per stored reach-me number.
 * A bubble row opens a chooser of the styles; an account row opens the screen whose class name is
 * the row's id, and a reach-me number's row opens that screen to edit the number.
 */
public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Never replaced, only mutated, because the adapter holds this very list.
     */
    private final ArrayList<ItemCapabilities> items = new ArrayList<>();
    private SettingsAdapter settingsAdapter;
    /**
     * Six with the rows built in onCreateView: the section title plus five rows. The dynamic row
     * for reachMeNumbers[i] sits at position fixedRowCount + i.
     */
    private int fixedRowCount;
    /**
     * Replaced on each resume together with the dynamic rows, so both stay the same length and
     * order.
     */
    private List<FindMeNumber> reachMeNumbers = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fragment instance can outlive its view, so a second onCreateView would otherwise
        // append a second set of fixed rows.
        items.clear();
        items.add(new SectionItem(getString(R.string.settings_section_title)));
        // The bubble rows get a null screen, so their id is null. They are handled by position in
        // onItemClick, not by an id.
        items.add(row(R.string.settings_outgoing_bubble, R.string.settings_outgoing_bubble_details, null));
        items.add(row(R.string.settings_incoming_bubble, R.string.settings_incoming_bubble_details, null));
        items.add(row(R.string.title_change_password, R.string.settings_change_password_details,
                ChangePasswordActivity.class));
        items.add(row(R.string.pref_sms_id, R.string.settings_sms_id_details, SmsSenderIdActivity.class));
        items.add(row(R.string.settings_reach_me_title, R.string.settings_reach_me_details,
                AddReachMeNumberActivity.class));
        fixedRowCount = items.size();

        settingsAdapter = new SettingsAdapter(requireActivity(), items);
        ListView listView = new ListView(inflater.getContext());
        listView.setAdapter(settingsAdapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /** Below the fixed rows, one row per stored reach-me number, in priority order, as stored now. */
    @Override
    public void onResume()
    {
        super.onResume();
        // Clearing the subList view removes the old dynamic rows from items itself, so repeated
        // resumes never duplicate them.
        items.subList(fixedRowCount, items.size()).clear();
        reachMeNumbers = DatabaseManager.INSTANCE.getFindMeNumbers();
        for (FindMeNumber number : reachMeNumbers)
        {
            // Its id is the same screen as the fixed reach-me row. onItemClick tells editing from
            // adding by the row's position.
            DefaultItemCapabilities item = new DefaultItemCapabilities(number.getLabel(), AddReachMeNumberActivity.class.getName());
            item.details = number.getNumber();
            items.add(item);
        }
        settingsAdapter.notifyDataSetChanged();
    }

    private DefaultItemCapabilities row(int title, int details, Class<?> screen)
    {
        DefaultItemCapabilities item = new DefaultItemCapabilities(getString(title), screen == null ? null : screen.getName());
        item.details = getString(details);
        return item;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions 1 and 2 are hard-wired to the bubble rows, following the order in
        // onCreateView. Reordering the fixed rows means updating this test and the adapter's
        // previews.
        if (position == 1 || position == 2)
        {
            showBubbleChooser(position == 1 ? ChatBubbleList.OUTGOING : ChatBubbleList.INCOMING);
            return;
        }
        ItemCapabilities item = items.get(position);
        // Section titles and rows with no screen do nothing. The cast assumes every non-title row
        // is a BaseItem.
        if (!item.isSectionTitle() && ((BaseItem) item).id != null)
        {
            Intent intent = new Intent().setClassName(requireContext(), ((BaseItem) item).id);
            // Example: with fixedRowCount 6, a tap at position 7 edits reachMeNumbers[1]. The
            // fixed reach-me row at position 5 opens the screen with no extras.
            if (position >= fixedRowCount)
            {
                // A stored reach-me number's row opens the edit screen for that number.
                intent.putExtra("addOrEdit", false).putExtra("priorityToEdit", reachMeNumbers.get(position - fixedRowCount).getPriority());
            }
            startActivity(intent);
        }
    }

    /**
     * Lists the styles of one direction with the chosen one checked. A tap stores the style, moves the
     * check and redraws the settings rows, whose previews read the stored choice back.
     */
    private void showBubbleChooser(int direction)
    {
        Context context = requireContext();
        final ChatBubbleList bubbles = new ChatBubbleList(context, direction);
        final ChatBubbleAdapter chooserAdapter = new ChatBubbleAdapter(context, R.layout.chat_bubble_item, bubbles);
        ListView chooser = new ListView(context);
        chooser.setId(android.R.id.list);
        chooser.setAdapter(chooserAdapter);
        // Each tap stores the choice at once, so the dialog's button has nothing left to save.
        chooser.setOnItemClickListener((p, v, which, rowId) -> {
            bubbles.select(which);
            chooserAdapter.refresh();
            settingsAdapter.notifyDataSetChanged();
        });
        // The positive button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(direction == ChatBubbleList.OUTGOING
                        ? R.string.settings_outgoing_bubble : R.string.settings_incoming_bubble)
                .setView(chooser)
                .setPositiveButton(R.string.settings_bubble_done, null)
                .show();
    }
}
