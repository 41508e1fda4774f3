/*
 * Holds the filtered contact search for the whole process. Setting a query makes the switchMap
 * re-run the search on the app executor, which publishes results into one shared list, and
 * database change notifications re-run it with the current query. register() must be called before
 * those notifications arrive.
 */
package com.belrorix.voxox.ui.contactlist;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.belrorix.voxox.internal.RateRepository;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message;

import java.util.ArrayList;
import java.util.List;

public enum ContactListStore implements DatabaseManager.DatasetListener
{
    INSTANCE;

    private final MutableLiveData<List<Message>> contacts = new MutableLiveData<>();
    private final MutableLiveData<String> query = new MutableLiveData<>();
    /**
     * Runs only while filteredContacts has an active observer; every query maps to the same
     * contacts LiveData, so observers keep a single source.
     */
    private final LiveData<List<Message>> filteredContacts = Transformations.switchMap ( query, search -> {
        return searchContacts ( search );
     } );

    public void register()
    {
        DatabaseManager.INSTANCE.addListener ( this );
    }

    public void unregister()
    {
        DatabaseManager.INSTANCE.removeListener ( this );
    }

    private void refreshContacts()
    {
        VoxoxApp.getInstance ().getExecutor ().execute ( () -> loadContacts() );
    }

    private void loadContacts()
    {
        // Reads the query when the task runs, not when it was scheduled, so a later setQuery()
        // wins over an earlier one.
        final List<Message> result = RateRepository.INSTANCE.search ( query.getValue() );
        contacts.postValue ( result );
    }

    private LiveData searchContacts ( String  searchTerm )
    {
        refreshContacts();
        return contacts;
    }

    @Override
    public void onDatasetChanged()
    {
        refreshContacts();
    }

    public void clear()
    {
        contacts.postValue ( new ArrayList<>(0) );
    }

    LiveData<List<Message>> getFilteredContacts()
    {
        return filteredContacts;
    }

    void setQuery ( final String search )
    {
        query.postValue(search);
    }


}
