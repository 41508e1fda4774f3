/*
 * Common base for login fragments. onAttach() binds the host as the LoginListener, onResume()
 * attaches a touch listener to the root view that hides the soft keyboard, and onPause() hides it
 * again through the activity's input method manager. Subclasses call the listener methods to hand
 * navigation back to the host.
 */
package com.belrorix.voxox.ui.login;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.belrorix.voxox.internal.VoxoxApp;

/**
 * Base for login screens. The host must implement LoginListener, and the soft keyboard is hidden
 * on touch and in onPause().
 */
@Instrumented
public class BaseLoginFragment extends Fragment implements TraceFieldInterface {

    protected LoginListener listener;

    public interface LoginListener {

        void onLogin();

        void onChooseNumber();

        void onEnvironmentChooser();
    }


    /**
     * A host that does not implement LoginListener fails at attach with a ClassCastException
     * naming the context, rather than later at the first callback.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (LoginListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement LoginListener");
        }
    }

    private void hideKeyboard() {
        updateKeyboard ( false );
    }

    private void setupKeyboardDismiss() {
        View theView = getView();
        if ( theView != null ) {
            theView.setOnTouchListener( new View.OnTouchListener() {
                 @Override
                 public boolean onTouch(View v, MotionEvent event) {
                    // Uses the application-level input method service and skips hiding when it is
                    // null or not active.
                    InputMethodManager  imm = ( InputMethodManager ) VoxoxApp.getInstance().getSystemService( Context.INPUT_METHOD_SERVICE );
                    if ( imm != null && imm.isActive() ) {
                        imm.hideSoftInputFromWindow ( v.getApplicationWindowToken(), 0 );
                    }
                    // Returns false so the touch is not consumed and the view still handles it as
                    // usual.
                    return false;

                }
            });
        }
    }

    private void updateKeyboard(boolean show) {
       applyKeyboardState ( show, getView() );
    }

    private void applyKeyboardState(boolean show, View targetView ) {
       // Needs an attached activity; onPause() reaches this while the fragment is still attached.
       InputMethodManager imm = ( InputMethodManager ) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
       if ( targetView != null ) {
           if ( show ) {
              imm.toggleSoftInput ( InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY );
            } else {
              // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
              imm.hideSoftInputFromWindow ( targetView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
            }
       }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause so the keyboard does not stay up after this screen leaves the
        // foreground.
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
       // The touch listener is attached in onResume(). If getView() yields null, nothing is attached.
       setupKeyboardDismiss();
    }

    @Override
    public void onStart() {
      super.onStart();
    }

    @Override
    public void onStop() {
      super.onStop();
    }

}
