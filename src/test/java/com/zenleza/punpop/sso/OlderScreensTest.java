/*
 * Checks five activities that the tests build directly, with no intent or an empty one, after
 * signing in rather than by tapping through Home. Because these screens get no sign-in intent,
 * they read their data from the Globals session that signing in filled, or from the gateway.
 * HomeTest is read with no wait, so it must fill its fields during setup; HomeOwner fills its name
 * later and is polled. The tests also cover logging out of HomeTest, the year table and its total,
 * the hospital spinner and its all-hospitals switch, and how saving a change of hospital reports a
 * refusal or a failure.
 */
package com.zenleza.punpop.sso;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import gateway.GatewayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static android.os.Looper.getMainLooper;
import static com.zenleza.punpop.sso.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeOwner, HomeTest and the two backup screens, opened by explicit intent after signing in. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    @Before
    public void setUp() throws Exception {
        // Resets the gateway and the Globals session, so each screen starts signed out until the
        // test signs in.
        freshStart();
    }

    @Test
    public void homeOwnerShowsTheEmployersName() throws Exception {
        signIn(true, EMPLOYER, EMPLOYER_PASSWORD);
        // Built without the employer's sign-in intent, so the screen has to load its data itself.
        HomeOwner owner = Robolectric.buildActivity(HomeOwner.class).setup().get();
        final TextView name = owner.findViewById(R.id.userNameText);
        // The company name arrives after a gateway reply on the main looper, so the test polls
        // until the field is non-empty.
        waitFor(() -> name.getText().length() > 0);
        assertEquals("บริษัท ตัวอย่างการค้า จำกัด", name.getText().toString());
        assertEquals("1000234567", text(owner, R.id.vendorNameText));
    }

    @Test
    public void homeTestShowsTheNameHospitalAndTotals() throws Exception {
        signIn(false, INSURED, INSURED_PASSWORD);
        HomeTest screen = Robolectric.buildActivity(HomeTest.class).setup().get();
        assertEquals("สมชาย ใจดี", text(screen, R.id.userNameText));
        assertEquals("โรงพยาบาลราชวิถี", text(screen, R.id.vendorNameText));
        // Totals are shown with the baht sign, thousands separators and two decimals, so 61950.0
        // becomes "฿ 61,950.00".
        assertEquals("฿ 61,950.00", text(screen, R.id.oldTotal));
        assertEquals("฿ 300.00", text(screen, R.id.denTalTotal));
        assertEquals("บัตรหมดอายุ : 31/03/2570", text(screen, R.id.cardEx));
        // No log message may contain the insured person's ID number, which also serves as the
        // username.
        assertTrue("no ID number in the log", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(INSURED)));
        screen.findViewById(R.id.logoutBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the confirm button posts, so finishing is visible before the
        // assertion.
        shadowOf(getMainLooper()).idle();
        assertTrue("the signed-out screen leaves the back stack", screen.isFinishing());
    }

    @Test
    public void oldAgeBackupShowsTheTableByYearWithTheTotalAlsoAfterTheTokenExpires() throws Exception {
        openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME);
        OldMenuActivity_backup screen = Robolectric.buildActivity(OldMenuActivity_backup.class).setup().get();
        assertEquals("สมชาย ใจดี", text(screen, R.id.NameText));
        assertEquals("฿ 61,950.00", text(screen, R.id.amountTop));
        assertEquals("ข้อมูล ณ วันที่ 30/11/2569", text(screen, R.id.dateText));
        TableLayout table = screen.findViewById(R.id.tableData);
        // One header row, one row per year (five here) and one total row, so 7 children.
        assertEquals(1 + 5 + 1, table.getChildCount());
        TableRow first = (TableRow) table.getChildAt(1);
        assertEquals("65", ((TextView) first.getChildAt(0)).getText().toString());
        // Table cells drop decimals and keep thousands separators; column 4 of the first year row
        // reads "12,600".
        assertEquals("12,600", ((TextView) first.getChildAt(4)).getText().toString());
        assertEquals("5,100", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(2)).getText().toString());
        TableRow total = (TableRow) table.getChildAt(6);
        assertEquals(Color.YELLOW, ((ColorDrawable) total.getBackground()).getColor());
        assertEquals("รวม", ((TextView) total.getChildAt(0)).getText().toString());
        // The total row at index 6 has a yellow background, a label in column 0, and in column 4
        // the sum 61,950, which matches the amount shown at the top.
        assertEquals("61,950", ((TextView) total.getChildAt(4)).getText().toString());
        // An expired token: the screen signs in again and shows the table, with no error dialog.
        GatewayServer.expireTokens();
        // The screen is rebuilt after the gateway has expired every token, so loading has to sign
        // in again before the table can fill.
        screen = Robolectric.buildActivity(OldMenuActivity_backup.class).setup().get();
        assertEquals(7, ((TableLayout) screen.findViewById(R.id.tableData)).getChildCount());
        // Null here means no alert dialog was shown at any point in this test, so neither the
        // first load nor the reload reported an error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void hospitalBackupListsTheMembersAndAllHospitals() throws Exception {
        openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME);
        HospitalMenuActivity_backup screen = Robolectric.buildActivity(HospitalMenuActivity_backup.class).setup().get();
        assertEquals("ราชวิถี", text(screen, R.id.hospitalNameText));
        Spinner spinner = screen.findViewById(R.id.hospitalDropDown);
        // Before the all-hospitals box is ticked, the spinner holds 4 entries.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("เลิดสิน", spinner.getAdapter().getItem(2));
        ((CheckBox) screen.findViewById(R.id.allHospital)).setChecked(true);
        shadowOf(getMainLooper()).idle();
        // Ticking the box and idling the looper reloads the spinner with the full list of 7.
        assertEquals(7, spinner.getAdapter().getCount());
        assertEquals("เปลี่ยนตามสิทธิประจำปี", text(screen, R.id.checkBox3));
    }

    @Test
    public void hospitalBackupShowsARefusedOrFailedSaveInADialog() throws Exception {
        openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME);
        HospitalMenuActivity_backup screen = Robolectric.buildActivity(HospitalMenuActivity_backup.class).setup().get();
        ((Spinner) screen.findViewById(R.id.hospitalDropDown)).setSelection(3);
        shadowOf(getMainLooper()).idle();
        ((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.agreementCheck)).setChecked(true);
        screen.findViewById(R.id.saveBtn).performClick();
        // The first save succeeds and opens ChangeHospitalAlert; opened consumes that intent.
        assertEquals(ChangeHospitalAlert.class.getName(), opened(screen).getComponent().getClassName());
        // A second save in the same year is refused by the gateway, and the refusal text becomes
        // the dialog title. Each result is read right after the click, with no wait.
        screen.findViewById(R.id.saveBtn).performClick();
        assertEquals("ท่านได้ยื่นขอเปลี่ยนโรงพยาบาลแล้ว ไม่สามารถยื่นขอเปลี่ยนซ้ำได้ในปีนี้", dialogTitle());
        GatewayServer.expireTokens();
        screen.findViewById(R.id.saveBtn).performClick();
        // Once tokens are expired, the save fails and shows the server-maintenance string as the
        // title.
        assertEquals(screen.getString(R.string.server_maintain), dialogTitle());
        // Because the first intent was already consumed, null shows that neither the refused save
        // nor the failed one opened a screen.
        assertNull(opened(screen));
    }

    private static String dialogTitle() {
        // Reads the title of the most recent AlertDialog; the dialog-opening assertions above
        // depend on it.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }
}
