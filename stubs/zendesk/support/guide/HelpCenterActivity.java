/*
 * Stand-in for the Zendesk support SDK, which no reachable registry serves: a plain help-centre
 * screen, opened with the section ids and options as intent extras.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import zendesk.configurations.Configuration;

/**
 * This stub activity has no onCreate or layout, so it opens a blank screen, whereas the Zendesk
 * activity loads and lists help-centre articles.
 */
public class HelpCenterActivity extends Activity {
    public static final String EXTRA_SECTION_IDS = "section_ids";
    public static final String EXTRA_CONTACT_US_VISIBLE = "contact_us_visible";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private long[] sectionIds = new long[0];
        private boolean contactUsVisible = true;

        public Builder withContactUsButtonVisible(boolean visible) {
            this.contactUsVisible = visible;
            return this;
        }

        public Builder withArticlesForSectionIds(long... sectionIds) {
            this.sectionIds = sectionIds;
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            Intent intent = new Intent(context, HelpCenterActivity.class);
            intent.putExtra(EXTRA_SECTION_IDS, sectionIds);
            intent.putExtra(EXTRA_CONTACT_US_VISIBLE, contactUsVisible);
            for (Configuration configuration : configurations) {
                intent.putExtras(configuration.getExtras());
            }
            context.startActivity(intent);
        }
    }
}
