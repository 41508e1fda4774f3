// Stand-in for the outside lib.common.core library: PasswordChangeResponse (the answer of a password change).
package lib.common.core.api.response;

import lib.common.core.api.model.SignInResult;

/**
 * Holds the sign-in of the session the account service opened with the new password.
 */
public class PasswordChangeResponse {

    private final SignInResult signInResult;

    public PasswordChangeResponse(SignInResult signInResult) {
        this.signInResult = signInResult;
    }

    public SignInResult getSignInResult() {
        return signInResult;
    }
}
