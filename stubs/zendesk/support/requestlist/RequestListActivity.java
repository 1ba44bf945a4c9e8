/*
 * Stand-in for the Zendesk support SDK, which no reachable registry serves: a plain screen for
 * the user's support requests.
 */
package zendesk.support.requestlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class RequestListActivity extends Activity {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Context context) {
            context.startActivity(new Intent(context, RequestListActivity.class));
        }
    }
}
