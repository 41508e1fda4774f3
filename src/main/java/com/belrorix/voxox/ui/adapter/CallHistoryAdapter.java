/*
 * Shows call records in a RecyclerView: each row shows a title, subtitle, type icon and timestamp,
 * and a dot appears for new voicemails or recorded calls. Missed calls get a red title, and the
 * part of the title that matches the current search query is highlighted. The adapter keeps its
 * own list of records. updateRecords replaces that list and the query together, then redraws every
 * row. Taps reach the view holder, which finds the record at its adapter position and sends either
 * a place-call or a show-dialog action to the listener.
 */
package com.belrorix.voxox.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import lib.core.app.util.TimeFormatter;

import com.belrorix.voxox.internal.datatypes.CallRecord;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.internal.datatypes.VoicemailOrRecordedCall;
import com.voxox.voxdirect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallHistoryAdapter extends RecyclerView.Adapter<CallHistoryAdapter.CallViewHolder> {

    /**
     * One span instance is built from the highlight style in the constructor and reused for every
     * highlighted title.
     */
    private final TextAppearanceSpan highlightSpan;
    /**
     * The constructor and updateRecords copy the caller's entries into this list, so later changes
     * to the caller's list are not shown until updateRecords is called again.
     */
    private final List<CallRecord> callRecords = new ArrayList<CallRecord>();
    private final LayoutInflater inflater;
    private final OnCallActionListener listener;
    private final int redColor;
    private final int grayColor;
    /**
     * May be null or empty, in which case indexOfQuery returns -1 and titles are shown without
     * highlighting.
     */
    private String searchQuery;

    public CallHistoryAdapter(final Context context, final List<CallRecord> records, final OnCallActionListener listener, final String searchQuery) {

        this.inflater = LayoutInflater.from(context);
        this.callRecords.addAll(records);
        this.listener = listener;
        this.searchQuery = searchQuery;
        // Both colors are resolved once here so that binding a row does not look them up again.
        this.redColor = ContextCompat.getColor(context, R.color.red);
        this.grayColor = ContextCompat.getColor(context, R.color.mediumGray);

        highlightSpan = new TextAppearanceSpan(context, R.style.searchTextHiglight);
    }

    private int getTextColor(CallRecord record) {
        return record.isMissed() ? this.redColor : this.grayColor;
    }

    /**
     * Finds the query in the title without regard to case, lowercasing both with the default
     * locale, and returns the first match or -1. Example: title "John Smith" and query "SMI" give
     * "john smith".indexOf("smi") = 5.
     */
    private int indexOfQuery(final String title) {

        if (!TextUtils.isEmpty(searchQuery)) {
            String titleLower = title.toLowerCase(Locale.getDefault());
            String searchQueryLower = searchQuery.toLowerCase(Locale.getDefault());
            return titleLower.indexOf(searchQueryLower);
        }
        return -1;
    }

    private boolean isNewVoicemail(final CallRecord record) {

        // The cast is reached only when the record is a voicemail or a recorded call, because &&
        // stops early. Records of those kinds must therefore be VoicemailOrRecordedCall instances.
        return (((record.isVoicemail()) || (record.isRecordedCall()))
            && (Message.MessageStatus.NEW == ((VoicemailOrRecordedCall) record).getStatus()));
    }

    public boolean isEmpty() {

        return this.callRecords.isEmpty();
    }

    @Override
    public void onBindViewHolder(CallViewHolder viewHolder, final int position) {

        final Context context = viewHolder.itemView.getContext();
        final CallRecord record = this.callRecords.get(position);
        final String subTitle = record.getSubtitle(context);
        final int typeDrawable = record.getTypeIconResource();
        final String title = record.getTitle();

        // A return of -1 means there is no query or no match, so the plain title is set. This also
        // replaces any span left on a recycled row.
        int titleStart = indexOfQuery(title);
        if (titleStart == -1) {
            viewHolder.titleText.setText(title);
        } else {
            SpannableString titleSpannable = new SpannableString(title);
            // The span ends at start plus query length. In the example above, 5 + 3 = 8 highlights
            // "Smi".
            int end = titleStart + this.searchQuery.length();
            titleSpannable.setSpan(this.highlightSpan, titleStart, end, 0);
            viewHolder.titleText.setText(titleSpannable);
        }

        viewHolder.subText.setText(subTitle);
        // A positive value is taken as a drawable resource id. A value of zero or less hides the
        // icon, and GONE also gives up its space.
        if (typeDrawable > 0) {
            viewHolder.typeIcon.setVisibility(View.VISIBLE);
            viewHolder.typeIcon.setImageResource(typeDrawable);
        } else {
            viewHolder.typeIcon.setVisibility(View.GONE);
        }

        viewHolder.dateTimeText.setText(TimeFormatter.formatTimestamp(record.getTimestamp()));
        viewHolder.dateTimeText.setTag(record);
        // The color is set on every bind, so a recycled row that last showed a missed call does
        // not keep the red title.
        viewHolder.titleText.setTextColor(getTextColor(record));

        if (isNewVoicemail(record)) {
            viewHolder.missedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the indicator's space, so titles stay aligned whether or not the dot
            // is shown.
            viewHolder.missedIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public CallViewHolder onCreateViewHolder(final ViewGroup parent,
                                             final int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row gets its layout params.
        final View v = this.inflater.inflate(R.layout.item_calls_history, parent, false);

        return new CallViewHolder(v);
    }

    /**
     * The list and the query change together, and notifyDataSetChanged rebinds every visible row
     * so the highlights follow the new query.
     */
    public void updateRecords(final List<CallRecord> filteredRecords, final String query) {

        this.callRecords.clear();
        this.callRecords.addAll(filteredRecords);
        this.searchQuery = query;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return this.callRecords.size();
    }

    /**
     * Custom ViewHolder class. Caches all view lookups of one call history row.
     */
    final class CallViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {

        private final View missedIcon;
        private final LinearLayout infoLayout;
        private final TextView titleText;
        private final TextView subText;
        private final ImageView typeIcon;
        private final TextView dateTimeText;
        private final ImageView placeCallButton;

        CallViewHolder(final View v) {

            super(v);

            missedIcon = v.findViewById(R.id.CallsHistory_missed);

            infoLayout = v.findViewById(R.id.CallsHistory_info_layout);
            // The info area and the place-call button both send clicks to onClick, which tells
            // them apart by view id.
            infoLayout.setOnClickListener(this);

            titleText = v.findViewById(R.id.CallsHistory_text);
            subText = v.findViewById(R.id.CallsHistory_sub_text);
            typeIcon = v.findViewById(R.id.CallsHistory_type);
            dateTimeText = v.findViewById(R.id.CallsHistory_datetime);

            placeCallButton = v.findViewById(R.id.CallsHistory_place_call_icon);
            placeCallButton.setOnClickListener(this);
            // The touch listener swaps the button image while it is pressed. Because it consumes
            // every event, the click is fired from onTouch with performClick.
            placeCallButton.setOnTouchListener(this);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onClick(final View view) {

            if (null != listener) {
                final int position = getAdapterPosition();
                final CallRecord record = callRecords.get(position);
                int id = view.getId();

                // The two id checks are separate ifs, so a view whose id matched both would fire
                // both actions.
                if (placeCallButton.getId() == id) {
                    listener.onCallAction(record, CallAction.PLACE_CALL);
                }

                if (infoLayout.getId() == id) {
                    listener.onCallAction(record, CallAction.DISPLAY_DIALOG);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {

            // DOWN shows the selected image. UP restores the normal image and fires the click.
            // CANCEL restores the image without a click. Returning true consumes every event, so
            // the click happens only through the performClick call.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                placeCallButton.setImageResource(R.drawable.item_calls_history_place_call_selected);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                placeCallButton.setImageResource(R.drawable.item_calls_history_place_call);
                view.performClick();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                placeCallButton.setImageResource(R.drawable.item_calls_history_place_call);
            }
            return true;
        }
    }

    /**
     * The action passed to the OnCallActionListener callback.
     */
    public enum CallAction {
        PLACE_CALL, DISPLAY_DIALOG
    }

    /**
     * Callback used by the adapter when the user perform some action on some item in
     * the RecyclerView.
     */
    public interface OnCallActionListener {

        /**
         * Called from the holder's onClick with the record at the tapped row's adapter position.
         */
        void onCallAction(CallRecord record, CallAction actionType);
    }
}
