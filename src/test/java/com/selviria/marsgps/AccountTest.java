/*
 * Drives the registration, profile and password-change screens against the test server. It types
 * into their fields, clicks their buttons and checks the toast each shows or the session saved in
 * PrefManage. expectToast fills the whole register form in REGISTER_FORM order and checks the
 * message at once, while the other tests wait for server replies with waitFor.
 */
package com.selviria.marsgps;

import com.selviria.marsgps.definitions.ChangePasswordActivity;
import com.selviria.marsgps.utility.PrefManage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class AccountTest extends AppTest {
    /**
     * Field order for fill(): user name, first name, last name, national code, phone, password,
     * repeat and email.
     */
    private static final int[] REGISTER_FORM = {R.id.register_userName_ET, R.id.register_fName_ET, R.id.register_lName_ET,
            R.id.register_codeID_ET, R.id.register_phonenumber_ET, R.id.register_password_ET, R.id.register_passwordRepeat_ET,
            R.id.register_email_ET};
    private static final int[] PASSWORD_FORM = {R.id.editText_oldPass_changePassword, R.id.editText_pass_changePassword,
            R.id.editText_rePass_changePassword};

    private static void expectToast(RegisterActivity activity, int message, String... form) {
        fill(activity, REGISTER_FORM, form);
        click(activity, R.id.register_btn);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeringLogsTheNewUserIn() throws Exception {
        final RegisterActivity register = start(RegisterActivity.class);
        fill(register, REGISTER_FORM, "09123334444", "Nika", "Jafari", "0011223344", "09123334444", "pw", "pw", "nika@example.com");
        click(register, R.id.register_btn);
        waitFor(() -> nextStarted(register) != null);
        PrefManage sp = new PrefManage(register);
        // A successful register saves the session with status 1, the name as first and last joined
        // by a space, and the typed number as user.
        assertEquals(1, sp.getStatus());
        assertEquals("Nika Jafari", sp.getName());
        assertEquals("09123334444", sp.getUser());

        // A second register with the same details must be refused with the already-exists toast.
        final RegisterActivity again = start(RegisterActivity.class);
        fill(again, REGISTER_FORM, "09123334444", "Nika", "Jafari", "0011223344", "09123334444", "pw", "pw", "nika@example.com");
        click(again, R.id.register_btn);
        String exists = again.getString(R.string.username_already_exists);
        waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registrationChecksThePhoneCodeAndPasswords() {
        RegisterActivity register = start(RegisterActivity.class);
        // A 9-digit national code or a 10-digit phone gives the joint phone-and-code message; an
        // 11-digit phone not starting 09 gives the phone message.
        expectToast(register, R.string.message_phone_natioanalCode_not_correct, "u", "a", "b", "001122334", "09123334445", "p", "p", "e");
        expectToast(register, R.string.message_phone_natioanalCode_not_correct, "u", "a", "b", "0011223344", "0912333444", "p", "p", "e");
        expectToast(register, R.string.message_phone_not_correct, "u", "a", "b", "0011223344", "08123334445", "p", "p", "e");
        expectToast(register, R.string.message_phone_not_correct, "u", "a", "b", "0011223344", "00123334445", "p", "p", "e");
        expectToast(register, R.string.message_pass_not_match, "u", "a", "b", "0011223344", "09123334445", "p", "q", "e");
        // An empty user name alone is enough for the fill-form message.
        expectToast(register, R.string.message_fill_form, "", "a", "b", "0011223344", "09123334445", "p", "p", "e");
        // None of these attempts may sign the user in.
        assertEquals(0, new PrefManage(register).getStatus());
    }

    @Test
    public void profileIsLoadedCheckedAndSaved() throws Exception {
        signIn("en", "09122222222");
        final EditprofileActivity profile = start(EditprofileActivity.class);
        // The form fills in only after the server answers, so the test waits for the first name.
        waitFor(() -> text(profile, R.id.editProfile_fName_ET).equals("Reza"));
        assertEquals("0087654321", text(profile, R.id.editProfile_codeID_ET));
        // A phone starting with 1 is refused without waiting; its toast is already there after the
        // click.
        type(profile, R.id.editProfile_phonenumber_ET, "19122222222");
        click(profile, R.id.editProfile_btn);
        assertEquals(profile.getString(R.string.message_phone_not_correct), ShadowToast.getTextOfLatestToast());
        type(profile, R.id.editProfile_phonenumber_ET, "09122222222");
        type(profile, R.id.editProfile_lName_ET, "Karimi-Nejad");
        click(profile, R.id.editProfile_btn);
        waitFor(profile::isFinishing);
        // Saving also updates the stored display name, and reopening checks that the server kept
        // the new last name.
        assertEquals("Reza Karimi-Nejad", new PrefManage(profile).getName());
        EditprofileActivity reopened = start(EditprofileActivity.class);
        waitFor(() -> text(reopened, R.id.editProfile_lName_ET).equals("Karimi-Nejad"));
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndARepeat() throws Exception {
        signIn("en", "09122222222");
        final ChangePasswordActivity change = start(ChangePasswordActivity.class);
        // Empty new passwords give the fill-form toast and different ones the mismatch toast, both
        // without waiting; a wrong current password is caught only after the server replies.
        fill(change, PASSWORD_FORM, "5678", "", "");
        click(change, R.id.register_btn);
        assertEquals(change.getString(R.string.message_fill_form), ShadowToast.getTextOfLatestToast());
        fill(change, PASSWORD_FORM, "5678", "abcd", "abce");
        click(change, R.id.register_btn);
        assertEquals(change.getString(R.string.message_pass_not_match), ShadowToast.getTextOfLatestToast());
        fill(change, PASSWORD_FORM, "0000", "abcd", "abcd");
        click(change, R.id.register_btn);
        String wrong = change.getString(R.string.wrong_password);
        waitFor(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        // 5678 is the current password the server expects for this user; success closes the screen
        // and shows the success toast.
        fill(change, PASSWORD_FORM, "5678", "abcd", "abcd");
        click(change, R.id.register_btn);
        waitFor(change::isFinishing);
        assertEquals(change.getString(R.string.successfully), ShadowToast.getTextOfLatestToast());
    }
}
