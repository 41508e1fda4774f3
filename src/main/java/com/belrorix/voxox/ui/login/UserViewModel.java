/*
 * Fetches the current user off the main thread and exposes it with a loading flag as LiveData:
 * loadUser() sets loading, the executor runs the request, and the callback posts the user or null.
 */
package com.belrorix.voxox.ui.login;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import common.core.app.backend.model.ApiResult;
import common.core.app.backend.model.UserResult;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.User;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;

public class UserViewModel extends AndroidViewModel
{

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<User> user = new MutableLiveData<>();

    public UserViewModel ( Application app )
    {
        super ( app );
    }

    private void postUser ( boolean isSuccess, ApiResult userResult)
    {
        if ( isSuccess ) {
            // On success the ApiResult is cast to UserResult; any other subtype would throw
            // ClassCastException.
            user.postValue ( ((UserResult) userResult).getUser() );
        } else {
            user.postValue( null );
        }
        // Loading turns false only after the user value is posted, on success and on failure.
        loading.postValue ( false );
    }

    private void fetchUser()
    {
        new PendingSyncProcessor().requestUser( ( isSuccess, userResult)  -> postUser( isSuccess, userResult) );
    }

    LiveData<User> getUser()
    {
        return user;
    }

    LiveData<Boolean> getLoading ()
    {
        return loading;
    }

    void loadUser ()
    {
       // setValue needs the main thread, so loadUser() must be called there.
       loading.setValue ( true );
       VoxoxApp.getInstance().getExecutor().execute ( () -> fetchUser() );
    }

}
