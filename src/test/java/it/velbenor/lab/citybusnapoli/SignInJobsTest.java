/*
 * Walks the sign-in screens that guard the tickets, always entering from the Alibus page's buy
 * button, and checks where each action leads and what each one refuses. In the helpers, a click is
 * followed by idling the main looper and reading the next started intent. That intent is then used
 * to build the next activity, so every hop follows the app's real navigation. All tests share one
 * FirebaseAuth instance whose accounts last for the whole run, so each test starts signed out and
 * makes unique addresses from a static counter. Refusals are read either from the error marks on
 * fields or from the latest dialog.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import it.velbenor.lab.citybusnapoli.activity.AlibusActivity;
import it.velbenor.lab.citybusnapoli.activity.LoginActivity;
import it.velbenor.lab.citybusnapoli.activity.LoginSignupActivity;
import it.velbenor.lab.citybusnapoli.activity.SignupActivity;
import it.velbenor.lab.citybusnapoli.activity.TicketsTabActivity;

/**
 * Issue 16: the sign-in in front of the tickets (chooser, login, sign-up, password reset), run
 * from the Alibus page that the drawer opens, against the local sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * The counter is static because JUnit creates a new instance for each test, and addresses must
     * still differ across the whole class.
     */
    private static int accounts;
    /**
     * getInstance() returns one shared instance, so sign-in state carries over from test to test
     * unless it is cleared.
     */
    private final FirebaseAuth auth = FirebaseAuth.getInstance();

    @Before
    public void signedOut() {
        // Runs before every test, so no test inherits a user that an earlier test left signed in.
        auth.signOut();
    }

    /** A fresh address each time: the stand-in keeps its accounts for the whole run. */
    private static String newEmail() {
        // The pre-increment makes the first address end in 1, the next in 2, and so on.
        return "rider" + (++accounts) + "@example.org";
    }

    private String existingAccount(String password) {
        String email = newEmail();
        // Creating the account also signs it in, so it is signed out straight away and the caller
        // starts from a signed-out state.
        auth.createUserWithEmailAndPassword(email, password);
        auth.signOut();
        return email;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() brings the activity to resumed and visible with the given intent, so screens see
        // whatever the previous screen put in it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent clickAndNext(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Idling between the click and the read lets handlers that post their navigation, or wait
        // on a sign-in result, start their activity first; null is returned when nothing was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static CharSequence error(Activity activity, int field) {
        // Returns null when the field has no error, which several tests assert.
        return ((EditText) activity.findViewById(field)).getError();
    }

    /** The chooser as the Alibus page's buy action opens it for a signed-out user. */
    private static LoginSignupActivity chooserFromAlibus() throws Exception {
        AlibusActivity alibus = Backends.alibusFromDrawer();
        // The chooser opens only when nobody is signed in, so this class check also catches a user
        // left signed in.
        Intent next = clickAndNext(alibus, R.id.visit_button);
        assertEquals(LoginSignupActivity.class.getName(), next.getComponent().getClassName());
        return start(LoginSignupActivity.class, next);
    }

    private static LoginActivity loginFromAlibus() throws Exception {
        LoginSignupActivity chooser = chooserFromAlibus();
        // Each hop asserts its target before starting it, so a wrong route fails at the step where
        // it happens.
        Intent next = clickAndNext(chooser, R.id.login_button);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return start(LoginActivity.class, next);
    }

    private static String shownMessage() {
        // Reads the latest platform AlertDialog, which is where the login and sign-up refusals
        // appear.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String appCompatMessage(androidx.appcompat.app.AlertDialog dialog) {
        // The reset dialogs are AppCompat ones, found through ShadowDialog, so their text is read
        // from their android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    // Job 1: the buy action opens the chooser when signed out and the tickets when signed in.
    @Test
    public void ticketsGateOpensChooserOrTickets() throws Exception {
        AlibusActivity alibus = Backends.alibusFromDrawer();
        assertEquals(LoginSignupActivity.class.getName(),
                clickAndNext(alibus, R.id.visit_button).getComponent().getClassName());

        // The same button on the same page now leads to the tickets, so sign-in is checked at
        // click time, not when the page was built.
        auth.signInWithEmailAndPassword(existingAccount("secret1"), "secret1");
        assertEquals(TicketsTabActivity.class.getName(),
                clickAndNext(alibus, R.id.visit_button).getComponent().getClassName());

        // Opening the chooser directly while signed in forwards to the tickets and finishes the
        // chooser right away.
        LoginSignupActivity chooser = start(LoginSignupActivity.class,
                new Intent(alibus, LoginSignupActivity.class));
        assertEquals(TicketsTabActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());
    }

    // Job 1, leaving: the tickets screen's log-out signs out and closes it.
    @Test
    public void ticketsLogOutSignsOut() throws Exception {
        auth.signInWithEmailAndPassword(existingAccount("secret1"), "secret1");
        TicketsTabActivity tickets = start(TicketsTabActivity.class, clickAndNext(Backends.alibusFromDrawer(), R.id.visit_button));
        // Log-out is an options-menu item, and clickMenuItem selects it the way the menu would.
        shadowOf(tickets).clickMenuItem(R.id.action_log_out);
        assertNull(auth.getCurrentUser());
        assertTrue(tickets.isFinishing());
    }

    // Job 2: login with e-mail and password opens the tickets.
    @Test
    public void loginOpensTickets() throws Exception {
        String email = existingAccount("secret1");
        LoginActivity login = loginFromAlibus();
        type(login, R.id.email_field, email);
        type(login, R.id.password_field, "secret1");
        // The sign-in result arrives within the idle inside clickAndNext, so the tickets intent is
        // already recorded.
        Intent next = clickAndNext(login, R.id.login_button);

        assertEquals(TicketsTabActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes once the tickets start, so it is no longer on the back stack.
        assertTrue(login.isFinishing());
        assertEquals(email, auth.getCurrentUser().getEmail());
    }

    // Job 3: sign-up with name, e-mail and password creates the account and opens the tickets.
    @Test
    public void signUpCreatesAccountAndOpensTickets() throws Exception {
        LoginSignupActivity chooser = chooserFromAlibus();
        Intent toSignup = clickAndNext(chooser, R.id.signup_button);
        assertEquals(SignupActivity.class.getName(), toSignup.getComponent().getClassName());
        SignupActivity signup = start(SignupActivity.class, toSignup);
        String email = newEmail();
        type(signup, R.id.fullname_input, "Maria Esposito");
        type(signup, R.id.email_input, email);
        type(signup, R.id.password_input, "secret1");
        Intent next = clickAndNext(signup, R.id.signup_button);

        assertEquals(TicketsTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(signup.isFinishing());
        FirebaseUser user = auth.getCurrentUser();
        assertEquals(email, user.getEmail());
        // The full name becomes the user's display name, so sign-up sets the profile as well as
        // creating the account.
        assertEquals("Maria Esposito", user.getDisplayName());
    }

    // Job 4: the reset link's confirm dialog sends the reset and the login screen closes.
    @Test
    public void passwordResetSendsAndClosesLogin() throws Exception {
        String email = existingAccount("secret1");
        LoginActivity login = loginFromAlibus();
        type(login, R.id.email_field, email);
        // On this screen signupLink is the password-reset action: it asks for confirmation in a
        // dialog that quotes the typed address.
        login.findViewById(R.id.signupLink).performClick();
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(appCompatMessage(confirm).contains(email));

        // Confirming sends the reset, and once the looper runs, a second dialog reports the
        // outcome.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog sent = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.password_reset_sent), appCompatMessage(sent));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.isFinishing());
        // Dismissing that dialog closes the login screen without setting a result, so the result
        // code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    // Each screen's second button opens the screen its label names.
    @Test
    public void loginAndSignupLinksOpenEachOther() throws Exception {
        LoginActivity login = loginFromAlibus();
        // signup_button opens sign-up and finishes login, so the two screens replace each other
        // instead of stacking.
        Intent toSignup = clickAndNext(login, R.id.signup_button);
        assertEquals(SignupActivity.class.getName(), toSignup.getComponent().getClassName());
        assertTrue(login.isFinishing());

        SignupActivity signup = start(SignupActivity.class, toSignup);
        // On the sign-up screen, the button with id signup_google_button is the one that leads to
        // login.
        assertEquals(LoginActivity.class.getName(),
                clickAndNext(signup, R.id.signup_google_button).getComponent().getClassName());
        // Neither hop signs anyone in.
        assertNull(auth.getCurrentUser());
    }

    // The login form's checks stop before any sign-in; an empty e-mail is the harmless mistake.
    @Test
    public void loginFormChecksStopBeforeSignIn() throws Exception {
        // An existing account lets the third step pass the e-mail check, so the form stops on the
        // password instead.
        String email = existingAccount("secret1");
        LoginActivity login = loginFromAlibus();
        // The checks run in order and stop at the first failure: empty e-mail, malformed e-mail,
        // empty password, then short password.
        clickAndNext(login, R.id.login_button);
        assertEquals(login.getString(R.string.loginInsertEmail), error(login, R.id.email_field));

        type(login, R.id.email_field, "rider-at-example");
        clickAndNext(login, R.id.login_button);
        assertEquals(login.getString(R.string.loginInsertValidEmail), error(login, R.id.email_field));

        type(login, R.id.email_field, email);
        clickAndNext(login, R.id.login_button);
        // A well-formed address clears the e-mail error before the password is checked.
        assertNull(error(login, R.id.email_field));
        assertEquals(login.getString(R.string.loginInsertPassword), error(login, R.id.password_field));

        type(login, R.id.password_field, "12345");
        clickAndNext(login, R.id.login_button);
        // Five characters are refused, with the message formatted using 6 as its argument.
        assertEquals(login.getString(R.string.loginPasswordSmall, 6), error(login, R.id.password_field));

        assertNull(auth.getCurrentUser());
        // None of the four attempts started a screen or signed anyone in.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    // A refused login shows the message the app maps the refusal to and stays on the screen.
    @Test
    public void loginRefusalsShowMappedMessages() throws Exception {
        String email = existingAccount("secret1");
        LoginActivity login = loginFromAlibus();
        // An unknown address and a wrong password get different messages, so the reason for the
        // refusal is mapped to its own text.
        type(login, R.id.email_field, "nobody@example.org");
        type(login, R.id.password_field, "secret1");
        clickAndNext(login, R.id.login_button);
        assertEquals(login.getString(R.string.email_not_found), shownMessage());

        type(login, R.id.email_field, email);
        type(login, R.id.password_field, "wrong-1");
        clickAndNext(login, R.id.login_button);
        assertEquals(login.getString(R.string.wrong_password), shownMessage());

        // Repeating the wrong password five more times on the same account leads to a third,
        // separate refusal message.
        for (int i = 0; i < 5; i++) {
            clickAndNext(login, R.id.login_button);
        }
        assertEquals(login.getString(R.string.too_many_failures), shownMessage());

        // The progress dialog shown while signing in is dismissed after a refusal.
        assertFalse(login.progressDialog.isShowing());
        assertNull(auth.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    // Sign-up checks the e-mail and password fields; an address in use is refused with a message.
    @Test
    public void signUpRefusesWeakPasswordAndAddressInUse() throws Exception {
        String taken = existingAccount("secret1");
        SignupActivity signup = start(SignupActivity.class, clickAndNext(chooserFromAlibus(), R.id.signup_button));
        type(signup, R.id.fullname_input, "Maria Esposito");
        // A malformed address is flagged on the e-mail field, even though the password is valid.
        type(signup, R.id.email_input, "maria.example.org");
        type(signup, R.id.password_input, "secret1");
        clickAndNext(signup, R.id.signup_button);
        assertEquals(signup.getString(R.string.signup_insert_valid_email), error(signup, R.id.email_input));

        type(signup, R.id.email_input, newEmail());
        type(signup, R.id.password_input, "12345");
        clickAndNext(signup, R.id.signup_button);
        assertNull(error(signup, R.id.email_input));
        // With a fresh valid address and a five-character password, only the password field is
        // flagged.
        assertEquals(signup.getString(R.string.signup_password_small, 6), error(signup, R.id.password_input));
        assertNull(auth.getCurrentUser());

        type(signup, R.id.email_input, taken);
        type(signup, R.id.password_input, "secret2");
        // An address already in use passes the form checks and is refused by the sign-in service;
        // the dialog starts with the general error text, possibly followed by more.
        Intent next = clickAndNext(signup, R.id.signup_button);
        assertNull(next);
        assertTrue(shownMessage().startsWith(signup.getString(R.string.general_error)));
        assertNull(auth.getCurrentUser());
        assertFalse(signup.isFinishing());
    }

    // A reset for an unknown address tells the refusal; an empty address opens no dialog at all.
    @Test
    public void passwordResetForUnknownAddress() throws Exception {
        LoginActivity login = loginFromAlibus();
        // Keeps whichever dialog was latest before the click, so the test can show that the
        // empty-address click added none.
        android.app.Dialog shown = ShadowDialog.getLatestDialog(); // the main screen's, if any
        login.findViewById(R.id.signupLink).performClick();
        // With no address typed, the e-mail field is marked instead of the confirm dialog opening.
        assertEquals(login.getString(R.string.loginInsertEmail), error(login, R.id.email_field));
        assertEquals(shown, ShadowDialog.getLatestDialog());

        type(login, R.id.email_field, "nobody@example.org");
        login.findViewById(R.id.signupLink).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog answer = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // For an unknown address the answer is some non-empty text other than the sent message;
        // its exact wording is not pinned down.
        assertFalse(appCompatMessage(answer).equals(login.getString(R.string.password_reset_sent)));
        assertFalse(appCompatMessage(answer).isEmpty());
        answer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing the refusal also closes the login screen, just as after a successful reset.
        assertTrue(login.isFinishing());
    }
}
