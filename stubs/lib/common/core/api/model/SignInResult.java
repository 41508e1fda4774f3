// Stand-in for the outside lib.common.core library: SignInResult (a sign-in's account, as AuthResult).
package lib.common.core.api.model;

import client.core.app.api.model.AuthResult;

public class SignInResult extends AuthResult {

    public boolean isSuccessful() {
        return isVerified();
    }
}
