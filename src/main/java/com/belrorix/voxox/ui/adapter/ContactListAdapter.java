/*
 * Lists extension contacts. Each row shows the contact's name, an extension label and an icon that
 * a background photo task fills. The adapter keeps the list it was given, so its getItem and the
 * base ArrayAdapter read the same list. Each getView call reuses or builds a row holder, stores
 * the row's current position in it, binds the two texts and starts a new photo task for that
 * holder.
 */
package com.belrorix.voxox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.belrorix.voxox.internal.ContactAvatar;
import com.belrorix.voxox.internal.datatypes.ExtensionContact;
import com.voxox.voxdirect.R;

import java.util.List;

@Instrumented
public class ContactListAdapter extends ArrayAdapter<ExtensionContact> {

    static final ContactAvatar.Style nameStyle = ContactAvatar.Style.WithColor;

    private final List<ExtensionContact> contacts;
    private final LayoutInflater inflater;
    private final String extPrefix;

    public ContactListAdapter(final FragmentActivity activity, final int resource,
                              final List<ExtensionContact> contacts) {

        super(activity, resource, contacts);

        // This is the same list passed to super, so getItem and the base adapter's count both read
        // it.
        this.contacts = contacts;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The prefix is the localized abbreviation plus a space. Example: if the resource is "Ext"
        // and the extension is 204, the subtitle becomes "Ext 204".
        this.extPrefix = activity.getString(R.string.contact_list_ext_abbrev) + " ";
    }

    // Loads the contact's photo in the background.
    private void loadPhoto(final ContactListViewHolder contactListViewHolder,
                           final int position, final String contactName) {

        // Every input reaches the task through its constructor, so an empty holder array is passed
        // as the execute arguments. A new task starts on each getView call, including repeated
        // binds of the same row.
        AsyncTaskInstrumentation.execute(new PhotoLoaderTask(this, position, contactListViewHolder, contactName),
                new ContactListViewHolder[0]);
    }

    @Override
    public ExtensionContact getItem(final int position) {

        return this.contacts.get(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.contact_list_item, parent, false);
            ContactListViewHolder viewHolder = new ContactListViewHolder();
            viewHolder.titleText = convertView.findViewById(android.R.id.text1);
            viewHolder.subtitleText = convertView.findViewById(android.R.id.text2);
            viewHolder.iconImage = convertView.findViewById(android.R.id.icon);
            // Set once when the row is created, since every row in this list shows an extension.
            viewHolder.subtitleText.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
        }

        ContactListViewHolder viewHolder = (ContactListViewHolder) convertView.getTag();
        // A recycled holder is given the position it now displays, replacing the one from its
        // earlier binding.
        viewHolder.position = position;
        final ExtensionContact contact = getItem(position);
        final String contactUserName = contact.getName();
        viewHolder.subtitleText.setText(this.extPrefix + contact.getExtension());
        viewHolder.titleText.setText(contactUserName);
        loadPhoto(viewHolder, viewHolder.position, contactUserName);

        return convertView;
    }

    static final class ContactListViewHolder {

        TextView titleText;
        TextView subtitleText;
        ImageView iconImage;
        int position;

        private ContactListViewHolder() {}
    }
}
