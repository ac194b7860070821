// Stand-in for the phone's radio: Robolectric's SmsManager shadow with a valid subscription id, so
// that divideMessage works; ShadowSmsManager records what is sent.
package stubs;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class RadioShadow extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        return 1;
    }
}
