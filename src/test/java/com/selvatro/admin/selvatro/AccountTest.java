package com.selvatro.admin.selvatro;

import static com.selvatro.admin.selvatro.Harness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startBackEnd() throws Exception {
        Harness.startBackEnd();
    }

    /* Types the values into the fields, clicks the button and returns the message of the dialog it opens, or null */
    private static String submit(View root, int button, int[] fields, String... values) {
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < fields.length; i++) {
            ((EditText) root.findViewById(fields[i])).setText(values[i]);
        }
        root.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == before ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void waitForToast(final String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static final int[] REGISTER = {R.id.input_name, R.id.input_email, R.id.input_mobile, R.id.input_password,
            R.id.re_input_password};

    @Test
    public void registerChecksEachFieldInOrder() {
        View form = Robolectric.setupActivity(Register.class).getWindow().getDecorView();
        assertEquals("Name field cannot be less than two characters", submit(form, R.id.btn_signup, REGISTER, "A", "bad", "1", "", ""));
        assertEquals("Enter a valid E-mail", submit(form, R.id.btn_signup, REGISTER, "Anu", "bad", "1", "", ""));
        assertEquals("Please enter valid mobile number", submit(form, R.id.btn_signup, REGISTER, "Anu", "anu@example.com", "98765", "", ""));
        assertEquals("Password  field is empty.", submit(form, R.id.btn_signup, REGISTER, "Anu", "anu@example.com", "9876543210", "", ""));
        assertEquals("Password  cannot be less then 4 digit.", submit(form, R.id.btn_signup, REGISTER, "Anu", "anu@example.com", "9876543210", "abc", "abc"));
        assertEquals("Incorrect confirmation password", submit(form, R.id.btn_signup, REGISTER, "Anu", "anu@example.com", "9876543210", "abcd", "abce"));
    }

    @Test
    public void registerGivesTheServersThreeAnswers() throws Exception {
        String mobile = Harness.newMobile();
        Register register = Robolectric.setupActivity(Register.class);
        View form = register.getWindow().getDecorView();
        submit(form, R.id.btn_signup, REGISTER, "Anu", "anu@example.com", mobile, "pass1", "pass1");
        waitForToast("Registration successful.");
        assertTrue(register.isFinishing());

        form = Robolectric.setupActivity(Register.class).getWindow().getDecorView();
        submit(form, R.id.btn_signup, REGISTER, "Ravi", "ravi@example.com", mobile, "pass2", "pass2");
        waitForToast("This mobile number is already registered with us.");
        submit(form, R.id.btn_signup, REGISTER, "  ", "ravi@example.com", Harness.newMobile(), "pass2", "pass2");
        waitForToast("Please register again.");
    }

    @Test
    public void registerThatCannotReachTheServerDoesNotSayTheNumberIsTaken() throws Exception {
        Register register = Robolectric.setupActivity(Register.class);
        Harness.breakUrl(register, "url");
        submit(register.getWindow().getDecorView(), R.id.btn_signup, REGISTER, "Anu", "anu@example.com", Harness.newMobile(), "pass1", "pass1");
        waitForToast("Error Occurred,please try again.");
    }

    private static final int[] LOGIN = {R.id.input_mobile, R.id.input_password};

    @Test
    public void loginStoresTheUserAndRefusesAWrongPassword() throws Exception {
        String mobile = Harness.newMobile();
        Harness.post("http://shop.example/api/registration.php", "name", "Meena", "email", "meena@example.com",
                "mobile", mobile, "password", "right1");
        Login login = Robolectric.setupActivity(Login.class);
        View form = login.getWindow().getDecorView();
        assertEquals("Please enter valid mobile number", submit(form, R.id.btn_login, LOGIN, "12345", "x"));
        assertEquals("Password  field is empty.", submit(form, R.id.btn_login, LOGIN, mobile, ""));
        submit(form, R.id.btn_login, LOGIN, mobile, "wrong1");
        waitForToast("Mobile number or password is incorrect.");
        assertFalse(login.isFinishing());

        submit(form, R.id.btn_login, LOGIN, mobile, "right1");
        until(login::isFinishing);
        SharedPreferences user = login.getSharedPreferences(login.getString(R.string.spref_name), Context.MODE_PRIVATE);
        assertFalse(user.getString("id", "").isEmpty());
        assertEquals("Meena", user.getString("name", ""));
        assertEquals("meena@example.com", user.getString("email", ""));
        assertEquals(mobile, user.getString("mobile", ""));

        login.findViewById(R.id.link_signup).performClick();
        assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    private static View fragment(int menuItem) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(menuItem);
        until(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        return main.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private static final int[] PROFILE = {R.id.input_name, R.id.input_email, R.id.input_mobile};

    @Test
    public void editProfileIsPrefilledCheckedAndSent() throws Exception {
        String mobile = Harness.logIn();
        View form = fragment(R.id.edit_profile);
        assertEquals("Test User", Harness.text(form, R.id.input_name));
        assertEquals("test@example.com", Harness.text(form, R.id.input_email));
        assertEquals(mobile, Harness.text(form, R.id.input_mobile));

        assertEquals("Name field cannot empty.", submit(form, R.id.btn_signup, PROFILE, "", "x", "1"));
        assertEquals("Name field cannot be less than two characters", submit(form, R.id.btn_signup, PROFILE, "T", "x", "1"));
        assertEquals("Enter a valid e-mail id.", submit(form, R.id.btn_signup, PROFILE, "Tara", "x@", "1"));
        assertEquals("Please enter valid mobile number", submit(form, R.id.btn_signup, PROFILE, "Tara", "tara@example.com", "1"));
        String newMobile = Harness.newMobile();
        submit(form, R.id.btn_signup, PROFILE, "Tara", "tara@example.com", newMobile);
        waitForToast("profile updated  Successfully.");
        assertTrue(Harness.post("http://shop.example/api/login.php", "mobile", newMobile, "password", "secret1")
                .contains("\"name\":\"Tara\""));
        form = fragment(R.id.edit_profile);
        assertEquals("Tara", Harness.text(form, R.id.input_name));
        assertEquals(newMobile, Harness.text(form, R.id.input_mobile));

        Harness.post("http://shop.example/api/registration.php", "name", "Other", "email", "o@example.com",
                "mobile", mobile, "password", "other1");
        submit(form, R.id.btn_signup, PROFILE, "Tara", "tara@example.com", mobile);
        waitForToast("Error Occurred,please try again.");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static final int[] PASSWORDS = {R.id.input_old_password, R.id.input_new_password, R.id.input_retype_password};

    @Test
    public void changePasswordIsCheckedAndNeedsTheRightOldPassword() throws Exception {
        String mobile = Harness.logIn();
        View form = fragment(R.id.change_password);
        assertEquals("Password  field is empty", submit(form, R.id.btn_signup, PASSWORDS, "abc", "newpass", "newpass"));
        assertEquals("Password  field is empty", submit(form, R.id.btn_signup, PASSWORDS, "secret1", "abcdefghijk", "abcdefghijk"));
        assertEquals("Incorrect confirmation password", submit(form, R.id.btn_signup, PASSWORDS, "secret1", "newpass", "newpas"));

        submit(form, R.id.btn_signup, PASSWORDS, "secret9", "newpass", "newpass");
        waitForToast("Error Occurred(old password is incorrect).");
        submit(form, R.id.btn_signup, PASSWORDS, "secret1", "newpass", "newpass");
        waitForToast("Password updated  Successfully.");
        assertTrue(Harness.post("http://shop.example/api/login.php", "mobile", mobile, "password", "newpass").startsWith("[{"));

        submit(form, R.id.btn_signup, PASSWORDS, "newpass", "newpass2", "newpass2");
        int toasts = ShadowToast.shownToastCount();
        shadowOf((MainActivity) form.getContext()).clickMenuItem(R.id.edit_profile); // the user leaves before the answer
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Password updated  Successfully.", ShadowToast.getTextOfLatestToast());
    }
}
