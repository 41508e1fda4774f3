/*
 * Wraps the ContactRepository singleton: contacts come from its shared LiveData, and reload() asks
 * it to process pending sync work and republish the list on its executor.
 */
package com.belrorix.voxox.ui.contactlist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.belrorix.voxox.internal.datatypes.Contact;

import java.util.List;

public class ContactsViewModel extends AndroidViewModel
{

    public ContactsViewModel ( Application app )
    {
        super ( app );
    }

    @Override
    protected void onCleared ()
    {
        super.onCleared();
    }

    LiveData<List<Contact>> getContacts()
    {
        return ContactRepository.INSTANCE.getContacts();
    }

    void reload ()
    {
        ContactRepository.INSTANCE.reload();
    }


}
