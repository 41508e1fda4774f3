/*
 * Builds the rows of a settings list from ItemCapabilities entries. Section titles get a
 * title-only row, and other entries get a row with a title and details. The rows at positions 1
 * and 2 also show an arrow and a preview of the selected outgoing or incoming chat bubble. This
 * ties the order of the items list to those two settings. Each getView call inflates a fresh row
 * of the needed layout instead of reusing the recycled one, except for null entries.
 */
package com.belrorix.voxox.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.ui.capabilities.BaseItem;
import com.belrorix.voxox.ui.capabilities.ItemCapabilities;
import com.belrorix.voxox.ui.capabilities.SectionItem;
import com.voxox.voxdirect.R;

import java.util.ArrayList;

public class SettingsAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private final ArrayList<ItemCapabilities> items;
    /**
     * Both bubble lists are created once in the constructor. Their selection is re-read each time
     * row 1 or row 2 is bound.
     */
    private ChatBubbleList incomingBubbles;
    private ChatBubbleList outgoingBubbles;

    public SettingsAdapter(Activity activity, ArrayList<ItemCapabilities> items) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        outgoingBubbles = new ChatBubbleList(activity, ChatBubbleList.OUTGOING);
        incomingBubbles = new ChatBubbleList(activity, ChatBubbleList.INCOMING);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemCapabilities listItem = items.get(position);
        if (null == listItem) {
            // A null entry returns whatever view was passed in, which may itself be null.
            return convertView;
        }
        // Section titles must be SectionItem. All other items must be BaseItem, or the cast fails.
        if (listItem.isSectionTitle()) {
            final SectionItem secItem = (SectionItem) listItem;
            convertView = inflater.inflate(R.layout.settings_section_list_item, null);
            // Section rows get no click or long-click handlers and are not long-clickable.
            convertView.setOnClickListener(null);
            convertView.setOnLongClickListener(null);
            convertView.setLongClickable(false);
            final TextView sectionView = convertView.findViewById(R.id.settings_section_listitem_tv);
            sectionView.setText(secItem.getTitle());
        } else {
            // Every entry that is not a section title is cast to BaseItem, so only BaseItem or its
            // subclasses may appear in those places.
            final BaseItem settingItem = (BaseItem) listItem;
            convertView = inflater.inflate(R.layout.chat_bubble_settings_list_item, null);
            final TextView mainTv = convertView.findViewById(R.id.SettingsListItem_title_label);
            mainTv.setText(settingItem.title);
            final TextView subTv = convertView.findViewById(R.id.SettingsListItem_details_label);
            subTv.setText(settingItem.details);
            ImageView rightArrow = convertView.findViewById(R.id.SettingsListItem_right_arrow_image);
            ImageView chatbox = convertView.findViewById(R.id.SettingsListItem_chat_bubble_image);

            // Positions are fixed: 1 is the outgoing bubble setting and 2 the incoming one. Other
            // rows hide both the preview and the arrow.
            if (position == 1 || position == 2) {
                chatbox.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);

                // The arrow is tinted with a fixed gray each time these rows are bound.
                rightArrow.setColorFilter(Color.parseColor("#B5B5B5"));

            } else {
                chatbox.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);

            }

            if (position == 1) {
                // The selection is refreshed before its drawable is read, so a bubble chosen
                // elsewhere appears the next time the list redraws.
                outgoingBubbles.refreshSelection();
                chatbox.setBackground(outgoingBubbles.getSelectedBubbleDrawable());
            } else if (position == 2) {
                incomingBubbles.refreshSelection();
                chatbox.setBackground(incomingBubbles.getSelectedBubbleDrawable());

            }


        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public void onClick(View v) {

    }
}
