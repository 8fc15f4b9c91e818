/*
 * Checks signing in on the login screen against the gateway, with both tabs. A successful insured
 * sign-in opens Home with isOwner false, saves the ID number and leaves no password saved. A wrong
 * password shows a toast, opens nothing and hides the progress overlay again. An employer sign-in
 * opens Home with isOwner true, and Home then shows the company name and number.
 */
package com.zenleza.punpop.sso;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.zenleza.punpop.sso.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins with reset gateway data and no Globals session, so nothing is signed
        // in already.
        freshStart();
    }

    @Test
    public void insuredPersonSignsInToHome() throws Exception {
        Intent home = signIn(false, INSURED, INSURED_PASSWORD);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // The default is also false, so this passes whether the extra is absent or set to false.
        assertFalse(home.getBooleanExtra("isOwner", false));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SSO", Context.MODE_PRIVATE);
        assertEquals(INSURED, prefs.getString("User", null));
        // The ID number is kept under "User", but after a successful sign-in the "Password" key is
        // not present at all.
        assertNull("the password is not saved", prefs.getString("Password", null));
    }

    @Test
    public void wrongPasswordShowsTheToastAndStaysOnLogin() throws Exception {
        LoginActivity login = typeAndSignIn(false, INSURED, "wrong-password");
        // The toast appears only after the gateway's refusal is handled on the main looper, so the
        // test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("เลขที่บัตรประชาชน หรือ รหัสผ่านไม่ถูกต้อง", ShadowToast.getTextOfLatestToast());
        assertNull(opened(login));
        assertFalse(login.isFinishing());
        // The progress overlay is made INVISIBLE again after the failure, which leaves the form
        // usable on the login screen.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.progressBarHolder).getVisibility());
    }

    @Test
    public void employerSignsInToHomeWithTheCompanyNameAndNumber() throws Exception {
        Intent intent = signIn(true, EMPLOYER, EMPLOYER_PASSWORD);
        assertTrue(intent.getBooleanExtra("isOwner", false));
        // Home shows the employer's company name, and the account number appears in the vendor
        // field.
        Home home = openHome(intent, "บริษัท ตัวอย่างการค้า จำกัด");
        assertEquals("บริษัท ตัวอย่างการค้า จำกัด", text(home, R.id.userNameText));
        assertEquals("1000234567", text(home, R.id.vendorNameText));
    }
}
