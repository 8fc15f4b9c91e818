/*
 * Robolectric tests of the hospital-change flow against the GatewayServer fake. Each test signs in
 * through the Phone helpers and reaches HospitalMenuActivity by tapping Home's fifth menu row. It
 * then drives the picker and reason boxes through save. Finally it checks what the gateway
 * recorded and which screen or message follows. GatewayServer.savedHospital reads back the
 * recorded hospital and is null when nothing was saved. expireTokens makes the gateway refuse the
 * current tokens. Replies arrive asynchronously, so the tests wait on conditions and idle the main
 * looper instead of asserting right away.
 */
package com.zenleza.punpop.sso;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import gateway.GatewayServer;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static com.zenleza.punpop.sso.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changing hospital: HospitalMenuActivity from Home's menu, and ChangeHospitalAlert. */
@RunWith(RobolectricTestRunner.class)
public class HospitalChangeTest {

    @Before
    public void setUp() throws Exception {
        freshStart();
    }

    /** Signs in, opens Home, waits for it to load, taps the hospital row and opens that screen. */
    private HospitalMenuActivity openHospitalMenu(String id, String password, String name) throws Exception {
        Home home = openHome(signIn(false, id, password), name);
        RecyclerView list = home.findViewById(R.id.list_menu);
        // Position 4 is the fifth row, "เปลี่ยนโรงพยาบาล" in the insured menu order that
        // MemberDataTest checks. Under Robolectric the tap only records an intent, so the screen
        // is built from that intent next.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent intent = opened(home);
        assertEquals(HospitalMenuActivity.class.getName(), intent.getComponent().getClassName());
        HospitalMenuActivity screen = Robolectric.buildActivity(HospitalMenuActivity.class, intent).setup().get();
        final Spinner spinner = screen.findViewById(R.id.hospitalDropDown);
        // A null adapter means the picker is not filled yet; returning earlier would let a test
        // pick from an empty picker.
        waitFor(() -> spinner.getAdapter() != null);
        return screen;
    }

    /** Picks a hospital and a reason box (0 = none), ticks the agreement and presses save. */
    private void save(HospitalMenuActivity screen, int hospital, int reasonBox) {
        ((Spinner) screen.findViewById(R.id.hospitalDropDown)).setSelection(hospital);
        // Idling runs the spinner's selection listener before the boxes are ticked and save is
        // pressed.
        shadowOf(getMainLooper()).idle();
        // reasonBox 1 to 3 picks checkBox1 to checkBox3 through the array, e.g. 3 gives index 2,
        // checkBox3. A value of 0 ticks no box, as the "no reason" case needs.
        if (reasonBox > 0) {
            ((CheckBox) screen.findViewById(new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3}[reasonBox - 1])).setChecked(true);
        }
        ((CheckBox) screen.findViewById(R.id.agreementCheck)).setChecked(true);
        // The agreement is ticked just before the click because the save button starts disabled,
        // as the first test checks.
        screen.findViewById(R.id.saveBtn).performClick();
    }

    private static String item(Spinner spinner, int position) {
        return spinner.getAdapter().getItem(position).toString();
    }

    @Test
    public void savingAChangeRecordsItAndConfirmsThenLeadsHome() throws Exception {
        HospitalMenuActivity screen = openHospitalMenu(INSURED, INSURED_PASSWORD, "สมชาย ใจดี");
        // Nothing is ticked yet, so the button must still be off.
        assertFalse(screen.findViewById(R.id.saveBtn).isEnabled());
        save(screen, 3, 1);
        // The save reply is asynchronous; a recorded next activity marks that it has been handled.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The gateway must now hold a hospital for this member, from the pick at position 3.
        assertEquals("10663", GatewayServer.savedHospital(INSURED));

        Intent next = opened(screen);
        assertEquals(ChangeHospitalAlert.class.getName(), next.getComponent().getClassName());
        // The confirmation is built from the recorded intent to check its three lines: ID number,
        // name and the picked hospital.
        ChangeHospitalAlert alert = Robolectric.buildActivity(ChangeHospitalAlert.class, next).setup().get();
        assertEquals("เลขบัตรประจำตัว : " + INSURED, text(alert, R.id.idCardText));
        assertEquals("ชื่อ-นามสกุล : สมชาย ใจดี", text(alert, R.id.nameText));
        assertEquals("โรงพยาบาล : นพรัตนราชธานี", text(alert, R.id.hospitalText));
        // The back button, the close button and the system Back must each lead to Home.
        alert.findViewById(R.id.backBtn).performClick();
        assertEquals(Home.class.getName(), opened(alert).getComponent().getClassName());
        alert.findViewById(R.id.closeBtn).performClick();
        assertEquals(Home.class.getName(), opened(alert).getComponent().getClassName());
        alert.onBackPressed();
        assertEquals(Home.class.getName(), opened(alert).getComponent().getClassName());
    }

    @Test
    public void noHospitalNoReasonOrAFullHospitalShowTheirToastAndSendNothing() throws Exception {
        HospitalMenuActivity screen = openHospitalMenu(INSURED, INSURED_PASSWORD, "สมชาย ใจดี");
        View progress = screen.findViewById(R.id.progressBarHolder);
        // {hospital position, reason box, toast}: none picked, no reason, a full hospital (10662*)
        Object[][] cases = {{0, 1, "กรุณาเลือกโรงพยาบาล"},
                {1, 0, "กรุณาเลือกสาเหตุการเปลี่ยนโรงพยาบาล"},
                {2, 3, "โรงพยาบาลนี้เต็มแล้ว"}};
        // Each case must show its own toast. The progress overlay must stay hidden, since no
        // request goes out. save leaves its boxes ticked, so boxes 1 and 3 are cleared after every
        // case. Otherwise case one's box 1 would still be ticked when case two checks the missing
        // reason.
        for (Object[] c : cases) {
            // Resetting stops a toast from the previous case from passing this case's check.
            ShadowToast.reset();
            save(screen, (Integer) c[0], (Integer) c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, progress.getVisibility());
            ((CheckBox) screen.findViewById(R.id.checkBox1)).setChecked(false);
            ((CheckBox) screen.findViewById(R.id.checkBox3)).setChecked(false);
        }
        // No case may have reached the gateway or opened the confirmation.
        assertNull(GatewayServer.savedHospital(INSURED));
        assertNull(opened(screen));
    }

    @Test
    public void theMembersListsAndReasonsFillThePickerAndBoxes() throws Exception {
        HospitalMenuActivity screen = openHospitalMenu(INSURED, INSURED_PASSWORD, "สมชาย ใจดี");
        Spinner spinner = screen.findViewById(R.id.hospitalDropDown);
        // A placeholder at 0 plus three member hospitals; position 0, the placeholder, is what the
        // first toast case saves with.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("เลือกโรงพยาบาล", item(spinner, 0));
        assertEquals("นพรัตนราชธานี", item(spinner, 3));
        // The all-hospitals list loads on its own; ticking the box before it arrives is covered by
        // the last test.
        waitFor(() -> allHospitals(screen).size() > 0);
        CheckBox all = screen.findViewById(R.id.allHospital);
        all.setChecked(true);
        shadowOf(getMainLooper()).idle();
        // With all hospitals ticked the picker holds the placeholder plus six entries, so position
        // 6 is the last.
        assertEquals(7, spinner.getAdapter().getCount());
        assertEquals("สมุทรปราการ", item(spinner, 6));
        all.setChecked(false);
        // Unticking returns to the four-entry member list with no further wait.
        assertEquals(4, spinner.getAdapter().getCount());

        CheckBox box1 = screen.findViewById(R.id.checkBox1);
        CheckBox box2 = screen.findViewById(R.id.checkBox2);
        CheckBox box3 = screen.findViewById(R.id.checkBox3);
        assertEquals("ย้ายที่พักอาศัย", box1.getText().toString());
        assertEquals("ย้ายที่ทำงาน", box2.getText().toString());
        assertEquals("เปลี่ยนตามสิทธิประจำปี", box3.getText().toString());
        // For this member box 2 is disabled while boxes 1 and 3 are usable. INSURED_2 below gets
        // box 2 enabled and no box 3, so the boxes differ with each member's reasons.
        assertTrue(box1.isEnabled() && box3.isEnabled() && box3.getVisibility() == View.VISIBLE);
        assertFalse(box2.isEnabled());

        HospitalMenuActivity other = openHospitalMenu(INSURED_2, INSURED_2_PASSWORD, "สุดา รักไทย");
        assertEquals("ย้ายที่ทำงาน", text(other, R.id.checkBox2));
        assertTrue(other.findViewById(R.id.checkBox2).isEnabled());
        assertEquals(View.GONE, other.findViewById(R.id.checkBox3).getVisibility());
    }

    @Test
    public void aRefusalFromTheGatewayShowsInTheDialog() throws Exception {
        HospitalMenuActivity first = openHospitalMenu(INSURED_2, INSURED_2_PASSWORD, "สุดา รักไทย");
        // The first save for INSURED_2 is accepted and leads to the confirmation.
        save(first, 3, 2);
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(ChangeHospitalAlert.class.getName(), opened(first).getComponent().getClassName());

        // Reopens the screen with the same intent, as a second attempt within the same year.
        Intent again = first.getIntent();
        HospitalMenuActivity second = Robolectric.buildActivity(HospitalMenuActivity.class, again).setup().get();
        final Spinner spinner = second.findViewById(R.id.hospitalDropDown);
        waitFor(() -> spinner.getAdapter() != null);
        save(second, 1, 1);
        // This time the refusal comes as a dialog instead of the confirmation screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ท่านได้ยื่นขอเปลี่ยนโรงพยาบาลแล้ว ไม่สามารถยื่นขอเปลี่ยนซ้ำได้ในปีนี้",
                ((TextView) dialog.findViewById(R.id.text_message)).getText().toString());
        assertNull(opened(second));
        // The earlier choice is still the one recorded; the refused pick at position 1 did not
        // replace it.
        assertEquals("10714", GatewayServer.savedHospital(INSURED_2));
        dialog.findViewById(R.id.button_confirm).performClick();
        // Confirming the dialog closes the screen.
        assertTrue(second.isFinishing());
    }

    @Test
    public void anErrorAnswerToTheSaveOpensNoConfirmation() throws Exception {
        HospitalMenuActivity screen = openHospitalMenu(INSURED, INSURED_PASSWORD, "สมชาย ใจดี");
        // From here the gateway refuses the current tokens, so the save is answered with an error.
        GatewayServer.expireTokens();
        save(screen, 3, 1);
        // The progress overlay hides again once the answer is handled; only then does checking for
        // no new screen mean anything.
        waitFor(() -> screen.findViewById(R.id.progressBarHolder).getVisibility() == View.GONE);
        assertNull(opened(screen));
    }

    @Test
    public void aPickFromAllHospitalsTickedBeforeTheListsLoadIsSaved() throws Exception {
        Intent intent = openHospitalMenu(INSURED, INSURED_PASSWORD, "สมชาย ใจดี").getIntent();
        // create() alone stops before start and resume, so the box below is ticked before the
        // lists have loaded.
        ActivityController<HospitalMenuActivity> early = Robolectric.buildActivity(HospitalMenuActivity.class, intent).create();
        ((CheckBox) early.get().findViewById(R.id.allHospital)).setChecked(true);
        HospitalMenuActivity screen = early.start().resume().visible().get();
        waitFor(() -> allHospitals(screen).size() > 0);
        // Position 6 exists only in the all-hospitals list, since the member list ends at 3, so a
        // saved value proves the early tick was kept.
        save(screen, 6, 1);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("10714", GatewayServer.savedHospital(INSURED));
    }

    @SuppressWarnings("unchecked")
    private static List<String> allHospitals(HospitalMenuActivity screen) {
        // Reads the private AllhospitalList field by its name; if that field is renamed or
        // retyped, these tests fail with an AssertionError.
        try {
            Field f = HospitalMenuActivity.class.getDeclaredField("AllhospitalList");
            f.setAccessible(true);
            return (List<String>) f.get(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
