/*
 * Robolectric tests that sign in against the GatewayServer fake and check what Home, and the
 * screens it starts, show for that member. Screens are reached by tapping Home's menu rows with
 * tap and open, then building the activity from the recorded intent. Tables are read row by row
 * through row. pick chooses a year only after the screen's first table has arrived. Assertions
 * compare formatted text, so digit grouping, the ฿ prefix and dates as displayed are all part of
 * what is checked.
 */
package com.zenleza.punpop.sso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenleza.punpop.sso.model.Globals;

import gateway.GatewayServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's screens show the signed-in member's data from the gateway: Home and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MemberDataTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    @Test
    public void insuredHomeShowsTheProfileTotalsAndTheFullMenu() throws Exception {
        Home home = openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME);
        assertEquals("สมชาย ใจดี", text(home, R.id.userNameText));
        assertEquals("โรงพยาบาลราชวิถี", text(home, R.id.vendorNameText));
        // This equals the old-age table's total: 26,550 + 26,550 + 8,850 = 61,950.
        assertEquals("฿ 61,950.00", text(home, R.id.oldTotal));
        // The same balance the dental screen shows at its top.
        assertEquals("฿ 300.00", text(home, R.id.denTalTotal));
        assertEquals("บัตรหมดอายุ : 31/03/2570", text(home, R.id.cardEx));
        // Seven rows for the insured, in this order; HospitalChangeTest relies on the fifth being
        // the hospital change.
        assertEquals(Arrays.asList("เงินออมชราภาพ", "การส่งเงินสมทบ", "สิทธิประโยชน์", "ทันตกรรม", "เปลี่ยนโรงพยาบาล",
                "ข่าวสาร", "แจ้งประสบอันตราย"), menu(home));
        assertFalse("the menu list alone, not the older icon row", home.findViewById(R.id.oldBtn).isShown());
    }

    @Test
    public void aMemberWithoutACardExpiryDateSeesADash() throws Exception {
        Home home = openHome(signIn(false, INSURED_2, INSURED_2_PASSWORD), "สุดา รักไทย");
        // Without an expiry date the line shows "-" after the label.
        assertEquals("บัตรหมดอายุ : -", text(home, R.id.cardEx));
    }

    @Test
    public void employerHomeMenuHoldsOnlyTheEmployersAccidentReport() throws Exception {
        Home home = openHome(signIn(true, EMPLOYER, EMPLOYER_PASSWORD), "บริษัท ตัวอย่างการค้า จำกัด");
        // The employer's menu holds the accident report alone.
        assertEquals(Arrays.asList("แจ้งประสบอันตราย"), menu(home));
        Intent page = tap(home, "แจ้งประสบอันตราย");
        assertEquals(WebViewExtraMenu.class.getName(), page.getComponent().getClassName());
        // The page is the employer's form of the report, told apart by how the url ends.
        assertTrue(page.getStringExtra("url").endsWith("/employer"));
    }

    @Test
    public void oldAgeSavingsShowsARowPerYearTheYellowTotalAndTheDate() throws Exception {
        Activity old = open(openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME), "เงินออมชราภาพ", OldMenuActivity.class);
        final TableLayout table = old.findViewById(R.id.tableData);
        // More than one child means the reply has filled rows under the header.
        waitFor(() -> table.getChildCount() > 1);
        // A header, five year rows and a total row make 7 children.
        assertEquals(7, table.getChildCount());
        // Each year row ends with the sum of the three amounts before it: 5,400 + 5,400 + 1,800 =
        // 12,600.
        assertEquals("65|5,400|5,400|1,800|12,600", row(table, 1));
        assertEquals("66|5,400|5,100|1,800|12,300", row(table, 2));
        assertEquals("69|4,950|4,950|1,650|11,550", row(table, 5));
        // The total row adds up each column. Its last cell, 61,950, reappears at the top and on
        // Home.
        assertEquals("รวม|26,550|26,550|8,850|61,950", row(table, 6));
        // Only the total row is painted yellow.
        assertEquals(Color.YELLOW, ((ColorDrawable) table.getChildAt(6).getBackground()).getColor());
        assertEquals("฿ 61,950.00", text(old, R.id.amountTop));
        assertEquals("ข้อมูล ณ วันที่ 30/11/2569", text(old, R.id.dateText));
    }

    @Test
    public void contributionsShowThePickedYearAndNoDataForAnEmptyYear() throws Exception {
        Activity self = open(openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME), "การส่งเงินสมทบ", SelfMenuActivity.class);
        final TableLayout table = self.findViewById(R.id.tableData);
        pick(self, "2568");
        // Eight children: a header, six payments and the total. The date check makes sure the
        // picked year's table is read, not the first year's.
        waitFor(() -> table.getChildCount() == 8 && row(table, 1).contains("15/07/2568"));
        assertEquals("6|15/07/2568|750|5%", row(table, 1));
        // Payments are listed newest first, numbered 6 down to 1.
        assertEquals("1|14/02/2568|750|5%", row(table, 6));
        // Six payments of 750 make 4,500; the date and rate cells of the total row stay empty.
        assertEquals("รวม||4,500|", row(table, 7));
        assertEquals("฿ 4,500.00", text(self, R.id.amountTop));
        pick(self, "2567");
        waitFor(() -> table.getChildCount() == 2);
        // An empty year leaves the header and a single "ไม่พบข้อมูล" row.
        assertEquals("ไม่พบข้อมูล", row(table, 1));
    }

    @Test
    public void benefitsShowThePickedYearAndNoDataForAnEmptyYear() throws Exception {
        Activity privilege = open(openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME), "สิทธิประโยชน์", PrivilegeMenuActivity.class);
        final TableLayout table = privilege.findViewById(R.id.tableData);
        pick(privilege, "2568");
        waitFor(() -> table.getChildCount() == 4 && row(table, 1).startsWith("12/03/2568"));
        assertEquals("12/03/2568|ทันตกรรม|900|โอนเข้าบัญชีธนาคาร", row(table, 1));
        // Row amounts appear as sent, e.g. 1500.5 without grouping, while the total is grouped:
        // 900 + 1500.5 = 2,400.5.
        assertEquals("05/08/2568|เจ็บป่วย|1500.5|โอนเข้าบัญชีธนาคาร", row(table, 2));
        assertEquals("รวม||2,400.5|", row(table, 3));
        // Unlike the other screens, this top amount has no ฿ sign; it shows two decimals.
        assertEquals("2,400.50", text(privilege, R.id.amountTop));
        pick(privilege, "2567");
        waitFor(() -> table.getChildCount() == 2);
        assertEquals("ไม่พบข้อมูล", row(table, 1));
    }

    @Test
    public void dentalShowsTheTotalAndThePickedYearsTableOrTheMaintenanceDialog() throws Exception {
        Activity dental = open(openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME), "ทันตกรรม", DentalMenuActivity.class);
        pick(dental, "2568");
        TableLayout table = dental.findViewById(R.id.tableData);
        // pick has already idled the main looper, and the table is read with no further wait.
        assertEquals(4, table.getChildCount());
        assertEquals("12/03/2568|ทันตกรรม|900|โอนเข้าบัญชีธนาคาร", row(table, 1));
        assertEquals("รวม||2,400.5|", row(table, 3));
        // The top shows the dental balance, the same as Home's, not the table's total.
        assertEquals("฿ 300.00", text(dental, R.id.amountTop));
        assertEquals("ข้อมูล ณ วันที่ 30/11/2569", text(dental, R.id.dateText));
        // the gateway refuses the token and its renewal
        GatewayServer.expireTokens();
        Globals.getInstance().setRefresToken("refused-refresh-token");
        pick(dental, "2569");
        // With both the token and its renewal refused, the year pick ends in the server_maintain
        // dialog.
        assertEquals(dental.getString(R.string.server_maintain), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void profileShowsThePersonalRecord() throws Exception {
        Home home = openHome(signIn(false, INSURED, INSURED_PASSWORD), INSURED_NAME);
        home.findViewById(R.id.profileBtn).performClick();
        Intent intent = opened(home);
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        final Activity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // A filled name marks the profile reply as handled.
        waitFor(() -> text(profile, R.id.nameText).length() > 0);
        assertEquals("สมชาย ใจดี", text(profile, R.id.nameText));
        assertEquals(INSURED, text(profile, R.id.idCardText));
        assertEquals("มีสถานะเป็นผู้ประกันตน", text(profile, R.id.statusText));
        // Here the hospital reads "ราชวิถี", while Home shows "โรงพยาบาลราชวิถี".
        assertEquals("ราชวิถี", text(profile, R.id.hospitalNameText));
        assertEquals("01/06/2555", text(profile, R.id.dateText));
        // The member's ID number must not appear in any log message written during the test.
        assertTrue("no ID number in the log", ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains(INSURED)));
    }

    @Test
    public void profileWithoutAPersonalRecordShowsTheMaintenanceDialog() throws Exception {
        // The employer has no personal record; its Home hides the profile button, so the screen is
        // started with the plain intent that button sends.
        signIn(true, EMPLOYER, EMPLOYER_PASSWORD);
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The dialog appears once the reply for the missing record has been handled.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("ปิดปรับปรุงระบบ", shadowOf(dialog).getTitle().toString());
        // The name stays empty because no record was shown.
        assertEquals("", text(profile, R.id.nameText));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's handler run before the check that the screen is closing.
        shadowOf(getMainLooper()).idle();
        assertTrue(profile.isFinishing());
    }

    /** Taps the menu row with this name on Home and builds the screen that the tap started. */
    private static <T extends Activity> T open(Home home, String name, Class<T> screen) {
        // Under Robolectric the tap starts nothing itself. The recorded intent must name the
        // expected screen, which is then built and set up from it.
        Intent intent = tap(home, name);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent tap(Home home, String name) {
        // Every row whose label matches is clicked; a name not in the menu clicks nothing.
        for (View row : menuRows(home)) {
            if (name.equals(((TextView) row.findViewById(R.id.menu_text)).getText().toString())) {
                row.performClick();
            }
        }
        return opened(home);
    }

    private static List<String> menu(Home home) {
        List<String> names = new ArrayList<>();
        // Names are collected in display order, which the menu assertions depend on.
        for (View row : menuRows(home)) {
            names.add(((TextView) row.findViewById(R.id.menu_text)).getText().toString());
        }
        return names;
    }

    /** The menu list's rows, laid out on a tall list so that every row is shown. */
    private static List<View> menuRows(Home home) {
        RecyclerView list = home.findViewById(R.id.list_menu);
        // A RecyclerView only creates child views for rows that fit, so the list is measured and
        // laid out at 480 by 2000. That fits all seven rows of the insured menu; a smaller height
        // would hide later rows from tap and menu.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Picks a year by its value in the screen's year picker. */
    private static void pick(Activity screen, String year) throws InterruptedException {
        // The first year's reply comes first, so that it cannot arrive after the picked year's.
        waitFor(() -> ((TableLayout) screen.findViewById(R.id.tableData)).getChildCount() > 1);
        Spinner spinner = screen.findViewById(R.id.yearDropDown);
        // Each item is compared with the year as a string; a year that is not offered leaves the
        // selection as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (year.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // Idling delivers the new selection to the screen's listener before pick returns.
        shadowOf(getMainLooper()).idle();
    }

    /** The texts of a table row's cells, joined with "|". */
    private static String row(TableLayout table, int index) {
        TableRow row = (TableRow) table.getChildAt(index);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Cells are joined with "|" from the second one on, so an empty cell shows as nothing
            // between bars, e.g. "รวม||4,500|".
            cells.append(i == 0 ? "" : "|").append(((TextView) row.getChildAt(i)).getText());
        }
        return cells.toString();
    }
}
