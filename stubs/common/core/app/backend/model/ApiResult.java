// Stand-in for the outside common.core.app library: ApiResult (the answer of a backend request).
package common.core.app.backend.model;

/**
 * An answer of the account service; a refused request carries the service's message.
 */
public class ApiResult {

    private final String message;

    public ApiResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
