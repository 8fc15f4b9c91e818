package com.zenleza.punpop.sso;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleza.punpop.sso.model.Globals;

import gateway.GatewayServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that play the person with the phone: a fresh stand-in gateway and session, waiting
 * for the gateway's replies on the main looper, and signing in on the login screen.
 */
final class Phone {
    static final String INSURED = "1100700123455";
    static final String INSURED_PASSWORD = "Test1234";
    static final String INSURED_NAME = "สมชาย ใจดี";
    static final String INSURED_2 = "3100500987657";
    static final String INSURED_2_PASSWORD = "Sso2569";
    static final String EMPLOYER = "0105556012341";
    static final String EMPLOYER_PASSWORD = "Employer99";

    private Phone() {
    }

    /** Starts the gateway (once), resets its data and forgets the app's session. */
    static void freshStart() throws Exception {
        GatewayServer.start();
        GatewayServer.reset();
        Field instance = Globals.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Types the ID and password into a tab of the login screen and presses its sign-in button. */
    static LoginActivity typeAndSignIn(boolean employerTab, String id, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(employerTab ? R.id.login_owner_id : R.id.login_emp_id)).setText(id);
        ((EditText) login.findViewById(employerTab ? R.id.login_owner_password : R.id.login_emp_password)).setText(password);
        login.findViewById(employerTab ? R.id.login_owner_button : R.id.login_emp_button).performClick();
        return login;
    }

    /** Signs in on the login screen and returns the intent of the screen that it opens. */
    static Intent signIn(boolean employerTab, String id, String password) throws InterruptedException {
        final LoginActivity login = typeAndSignIn(employerTab, id, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens Home with the intent that signing in returned and waits until it shows this name. */
    static Home openHome(Intent intent, String name) throws InterruptedException {
        final Home home = Robolectric.buildActivity(Home.class, intent).setup().get();
        waitFor(() -> name.equals(text(home, R.id.userNameText)));
        return home;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen that an activity opened last, or null. */
    static Intent opened(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
