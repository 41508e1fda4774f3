/*
 * Builds the rows of a contact's detail list: section headers, phone numbers with call and message
 * costs, emails, postal addresses and birthdays. Every row uses the same layout, and
 * onBindViewHolder picks which parts to show from the item's type. A recycled row keeps any
 * visibility that an earlier binding set unless the current branch sets it again. Number rows look
 * up the call and message rates for that number in the shared rate repository and draw them
 * through bindCostViews. Taps on a row's icons come back through the view holder. For number rows
 * it maps the tapped view to a call or SMS action; for other taps it passes null.
 */
package com.belrorix.voxox.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.core.app.util.RateFormatter;

import com.belrorix.voxox.internal.AppPreferences;
import com.belrorix.voxox.internal.RateRepository;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Rate;
import com.voxox.voxdirect.R;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ContactInfoViewHolder> {

    /**
     * Filled once in the constructor. No method here changes it afterwards, so item positions stay
     * fixed for the adapter's lifetime.
     */
    private final List<ContactInfoItem> items = new ArrayList<ContactInfoItem>();
    private final LayoutInflater inflater;
    private final OnContactInfoActionListener listener;

    public ContactInfoAdapter(final Context context, final List<ContactInfoItem> contactItems,
                              final OnContactInfoActionListener listener) {

        this.inflater = LayoutInflater.from(context);
        this.items.addAll(contactItems);
        this.listener = listener;
    }

    /**
     * True when the rate parses to exactly zero and a free rate text exists. E.g. "0.00" counts as
     * free but "0.01" does not. rate must be numeric, or Float.parseFloat throws
     * NumberFormatException.
     */
    private boolean isFreeRate(final String rate, final String freeRateText) {

        return (0 == Float.parseFloat(rate)) && (!TextUtils.isEmpty(freeRateText));
    }

    /**
     * Writes the call cost into callRateText and the message cost into messageRateText. layout is
     * the message part, which is hidden entirely when messaging is free or no message rate exists.
     * Example: a message rate of null sets isImFree to true, so layout becomes GONE and
     * messageRateText is left as it was.
     */
    private void bindCostViews(final LinearLayout layout, final TextView callRateText,
                               final TextView messageRateText, final Rate callRate, final Rate messageRate) {

        String fmtMessageRate;
        String rawMessageRate;
        String fmtCallRate;
        String rawCallRate;
        boolean isImFree;
        boolean rateImSet;
        boolean rateCallSet;
        // A missing Rate or an empty rate string leaves the formatted text empty. That later marks
        // the rate as not set, and no cost text is written.
        if ((null != callRate) && (!TextUtils.isEmpty(callRate.getRate()))) {
            rawCallRate = callRate.getRate();
            fmtCallRate = RateFormatter.formatRate(callRate.getRate());
        } else {
            fmtCallRate = "";
            rawCallRate = "";
        }
        if ((null != messageRate) && (!TextUtils.isEmpty(messageRate.getRate()))) {
            rawMessageRate = messageRate.getRate();
            fmtMessageRate = RateFormatter.formatRate(messageRate.getRate());
            // The Rate's own isFree flag decides whether the message part is hidden. This is
            // separate from the zero check done by isFreeRate.
            isImFree = messageRate.isFree();
        } else {
            fmtMessageRate = "";
            rawMessageRate = "";
            // No message rate counts as free, which hides the whole message layout further down.
            isImFree = true;
        }

        final String freeRateText = AppPreferences.INSTANCE.getFreeRateText(VoxoxApp.getInstance());

        if (!TextUtils.isEmpty(fmtCallRate)) {

            callRateText.setText(VoxoxApp.getInstance().getString(R.string.contact_detail_call_cost, fmtCallRate));
            // The formatted cost is set first and replaced by the free text only when the raw rate
            // parses to zero. Example: a raw rate of "0.00" with a free text configured shows that
            // free text in place of the cost string. The raw string is parsed, not the formatted
            // one.
            if (isFreeRate(rawCallRate, freeRateText)) {
                callRateText.setText(freeRateText);
            }
            rateCallSet = true;
        } else {
            rateCallSet = false;
        }
        if (!TextUtils.isEmpty(fmtMessageRate)) {
            messageRateText.setText(VoxoxApp.getInstance().getString(R.string.contact_detail_msg_cost, fmtMessageRate));
            if (isFreeRate(rawMessageRate, freeRateText)) {
                messageRateText.setText(freeRateText);
            }
            rateImSet = true;
        } else {
            rateImSet = false;
        }
        // INVISIBLE keeps the call cost's space, so the row's layout does not shift when there is
        // no call rate.
        if (rateCallSet) {
            callRateText.setVisibility(View.VISIBLE);
        } else {
            callRateText.setVisibility(View.INVISIBLE);
        }

        // Only this branch changes layout's visibility. The caller must make layout visible before
        // each call, and the number branch does so first.
        if (isImFree) {
            layout.setVisibility(View.GONE);
        } else if (rateImSet) {
            messageRateText.setVisibility(View.VISIBLE);
        } else {
            messageRateText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(final ContactInfoViewHolder holder, final int position) {

        final Context ctx = holder.itemView.getContext();
        final ContactInfoItem item = this.items.get(position);

        // Header rows hide every other part and use the off-white background, which sets them
        // apart from the white data rows.
        if (item.isHeader()) {
            holder.headerText.setVisibility(View.VISIBLE);
            holder.headerText.setText(item.getPrimaryValue());

            holder.twoLinesLayout.setVisibility(View.GONE);
            holder.outerIconLayout.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);
            holder.oneLineText.setVisibility(View.GONE);
            holder.iconButton.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.backgroundOffWhite));

        } else if (item.isNumber()) {

            // For numbers, the outer widgets carry the call cost and the inner widgets the message
            // cost. Rates are looked up again on every bind.
            String number = item.getPrimaryValue();
            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.VISIBLE);
            holder.textView.setText(number);
            holder.subTextView.setText(item.getSecondaryValue());
            holder.outerIconLayout.setVisibility(View.VISIBLE);
            holder.innerIconLayout.setVisibility(View.VISIBLE);
            holder.outerText.setVisibility(View.VISIBLE);
            holder.oneLineText.setVisibility(View.GONE);
            holder.iconButton.setVisibility(View.GONE);

            RateRepository rateRepository = RateRepository.INSTANCE;
            final Rate userCallRate = rateRepository.getCallRate(number);
            final Rate userIMRate = rateRepository.getMessageRate(number);
            // innerIconLayout is the layout that bindCostViews may hide, outerText receives the
            // call cost and innerText the message cost. This matches onClick, where outer means
            // CALL and inner means SMS.
            bindCostViews(holder.innerIconLayout, holder.outerText, holder.innerText, userCallRate, userIMRate);
            holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));

        } else if (item.isEmail()) {

            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.GONE);
            // The two-line texts are filled but stay hidden. For emails the value is shown in
            // oneLineText instead.
            holder.textView.setText(item.getPrimaryValue());
            holder.subTextView.setText(item.getSecondaryValue());
            holder.oneLineText.setVisibility(View.VISIBLE);
            holder.oneLineText.setText(item.getPrimaryValue());
            // getDimensionPixelSize already returns pixels, so the size is passed in the pixel
            // unit to avoid scaling it a second time.
            holder.oneLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ctx.getResources().getDimensionPixelSize(R.dimen.textSizeLarge));
            holder.iconButton.setVisibility(View.VISIBLE);
            holder.iconButton.setImageResource(R.drawable.contact_email);
            holder.outerIconLayout.setVisibility(View.GONE);
            holder.outerText.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));

        } else if (item.isPostalAddress()) {

            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.GONE);
            holder.textView.setText(item.getPrimaryValue());
            holder.subTextView.setText(item.getSecondaryValue());
            holder.oneLineText.setVisibility(View.VISIBLE);
            holder.oneLineText.setText(item.getPrimaryValue());
            // Addresses use the medium text size; emails and birthdays use the large one.
            holder.oneLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ctx.getResources().getDimensionPixelSize(R.dimen.textSizeMedium));
            holder.iconButton.setVisibility(View.VISIBLE);
            holder.iconButton.setImageResource(R.drawable.contact_pin);
            holder.outerIconLayout.setVisibility(View.GONE);
            holder.outerText.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));

        } else if (item.isBirthday()) {

            holder.headerText.setVisibility(View.GONE);
            holder.twoLinesLayout.setVisibility(View.GONE);
            holder.textView.setText(item.getPrimaryValue());
            holder.subTextView.setText(item.getSecondaryValue());
            holder.oneLineText.setVisibility(View.VISIBLE);
            holder.oneLineText.setText(item.getPrimaryValue());
            holder.oneLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ctx.getResources().getDimensionPixelSize(R.dimen.textSizeLarge));
            // Birthday rows show no action icon, so they have no tappable view among those wired
            // in the holder.
            holder.iconButton.setVisibility(View.GONE);
            holder.outerIconLayout.setVisibility(View.GONE);
            holder.outerText.setVisibility(View.GONE);
            holder.innerIconLayout.setVisibility(View.GONE);
            holder.itemView.setBackgroundColor(ctx.getResources().getColor(R.color.white));
        }
    }

    @Override
    public ContactInfoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        final View v = this.inflater.inflate(R.layout.item_contact_info, parent, false);

        return new ContactInfoViewHolder(v);
    }

    @Override
    public int getItemCount() {

        return this.items.size();
    }

    /**
     * Tells apart the two actions of an item_contact_info row.
     */
    public enum ContactAction {
        CALL, SMS
    }

    /**
     * Known types of contact information that we display in the list.
     */
    public static enum ContactInfoType {
        HEADER, NUMBER, EMAIL, POSTAL_ADDRESS, BIRTHDAY
    }

    /**
     * Callback used by the adapter when the user taps an item or one of its action icons.
     */
    public static interface OnContactInfoActionListener {

        /**
         * actionType is null for any tap that is not on the call or message views of a number row.
         */
        void onItemAction(ContactInfoItem item, final ContactAction actionType);
    }

    /**
     * Custom ViewHolder class. Caches all view lookups of one contact info row.
     */
    final class ContactInfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView headerText;
        private final LinearLayout twoLinesLayout;
        private final TextView textView;
        private final TextView subTextView;
        private final LinearLayout outerIconLayout;
        private final TextView outerText;
        private final LinearLayout innerIconLayout;
        private final TextView innerText;
        private final TextView oneLineText;
        private final ImageButton iconButton;

        ContactInfoViewHolder(final View item) {

            super(item);

            headerText = item.findViewById(R.id.ContactInfo_header);
            twoLinesLayout = item.findViewById(R.id.ContactInfo_two_lines_text);
            textView = item.findViewById(R.id.ContactInfo_text);
            subTextView = item.findViewById(R.id.ContactInfo_sub_text);

            outerIconLayout = item.findViewById(R.id.ContactInfo_outer_icon_layout);
            final ImageButton outerImageButton = item.findViewById(R.id.ContactInfo_outer_icon_image);
            outerText = item.findViewById(R.id.ContactInfo_outer_text);

            innerIconLayout = item.findViewById(R.id.ContactInfo_inner_icon_layout);
            final ImageButton innerImageButton = item.findViewById(R.id.ContactInfo_inner_icon_image);
            innerText = item.findViewById(R.id.ContactInfo_inner_text);

            oneLineText = item.findViewById(R.id.ContactInfo_one_line_text);
            iconButton = item.findViewById(R.id.ContactInfo_icon_image);

            // All five clickable views share this holder's onClick, which tells them apart by view
            // id.
            outerImageButton.setOnClickListener(this);
            outerIconLayout.setOnClickListener(this);
            innerIconLayout.setOnClickListener(this);
            innerImageButton.setOnClickListener(this);
            iconButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {

            if (null != listener) {
                final int position = getAdapterPosition();
                final ContactInfoItem item = items.get(position);
                final int id = view.getId();
                ContactAction action = null;
                // Only NUMBER rows map taps to actions: either outer view gives CALL and either
                // inner view gives SMS. Any other tap, such as the icon button on an email or
                // address row, still notifies the listener but with a null action.
                if (item.type == ContactInfoType.NUMBER) {
                    if ((R.id.ContactInfo_outer_icon_layout == id) ||
                        (R.id.ContactInfo_outer_icon_image == id)) {
                        action = ContactAction.CALL;
                    } else if ((R.id.ContactInfo_inner_icon_layout == id) ||
                        (R.id.ContactInfo_inner_icon_image == id)) {
                        action = ContactAction.SMS;
                    }
                }
                listener.onItemAction(item, action);
            }
        }
    }

    /**
     * Class to encapsulate an entry from a contact details view.
     */
    public static final class ContactInfoItem {

        /**
         * The type picks both the bind branch and how clicks are mapped.
         */
        private final ContactInfoType type;
        private final String primaryValue;
        private final String secondaryValue;

        /**
         * Create a new ContactInfoItem instance with just a primary value.
         */
        public ContactInfoItem(final ContactInfoType type, final String primaryValue) {

            // The secondary value stays null, so that row's sub text is set to null when bound.
            this(type, primaryValue, null);
        }

        /**
         * Create a new ContactInfoItem instance.
         */
        public ContactInfoItem(final ContactInfoType type, final String primaryValue, final String secondaryValue) {

            this.type = type;
            this.primaryValue = primaryValue;
            this.secondaryValue = secondaryValue;
        }

        public String getSecondaryValue() {

            return secondaryValue;
        }

        public String getPrimaryValue() {

            return primaryValue;
        }

        public boolean isBirthday() {

            return ContactInfoType.BIRTHDAY == type;
        }

        public boolean isEmail() {

            return ContactInfoType.EMAIL == type;
        }

        public boolean isHeader() {

            return ContactInfoType.HEADER == type;
        }

        public boolean isNumber() {

            return ContactInfoType.NUMBER == type;
        }

        public boolean isPostalAddress() {

            return ContactInfoType.POSTAL_ADDRESS == type;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public String toString() {

            final StringBuilder sb = new StringBuilder();
            // Joins the three fields with ", ". Example: a header with primary value "Phone" and
            // no secondary value gives "HEADER, Phone, null".
            sb.append(this.type).append(", ").append(primaryValue).append(", ").append(secondaryValue);

            return sb.toString();
        }
    }
}
