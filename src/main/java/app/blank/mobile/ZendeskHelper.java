/*
 * Exposes Zendesk help screens and user identity to React Native JavaScript. Each method marked as
 * a React method builds a Zendesk screen and shows it on the current Android activity. The FAQ and
 * section screens pass an article configuration so that articles opened from them also hide the
 * contact-us button.
 */
package app.blank.mobile;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Identity;
import zendesk.core.Zendesk;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskHelper extends ReactContextBaseJavaModule {

    public ZendeskHelper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void openZendeskArticle(String article_id) {
       Configuration articleConfig = ViewArticleActivity.builder()
                .withContactUsButtonVisible(false)
                .config();

        // Long.parseLong throws NumberFormatException for null or non-numeric ids; for example
        // "42" becomes 42L.
        ViewArticleActivity.builder(Long.parseLong(article_id))
                .show(getCurrentActivity(), articleConfig);
    }

    @ReactMethod
    public void openZendeskSection(String section_id) {
       Configuration articleConfig = ViewArticleActivity.builder()
                .withContactUsButtonVisible(false)
                .config();

        // The article configuration applies to articles opened from this section list.
        HelpCenterActivity.builder()
                .withContactUsButtonVisible(false)
                .withArticlesForSectionIds(Long.parseLong(section_id))
                .show(getCurrentActivity(), articleConfig);
    }

    @ReactMethod
    public void identifyUser(String name, String email) {
      // The user's name and email are attached to an anonymous identity.
      Identity identity = new AnonymousIdentity.Builder()
          .withEmailIdentifier(email)
          .withNameIdentifier(name)
          .build();
      // The identity is stored on the shared Zendesk instance, where later calls can use it.
      Zendesk.INSTANCE.setIdentity(identity);
    }

    @ReactMethod
    public void openZendeskSupport() {
        RequestListActivity.builder().show(getCurrentActivity());
    }

    @ReactMethod
    public void openZendeskFAQ() {
        Configuration articleConfig = ViewArticleActivity.builder()
            .withContactUsButtonVisible(false)
            .config();

        HelpCenterActivity.builder()
                .withContactUsButtonVisible(false)
                .show(getCurrentActivity(), articleConfig);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this name.
        return "ZendeskHelper";
    }

}
