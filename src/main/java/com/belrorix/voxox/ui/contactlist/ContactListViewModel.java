/*
 * Forwards the contact-list query and filtered results to the ContactListStore singleton, so every
 * instance sees the same list and query.
 */
package com.belrorix.voxox.ui.contactlist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.belrorix.voxox.internal.datatypes.Message;

import java.util.List;

public class ContactListViewModel extends AndroidViewModel
{

    public ContactListViewModel ( Application app)
    {
        super ( app );
        // Registered here and unregistered in the onCleared() override below, so each instance adds and
        // removes one listener.
        ContactListStore.INSTANCE.register();
    }

    @Override
    protected void onCleared ()
    {
        super.onCleared();
        ContactListStore.INSTANCE.unregister();
    }

    /**
     * Returns the singleton's own LiveData, so a query set from one screen changes what every
     * observer receives.
     */
    LiveData<List<Message>> getFilteredContacts()
    {
        return ContactListStore.INSTANCE.getFilteredContacts();
    }

    void setQuery ( final String newTerm )
    {
        ContactListStore.INSTANCE.setQuery ( newTerm );
    }


}
