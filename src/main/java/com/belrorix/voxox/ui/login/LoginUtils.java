/*
 * Builds a sign-up address with tracking query parameters and opens it in whatever activity
 * handles a view intent, reporting an error instead when no address is given.
 */
package com.belrorix.voxox.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import common.core.app.util.IntentUtils;
import core.common.app.util.LogUtil;
import core.common.app.util.Logger;

import com.voxox.voxdirect.R;

public class LoginUtils {

    static void launchSignUp( final Activity activity, final String signUpUrl ) {
        String logSignature = "launchBrowserForSignUp()";
        // TextUtils.isEmpty() is true for null as well as for an empty string, so both go to the
        // error branch and nothing is launched.
        if ( !TextUtils.isEmpty( signUpUrl ) ) {
            Uri fullSignUpUri;
            // The parameters follow a closing "?" directly and others after an "&". For example,
            // "signup?" becomes "signup?utm_source=Android&utm_medium=MobileApp".
            if ( signUpUrl.contains ( "?" ) ) { // already has "?", so the parameters are appended to its query
                // For example, "signup?ref=1" does not end in "?", gets "&", and becomes
                // "signup?ref=1&utm_source=Android&utm_medium=MobileApp".
                fullSignUpUri = Uri.parse( signUpUrl + ( signUpUrl.endsWith ( "?" ) ? "" : "&" ) + "utm_source=Android&utm_medium=MobileApp" );
            } else { // error
                LogUtil.warn ( "LoginUtils", logSignature + " : signUpUri is missing '?'. add it here as part of the parameters.");
                Logger.getInstance ().reportError ( "LoginUtils",  logSignature, "signUpUrl is missing the '?' for extra parameters. uri = " + signUpUrl);
                // Without a "?", the address still opens after the problem is logged and reported,
                // with "?" added before the parameters.
                fullSignUpUri = Uri.parse( signUpUrl + "?utm_source=Android&utm_medium=MobileApp" );
            }
            LogUtil.debug ( "LoginUtils", logSignature + " : fullSignUpUri = " + fullSignUpUri );
            IntentUtils.findAndStartActivity ( activity, new Intent( Intent.ACTION_VIEW, fullSignUpUri ), activity.getString ( R.string.error_no_activity_found_to_send_signup_url_to ) );
        } else {
            Logger.getInstance().reportError( "LoginUtils", logSignature, "getSignupUrl() returns empty string!" );
        }
    }

}
