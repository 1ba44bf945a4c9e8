/*
 * Stand-in for the Zendesk support SDK, which no reachable registry serves: a plain screen for
 * one help-centre article, opened with the article id and options as intent extras.
 */
package zendesk.support.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import zendesk.configurations.Configuration;

public class ViewArticleActivity extends Activity {
    public static final String EXTRA_ARTICLE_ID = "article_id";
    public static final String EXTRA_CONTACT_US_VISIBLE = "contact_us_visible";
    /** Set by a configuration made with config(): the option for articles opened from elsewhere. */
    public static final String EXTRA_ARTICLE_CONTACT_US_VISIBLE = "article_contact_us_visible";

    public static Builder builder() {
        return new Builder(null);
    }

    public static Builder builder(long articleId) {
        return new Builder(articleId);
    }

    public static class Builder {
        private final Long articleId;
        private boolean contactUsVisible = true;

        private Builder(Long articleId) {
            this.articleId = articleId;
        }

        public Builder withContactUsButtonVisible(boolean visible) {
            this.contactUsVisible = visible;
            return this;
        }

        public Configuration config() {
            Bundle extras = new Bundle();
            extras.putBoolean(EXTRA_ARTICLE_CONTACT_US_VISIBLE, contactUsVisible);
            return new Configuration(extras);
        }

        public void show(Context context, Configuration... configurations) {
            Intent intent = new Intent(context, ViewArticleActivity.class);
            intent.putExtra(EXTRA_ARTICLE_ID, articleId);
            intent.putExtra(EXTRA_CONTACT_US_VISIBLE, contactUsVisible);
            for (Configuration configuration : configurations) {
                intent.putExtras(configuration.getExtras());
            }
            context.startActivity(intent);
        }
    }
}
