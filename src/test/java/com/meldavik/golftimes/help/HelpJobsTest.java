/*
 * Opens the main screen, waits for its first search, then switches tabs and taps the help and
 * account links. Each link starts an activity, which is built from the recorded intent. The helper
 * then reads the URL that the screen's WebView last loaded, or, for the contact screen, the about
 * text. showTab idles the main looper so the chosen tab's views exist before they are looked up.
 * getNextStartedActivity consumes each intent, so links must be opened one at a time, in order.
 */
package com.meldavik.golftimes.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldavik.golftimes.AppTestBase;
import com.meldavik.golftimes.MainActivity;
import com.meldavik.golftimes.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class HelpJobsTest extends AppTestBase {

	@Test
	public void helpAndAccountLinksOpenTheirPages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first search's loading dialog holds the tabs until it ends.
		waitUntil(() -> {
			ListView list = (ListView) main.findViewById(android.R.id.list);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
		});
		// The FAQ and contact links are on the help tab.
		showTab(main, "help");
		assertEquals("http://www.golfapp.example/apps/faq.html", openWebPage(main, R.id.faqView));
		main.findViewById(R.id.contactUsView).performClick();
		// Built from the intent the contact link recorded.
		ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("Golf Times version 1.0", ((TextView) contact.findViewById(R.id.aboutText)).getText().toString());

		// The privacy and terms links are on the account tab.
		showTab(main, "myAccount");
		assertEquals("http://www.mediagroup.example/privacy/mobile-apps/", openWebPage(main, R.id.privacyPolicy));
		assertEquals("http://www.golfsite.example/apps/terms-and-conditions.html", openWebPage(main, R.id.termsOfUse));
	}

	private static void showTab(MainActivity main, String tag) {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Idling attaches the tab's fragment, so its views can be found.
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the link and starts the screen it asks for; answers the URL that screen loads. */
	private static String openWebPage(MainActivity main, int linkId) {
		main.findViewById(linkId).performClick();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Reads the last URL the page's WebView was asked to load.
		return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
	}
}
