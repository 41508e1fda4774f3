/*
 * Backs a list of SMS sender IDs held in a SenderIdItem, one row per entry. getView shows each
 * number formatted and checks the row whose raw number equals selectedNumber. setSelectedNumber
 * moves the check and redraws every row.
 */
package com.belrorix.voxox.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lib.common.core.util.PhoneNumberHelper;

import com.belrorix.voxox.internal.datatypes.SenderIdItem;
import com.voxox.voxdirect.R;

/**
 * Rows of the SMS sender IDs: each number formatted, with a check on the selected one.
 */
public class SenderIdListAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private final SenderIdItem senderIds;
    private String selectedNumber;

    public SenderIdListAdapter(Context context, SenderIdItem senderIds, String selectedNumber)
    {
        this.inflater = LayoutInflater.from(context);
        this.senderIds = senderIds;
        this.selectedNumber = selectedNumber;
    }

    /**
     * Moves the check to the row of this number.
     */
    public void setSelectedNumber(String number)
    {
        selectedNumber = number;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null SenderIdItem shows as an empty list, so getItem and getView are not reached with
        // it.
        return senderIds == null ? 0 : senderIds.size();
    }

    @Override
    public Object getItem(int position)
    {
        return senderIds.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row index doubles as the id, so ids follow positions and change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.sender_id_list_item, parent, false);
        }
        TextView numberText = convertView.findViewById(R.id.senderId_number);
        ImageView checkIcon = convertView.findViewById(R.id.senderId_check);

        // The raw number, not the formatted one, is compared with selectedNumber below, so the
        // selection has to be held in the same unformatted form.
        String number = senderIds.get(position).getNumber();
        String formatted = PhoneNumberHelper.formatNumber(number);
        // When formatting gives an empty result, the number is shown as it stands.
        numberText.setText(TextUtils.isEmpty(formatted) ? number : formatted);

        // Recycled rows get their check set every time.
        checkIcon.setVisibility(number != null && number.equals(selectedNumber) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
