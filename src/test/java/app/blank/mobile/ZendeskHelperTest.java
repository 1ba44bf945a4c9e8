/*
 * Runs under Robolectric and drives ZendeskHelper only through the calls a JavaScript caller would
 * use, checking which screen each call starts and which extras it passes. setUp wires a fresh
 * activity into a React context, so every test starts with a helper that can launch activities.
 * nextStarted pops the launched intent from that activity's shadow and checks its target.
 */
package app.blank.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * The Zendesk module as React Native reaches it: through ZendeskPackage, with the current
 * activity set.
 */
@RunWith(RobolectricTestRunner.class)
public class ZendeskHelperTest {
    private Activity activity;
    private ZendeskHelper helper;

    @Before
    public void setUp() {
        // setup() moves the activity through create, start and resume, so it can serve as a live
        // host for started screens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // onHostResume makes this activity the context's current activity; the helper starts its
        // screens from it, and nextStarted reads them back from the same activity's shadow.
        reactContext.onHostResume(activity);
        ZendeskPackage zendeskPackage = new ZendeskPackage();
        // The package contributes native modules only; index 0 of the module list is cast to the
        // helper, so a change in module order breaks this cast.
        assertTrue(zendeskPackage.createViewManagers(reactContext).isEmpty());
        helper = (ZendeskHelper) zendeskPackage.createNativeModules(reactContext).get(0);
    }

    /**
     * Returns the oldest unread intent started from the activity and fails unless it targets the
     * given screen class; if nothing was started, the intent is null and the call throws instead.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void identifiesUser() {
        helper.identifyUser("Ann", "ann@example.com");
        // The cast fails if the helper set any identity other than an anonymous one.
        AnonymousIdentity identity = (AnonymousIdentity) Zendesk.INSTANCE.getIdentity();
        assertEquals("Ann", identity.getName());
        assertEquals("ann@example.com", identity.getEmail());
    }

    @Test
    public void opensArticleSectionSupportAndFaq() {
        helper.openZendeskArticle("360001");
        Intent article = nextStarted(ViewArticleActivity.class);
        // The string id arrives as the long 360001, so the extra holds a parsed number, not text.
        assertEquals(360001L, article.getSerializableExtra(ViewArticleActivity.EXTRA_ARTICLE_ID));
        // The default here is true, so a false result proves the helper explicitly set the
        // contact-us flag to false.
        assertFalse(article.getBooleanExtra(ViewArticleActivity.EXTRA_ARTICLE_CONTACT_US_VISIBLE, true));

        helper.openZendeskSection("42");
        Intent section = nextStarted(HelpCenterActivity.class);
        // A single section id string becomes a one-element long array.
        assertArrayEquals(new long[]{42L}, section.getLongArrayExtra(HelpCenterActivity.EXTRA_SECTION_IDS));
        assertFalse(section.getBooleanExtra(HelpCenterActivity.EXTRA_CONTACT_US_VISIBLE, true));

        helper.openZendeskSupport();
        nextStarted(RequestListActivity.class);

        helper.openZendeskFAQ();
        // FAQ opens the same help-centre screen with an empty section list: zero ids instead of a
        // filter.
        assertEquals(0, nextStarted(HelpCenterActivity.class).getLongArrayExtra(HelpCenterActivity.EXTRA_SECTION_IDS).length);
    }

    /**
     * Article ids are parsed as numbers, and a non-numeric id fails with the parse exception
     * rather than opening a screen.
     */
    @Test(expected = NumberFormatException.class)
    public void nonNumericArticleIdIsRefused() {
        helper.openZendeskArticle("faq");
    }
}
