/*
 * Shows the signed-in account's contacts and filters them as the user types. ContactsViewModel
 * delivers all contacts, and ContactListViewModel delivers the conversations found for the current
 * query. Each delivery and each text change stores the latest value and calls showContacts, which
 * rebuilds the adapter from scratch. The fragment also owns the image task that row photo loaders
 * find through getImageTask; it is created on attach, so it exists before any row is bound.
 */
package com.belrorix.voxox.ui.contactlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import core.common.app.util.NumberUtils;

import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.datatypes.ExtensionContact;
import com.belrorix.voxox.internal.datatypes.Message;
import com.belrorix.voxox.ui.adapter.ContactListAdapter;
import com.belrorix.voxox.ui.contacts.image.BaseImageTask;
import com.voxox.voxdirect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The contacts screen: the signed-in account's contacts, narrowed by the search field, each row
 * opening the contact's details. A contact matches the search when its name or extension holds the
 * text, or when the conversations found for the text (ContactListStore) include one with its number.
 */
public class ContactListFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener
{
    private ContactImageTask imageTask;
    private ContactListAdapter adapter;
    private ContactListViewModel searchViewModel;
    /**
     * Both lists start empty rather than null, so showContacts can run before either view model
     * has delivered.
     */
    private List<Contact> contacts = Collections.emptyList();
    private List<Message> conversations = Collections.emptyList();
    /**
     * The trimmed search text; an empty string means no filter.
     */
    private String query = "";

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A null default bitmap makes load return null for a contact without a photo, which lets
        // PhotoLoaderTask fall back to a drawn avatar.
        imageTask = new ContactImageTask(this, context,
                context.getResources().getDimensionPixelSize(R.dimen.contact_photo_size), null);
    }

    /** Decodes the photos of this list's rows. */
    public BaseImageTask getImageTask()
    {
        return imageTask;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_contact_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ContactListAdapter(requireActivity(), R.layout.contact_list_item, new ArrayList<ExtensionContact>());
        final ListView list = view.findViewById(R.id.contact_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        final ViewModelProvider provider = new ViewModelProvider(this);
        final ContactsViewModel contactsViewModel = provider.get(ContactsViewModel.class);
        searchViewModel = provider.get(ContactListViewModel.class);
        contactsViewModel.getContacts().observe(getViewLifecycleOwner(), result -> {
            contacts = result != null ? result : Collections.<Contact>emptyList();
            showContacts();
        });
        searchViewModel.getFilteredContacts().observe(getViewLifecycleOwner(), result -> {
            conversations = result != null ? result : Collections.<Message>emptyList();
            showContacts();
        });
        final EditText search = view.findViewById(R.id.contact_list_search);
        search.addTextChangedListener(this);
        // Applies text already in the field, such as text restored after rotation, and sends it to
        // the search view model. This must come after searchViewModel is set, because
        // afterTextChanged uses it.
        afterTextChanged(search.getText());
        contactsViewModel.reload();
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable text)
    {
        // Surrounding spaces are dropped, so typing only spaces shows every contact.
        query = text.toString().trim();
        searchViewModel.setQuery(query);
        showContacts();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Only Contact rows carry a number; other rows open the details screen with just a name,
        // and it then looks up a missing number.
        final ExtensionContact item = adapter.getItem(position);
        final Intent intent = new Intent(requireContext(), ContactDetailsActivity.class)
                .putExtra(ContactDetailsActivity.EXTRA_NAME, item.getName());
        if (item instanceof Contact)
        {
            intent.putExtra(ContactDetailsActivity.EXTRA_NUMBER, ((Contact) item).getNumber());
        }
        startActivity(intent);
    }

    private void showContacts()
    {
        final String text = query.toLowerCase(Locale.getDefault());
        // The conversations' numbers are normalized once per refresh, not once per contact.
        final Set<String> conversationNumbers = new HashSet<>();
        // With no query every contact is shown, so the conversation numbers are not collected.
        if (!query.isEmpty())
        {
            for (final Message conversation : conversations)
            {
                conversationNumbers.add(NumberUtils.normalize(conversation.getContactDid()));
            }
        }
        // Change notification is off while clearing and adding, then a single notifyDataSetChanged
        // redraws the list once rather than once per contact.
        adapter.setNotifyOnChange(false);
        adapter.clear();
        for (final Contact contact : contacts)
        {
            if (query.isEmpty() || matches(contact, text, conversationNumbers))
            {
                adapter.add(contact);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private static boolean matches(final Contact contact, final String text, final Set<String> conversationNumbers)
    {
        // The name is matched without regard to case in the default locale, so "Ann" finds
        // "Joanna". The extension is matched as typed, so "20" finds extension "1200".
        if ((contact.getName() != null && contact.getName().toLowerCase(Locale.getDefault()).contains(text))
                || (contact.getExtension() != null && contact.getExtension().contains(text)))
        {
            return true;
        }
        final String number = NumberUtils.normalize(contact.getNumber());
        // A contact whose normalized number is empty never matches through a conversation, even if
        // a conversation's number also normalized to empty.
        return !TextUtils.isEmpty(number) && conversationNumbers.contains(number);
    }
}
