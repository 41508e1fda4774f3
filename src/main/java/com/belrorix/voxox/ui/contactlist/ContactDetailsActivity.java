/*
 * Shows a contact's details, read from the app's database and the phone's contacts. onCreate reads
 * the name and number extras, sets the name as the title and runs readDetails on the app's
 * executor. readDetails builds the rows in order: header, numbers, emails, address, then birthday.
 * The adapter is then set back on the main thread. The activity is also the adapter's action
 * listener: onItemAction turns a CALL into a dial intent and an SMS into a send-to intent, using
 * the row's primary value.
 */
package com.belrorix.voxox.ui.contactlist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.ContactCursor;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.PhoneNumber;
import com.belrorix.voxox.ui.BaseActivity;
import com.belrorix.voxox.ui.adapter.ContactInfoAdapter;
import com.belrorix.voxox.ui.adapter.ContactInfoAdapter.ContactInfoItem;
import com.belrorix.voxox.ui.adapter.ContactInfoAdapter.ContactInfoType;
import com.voxox.voxdirect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact's details: a header with the name, then the numbers, emails, postal address and
 * birthday of the phone's contact that has the given number (only that number when the phone has
 * no such contact). CALL hands a number to the dialer, SMS to the messaging app.
 */
public class ContactDetailsActivity extends BaseActivity implements ContactInfoAdapter.OnContactInfoActionListener
{
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_NUMBER = "number";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        final String name = getIntent().getStringExtra(EXTRA_NAME);
        final String number = getIntent().getStringExtra(EXTRA_NUMBER);
        setTitle(name);

        final RecyclerView list = findViewById(R.id.contact_details_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The database and provider reads run on the executor thread; only setting the adapter
        // goes through runOnUiThread, because views may only be touched on the main thread.
        VoxoxApp.getInstance().getExecutor().execute(() -> {
            final List<ContactInfoItem> items = readDetails(name, number);
            runOnUiThread(() -> list.setAdapter(new ContactInfoAdapter(this, items, this)));
        });
    }

    private List<ContactInfoItem> readDetails(final String name, final String number)
    {
        final List<ContactInfoItem> items = new ArrayList<>();
        items.add(new ContactInfoItem(ContactInfoType.HEADER, name));
        // When the number belongs to no phone contact, for example an unsaved caller, the list
        // ends with just two rows: the header and that number.
        final PhoneNumber phoneNumber = DatabaseManager.INSTANCE.getPhoneNumber(number, true);
        if (!phoneNumber.isContact())
        {
            items.add(new ContactInfoItem(ContactInfoType.NUMBER, number));
            return items;
        }

        final String contactId = phoneNumber.getContactId();
        final ContactCursor numbers = DatabaseManager.INSTANCE.getContactPhoneNumbers(contactId);
        if (numbers != null)
        {
            try
            {
                // For phone rows of the contacts provider, data1, data2 and data3 hold the number,
                // its type code and its custom label.
                final int numberIndex = numbers.getColumnIndex("data1");
                final int typeIndex = numbers.getColumnIndex("data2");
                final int labelIndex = numbers.getColumnIndex("data3");
                while (numbers.moveToNext())
                {
                    // getTypeLabel gives the localized type name, such as Mobile, or the custom
                    // label when the type is the custom one.
                    final CharSequence type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(),
                            numbers.getInt(typeIndex), numbers.getString(labelIndex));
                    items.add(new ContactInfoItem(ContactInfoType.NUMBER, numbers.getString(numberIndex), type.toString()));
                }
            }
            finally
            {
                // Closed in finally, so the cursor is released even when reading a row throws.
                numbers.close();
            }
        }

        final Contact contact = DatabaseManager.INSTANCE.getContact(contactId);
        // The contact and its email list are used without null checks, so getContact must give a
        // contact whose email list is at least empty.
        for (final String email : contact.getEmails())
        {
            items.add(new ContactInfoItem(ContactInfoType.EMAIL, email));
        }
        if (!TextUtils.isEmpty(contact.getAddress()))
        {
            items.add(new ContactInfoItem(ContactInfoType.POSTAL_ADDRESS, contact.getAddress()));
        }
        if (!TextUtils.isEmpty(contact.getEvent()))
        {
            items.add(new ContactInfoItem(ContactInfoType.BIRTHDAY, contact.getEvent()));
        }
        return items;
    }

    @Override
    public void onItemAction(final ContactInfoItem item, final ContactInfoAdapter.ContactAction actionType)
    {
        if (actionType == ContactInfoAdapter.ContactAction.CALL)
        {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
            // itself.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", item.getPrimaryValue(), null)));
        }
        else if (actionType == ContactInfoAdapter.ContactAction.SMS)
        {
            // The smsto scheme with ACTION_SENDTO limits the choice of handlers to messaging apps.
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", item.getPrimaryValue(), null)));
        }
    }
}
