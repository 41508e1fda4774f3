/*
 * Checks a username and password off the main thread and exposes a loading flag and a
 * CredentialsResult, carrying success and message, as LiveData; login() starts the check and the
 * callback publishes the outcome.
 */
package com.belrorix.voxox.ui.login;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.sync.PendingSyncProcessor;

public class CredentialsViewModel extends androidx.lifecycle.AndroidViewModel
{

   private final MutableLiveData<Boolean> loading = new MutableLiveData<>();
   private final MutableLiveData<CredentialsResult> result = new MutableLiveData<>();

   public CredentialsViewModel ( Application app )
   {
      super ( app );
   }

   private void postResult ( boolean isSuccess, CredentialsResult resultData )
   {
      // The result is posted before loading turns false, so an observer reacting to loading going
      // false can read the finished result.
      result.postValue ( resultData );
      loading.postValue ( false );
   }

   private void performLogin ( String username, String password )
   {
      new PendingSyncProcessor().verifyCredentials ( (isSuccess, resultData ) -> postResult( isSuccess, resultData ), username, password );
   }

   void login ( String username, String password )
   {
      // setValue is used, so login() must be called on the main thread; the executor then runs the
      // check.
      loading.setValue ( true );
      VoxoxApp.getInstance().getExecutor().execute ( () -> performLogin ( username, password ) );
   }

   LiveData<CredentialsResult> getResult ()
   {
      return result;
   }

   LiveData<Boolean> getLoading ()
   {
      return loading;
   }

   /**
    * Immutable pair of outcome and message, both set once in the constructor.
    */
   public static final class CredentialsResult
   {
      private final boolean success;
      private final String message;

      public CredentialsResult ( boolean isSuccess, String message )
      {
         success = isSuccess;
         this.message = message;
      }

      String getMessage ()
      {
         return message;
      }

      boolean isSuccess ()
      {
         return success;
      }
   }

}
