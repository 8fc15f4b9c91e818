/*
 * Checks four features that a signed-in insured person reaches from Home, each against the gateway
 * that freshStart resets: the news list and a news item's page, the extra-menu web page,
 * push-token registration, and a posted notification. Most tests sign in on the real login screen
 * and open Home from the intent that signing in returns. They then tap a row of Home's menu and
 * build the next activity from the intent that the tap produced. Gateway replies are handled on
 * the main looper, so results are read only after waitFor has idled it until they appear.
 */
package com.zenleza.punpop.sso;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zenleza.punpop.sso.Notification.NotificationCenter;
import com.zenleza.punpop.sso.model.Globals;

import gateway.GatewayServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static com.zenleza.punpop.sso.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News, the extra-menu page, push-token registration and the notification. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndNoticesTest {

    @Before
    public void setUp() throws Exception {
        // Clearing the Globals singleton and the gateway data means no session or registration
        // carries over from an earlier test; the push-token test relies on this to count exactly
        // one registration.
        freshStart();
    }

    /** Opens Home, taps a row of its menu list and returns the intent of the screen that it opens. */
    private static Intent tapMenuRow(int position) throws Exception {
        Home home = openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME);
        RecyclerView list = home.findViewById(R.id.list_menu);
        // Robolectric's setup has already laid out the list, so the holder for this position
        // exists. Position 5 is the row that the news test expects and position 6 the row that the
        // extra-menu test expects.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // opened consumes the started intent, so a later call sees only screens started after this
        // one.
        return opened(home);
    }

    private static String row(ListView list, int position, int id) {
        // A new row is built with no recycled view, so the check reads what the adapter binds for
        // that position, whatever is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void newsListsTheGatewaysTitlesAndOpensAnItemsHtml() throws Exception {
        Intent intent = tapMenuRow(5);
        assertEquals(NewsMenuActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the captured intent so that any extras the menu put in it
        // reach the news screen.
        NewsMenuActivity news = Robolectric.buildActivity(NewsMenuActivity.class, intent).setup().get();
        final ListView list = news.findViewById(R.id.listView);
        // The adapter is set only after the gateway's list reply is handled, so the count is read
        // after that point.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        String title = "สำนักงานประกันสังคมขยายเวลาการยื่นขอเปลี่ยนโรงพยาบาลประจำปี 2570 ให้ผู้ประกันตนทุกมาตราทั่วประเทศ";
        // A long title is cut to its first 60 characters with "..." added, while the shorter title
        // in row 1 is shown whole.
        assertEquals(title.substring(0, 60) + "...", row(list, 0, R.id.topicText));
        assertEquals("10-12-2569", row(list, 0, R.id.dateText));
        assertEquals("ตรวจสุขภาพฟรีสำหรับผู้ประกันตน", row(list, 1, R.id.topicText));

        // A click on row 0, passing position 0 and id 0 to the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = opened(news);
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        // The detail screen receives the full title, not the 60-character cut shown in the list.
        assertEquals(title, ((TextView) detail.findViewById(R.id.detailText)).getText().toString());
        final ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webView));
        // loadData would read the page as URL-encoded, so the '#' of its colour would end it there.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("color:#1a5276\">ผู้ประกันตนสามารถยื่นขอเปลี่ยนโรงพยาบาลได้ถึงวันที่ 31 มีนาคม 2570"));
        // The HTML as loaded carries width="100%" and no width="600", so a fixed width from the
        // item's page does not reach the WebView.
        assertTrue(html, html.contains("width=\"100%\""));
        assertFalse(html, html.contains("width=\"600\""));
    }

    @Test
    public void theExtraMenuOpensItsPageWithTheAccessToken() throws Exception {
        Intent intent = tapMenuRow(6);
        assertEquals(WebViewExtraMenu.class.getName(), intent.getComponent().getClassName());
        WebViewExtraMenu page = Robolectric.buildActivity(WebViewExtraMenu.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) page.findViewById(R.id.webViewExtraMenu));
        // The page is loaded with an Authorization header built from the session's current access
        // token, and not through a plain URL load.
        assertEquals("https://uat.sso.go.th/ecps_mobile/employee", web.getLastLoadedUrl());
        assertEquals("Bearer " + Globals.getInstance().getAccessToken(),
                web.getLastAdditionalHttpHeaders().get("Authorization"));
    }

    @Test
    public void homeRegistersThePushTokenWithTheDeviceAndUser() throws Exception {
        // The phone's ANDROID_ID (Robolectric's device has none until one is set).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME);
        // Registration is sent after Home opens and arrives at the gateway asynchronously, so the
        // test waits for it before counting.
        waitFor(() -> !GatewayServer.registrations().isEmpty());
        List<Map<String, String>> registrations = GatewayServer.registrations();
        // A single Home opening yields exactly one registration, carrying the device ID set above,
        // the Firebase token and the signed-in ID number.
        assertEquals(1, registrations.size());
        Map<String, String> reg = registrations.get(0);
        assertEquals("9774d56d682e549c", reg.get("deviceId"));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), reg.get("token"));
        assertEquals(INSURED, reg.get("username"));
    }

    @Test
    public void aNotificationShowsItsTextAndOpensTheApp() {
        Context context = RuntimeEnvironment.getApplication();
        // Called directly with the application context and no activity, so no sign-in is needed;
        // the notification is posted before the call returns.
        new NotificationCenter().setNotificationDataPayLoad(context, "ประกาศ", "มีข่าวใหม่");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("ประกาศ", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("มีข่าวใหม่", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent holds the intent it will fire, so a tap starts
        // splashActivity.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(splashActivity.class.getName(), opens.getComponent().getClassName());
    }
}
