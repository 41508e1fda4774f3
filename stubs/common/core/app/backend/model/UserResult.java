// Stand-in for the outside common.core.app library: UserResult (the answer of a user request).
package common.core.app.backend.model;

import com.belrorix.voxox.internal.datatypes.User;

public class UserResult extends ApiResult {

    private final User user;

    public UserResult(User user) {
        super("");
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
