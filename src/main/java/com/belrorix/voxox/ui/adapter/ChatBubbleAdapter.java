/*
 * Shows each chat bubble of a ChatBubbleList as a row with a color swatch, a name and a checkmark
 * when it is selected. getView reuses a recycled row when it gets one. Otherwise it inflates a new
 * row and stores a holder in the row's tag. It then binds the item's name, background and selected
 * flag into the holder's views. refresh only redraws the list, so changes made to the bubble
 * objects appear once it is called.
 */
package com.belrorix.voxox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.voxox.internal.datatypes.ChatBubbleList;
import com.belrorix.voxox.internal.datatypes.ChatBubbleList.ChatBubble;
import com.voxox.voxdirect.R;

/**
 * Adapter for the chat bubble list. This provides the view layout for chat bubble rows in the chat bubble
 * list.
 */

public class ChatBubbleAdapter extends ArrayAdapter<ChatBubble> {

    /**
     * Stored as the row's tag, so reused rows skip the findViewById lookups.
     */
    private class ChatBubbleViewHolder {
        private TextView colorView;
        private TextView nameText;
        private ImageView checkIcon;
    }

    Context context;
    LayoutInflater inflater;

    public ChatBubbleAdapter(Context context, int resource, ChatBubbleList chatBubbleList) {
        super(context, resource, chatBubbleList);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createItemView() {

        final ChatBubbleViewHolder viewHolder = new ChatBubbleViewHolder();
        // The row is inflated with no parent, so the root layout params from the XML are not
        // applied.
        View view = this.inflater.inflate(R.layout.chat_bubble_item, null);

        // Set up UI views.
        viewHolder.colorView = view.findViewById(R.id.chatBubbleColor);
        viewHolder.nameText = view.findViewById(R.id.chatBubbleName);
        viewHolder.checkIcon = view.findViewById(R.id.chatBubbleCheck);

        view.setTag(viewHolder);

        return view;
    }

    private void bindItemView(ChatBubbleViewHolder holder, ChatBubble item, int position) {

        holder.nameText.setText(item.name);
        holder.colorView.setBackground(item.background);

        if (item.selected) {
            holder.checkIcon.setImageResource(R.drawable.checkmark);
        } else {
            // The transparent image clears a checkmark that a recycled row may still show from an
            // earlier, selected item.
            holder.checkIcon.setImageResource(android.R.color.transparent);
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }


    // Renders the row view for the chat bubble item.
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatBubble item = getItem(position);

        if (convertView == null) {
            convertView = createItemView();
        }

        // Every row passed in as convertView was made by createItemView, so its tag is always a
        // ChatBubbleViewHolder.
        final ChatBubbleViewHolder viewHolder = (ChatBubbleViewHolder) convertView.getTag();
        bindItemView(viewHolder, item, position);

        return convertView;
    }

    /**
     * All rows share one view type, so any recycled row can be bound at any position.
     */
    @Override
    public int getItemViewType(int position) {

        return 0;
    }


}
