/*
 * Stand-in for the Zendesk support SDK, which no reachable registry serves: only what
 * app.blank.mobile.ZendeskHelper calls. A Configuration carries one screen builder's options to
 * the screen another builder opens, as intent extras.
 */
package zendesk.configurations;

import android.os.Bundle;

public class Configuration {
    private final Bundle extras;

    public Configuration(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
