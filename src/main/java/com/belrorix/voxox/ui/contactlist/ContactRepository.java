package com.belrorix.voxox.ui.contactlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.Contact;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;

import java.util.List;

/**
 * Single shared instance. The first load is queued when the enum constant is initialised.
 */
public enum ContactRepository
{
    INSTANCE;

    private final MutableLiveData<List<Contact>> contacts = new MutableLiveData<>();

    ContactRepository ()
    {
        loadAsync();
    }

    /**
     * Runs on the executor. Pending sync work is processed first, then the items from
     * PendingSyncProcessor.getContacts() are published as the contact list.
     */
    private void loadContacts()
    {
        new PendingSyncProcessor().processPending();
        contacts.postValue ( new PendingSyncProcessor().getContacts() );
    }

    private void loadAsync()
    {
        VoxoxApp.getInstance ().getExecutor ().execute ( () -> loadContacts() );
    }

    LiveData<List<Contact>> getContacts()
    {
        return contacts;
    }

    /**
     * Queues another background load; results arrive through getContacts().
     */
    void reload ()
    {
        loadAsync();
    }
}
