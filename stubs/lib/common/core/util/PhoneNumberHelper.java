// Stand-in for the outside lib.common.core library: PhoneNumberHelper (the phone-number helpers of client.core.app).
package lib.common.core.util;

import client.core.app.util.PhoneNumberUtils;

public class PhoneNumberHelper extends PhoneNumberUtils {
}
