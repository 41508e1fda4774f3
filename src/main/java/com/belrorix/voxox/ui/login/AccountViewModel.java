/*
 * Runs an account lookup off the main thread and exposes a loading flag and the lookup result as
 * LiveData.
 */
package com.belrorix.voxox.ui.login;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;

public class AccountViewModel extends AndroidViewModel
{

    private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
    private final MutableLiveData<PendingSyncProcessor.AccountResult> result = new MutableLiveData<>();

    public AccountViewModel ( Application app )
    {
        super ( app );
    }

    private void postResult ( PendingSyncProcessor.AccountResult resultData )
    {
        result.postValue ( resultData );
        loading.postValue ( false );
    }

    private void fetchAccount ( String regex )
    {
        // postResult() uses postValue, which accepts calls from any thread and delivers on the
        // main thread; the result is posted before loading turns false.
        new PendingSyncProcessor().requestAccount( (resultData ) -> postResult( resultData ), regex );
    }

    void requestAccount ( String regexNumber )
    {
        // setValue must run on the main thread, so requestAccount() must be called from it;
        // loading goes true before the task is queued.
        loading.setValue ( true );
        VoxoxApp.getInstance().getExecutor().execute ( () -> fetchAccount ( regexNumber ) );
    }

    LiveData<PendingSyncProcessor.AccountResult> getResult ()
    {
        return result;
    }

    LiveData<Boolean> getLoading ()
    {
        return loading;
    }


}
