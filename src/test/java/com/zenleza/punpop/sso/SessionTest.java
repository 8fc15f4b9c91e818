/*
 * Checks how Home and Globals keep a session alive and how it ends. Every test starts signed in
 * through the login screen, with the intent that opens Home kept in a field. Two tests push the
 * token's expiry into the past: one lets Home renew it before loading, and the other swaps in a
 * refresh token that the gateway refuses, leading to a retry dialog. One test calls Globals
 * directly on the test thread. The remaining tests confirm the logout dialog and the exit dialog,
 * then check the saved preferences, the started screen and that Home finishes.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.zenleza.punpop.sso.model.Globals;

import gateway.GatewayServer;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.zenleza.punpop.sso.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Token upkeep, logging out and leaving Home. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private Intent homeIntent;

    @Before
    public void setUp() throws Exception {
        freshStart();
        // Each test reuses this intent, so Home gets the same extras it would after a real
        // sign-in.
        homeIntent = signIn(false, INSURED, INSURED_PASSWORD);
    }

    @Test
    public void homeRenewsAnExpiredTokenBeforeItLoads() throws Exception {
        Globals g = Globals.getInstance();
        String expired = g.getAccessToken();
        g.setTokenEx(new Date(System.currentTimeMillis() - 1000));
        // Both sides are expired: the app's recorded expiry is in the past, and the gateway no
        // longer accepts the old token, so Home must renew before its calls can succeed.
        GatewayServer.expireTokens();
        openHome(homeIntent, INSURED_NAME);
        assertNotEquals(expired, g.getAccessToken());
        // Renewal replaced the token and moved its expiry past the current time.
        assertTrue(g.getTokenEx().after(new Date()));
    }

    @Test
    public void aRefusedRenewalShowsTheRetryDialog() throws Exception {
        Globals g = Globals.getInstance();
        g.setTokenEx(new Date(System.currentTimeMillis() - 1000));
        // The gateway refuses this refresh token, so renewal fails.
        g.setRefresToken("refused-refresh-token");
        Home home = Robolectric.buildActivity(Home.class, homeIntent).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The retry dialog uses its own layout, which is why it is found through ShadowDialog and
        // read by the text_message id rather than as an AlertDialog.
        assertEquals(home.getString(R.string.server_maintain), ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
    }

    @Test
    public void globalsOwnCallsRetryWithARenewedToken() {
        Context context = RuntimeEnvironment.getApplication();
        Globals g = Globals.getInstance();
        String token = g.logIn(INSURED, INSURED_PASSWORD, context);
        assertFalse(token.isEmpty());
        GatewayServer.expireTokens();
        // Globals is called on the test thread without the looper; the call retries with a renewed
        // token after the expired one is refused, returns true, and fills the name and both
        // totals.
        assertTrue(g.getUserInfo(token, g.getRefresToken(), context, 3));
        assertNotEquals(token, g.getAccessToken());
        assertEquals("สมชาย ใจดี", g.getName());
        assertEquals(61950.0, g.getOldTotal(), 0.001);
        assertEquals(300.0, g.getDentalTotal(), 0.001);
    }

    @Test
    public void logoutClearsTheSavedSessionAndOpensLogin() throws Exception {
        Home home = openHome(homeIntent, INSURED_NAME);
        home.findViewById(R.id.logoutBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        SharedPreferences prefs = home.getSharedPreferences("SSO", Context.MODE_PRIVATE);
        for (String key : new String[]{"User", "Password", "access_token", "refresh_token"}) {
            // A null default would reveal a removed key, so the empty string shows that each of
            // the four keys was written as "" rather than removed.
            assertEquals("", prefs.getString(key, null));
        }
        assertEquals(LoginActivity.class.getName(), opened(home).getComponent().getClassName());
        assertTrue("the signed-out Home leaves the back stack", home.isFinishing());
    }

    @Test
    public void backOnHomeAsksBeforeLeaving() throws Exception {
        Home home = openHome(homeIntent, INSURED_NAME);
        // Back does not finish Home at once; it shows a titled confirmation, and Home finishes
        // only after the positive button is pressed and the looper is idled.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ปิดโปรแกรม", shadowOf(exit).getTitle().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }
}
