// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth, not served by any
// registry here). A sign-in service is not rebuilt: this plain local stand-in keeps its e-mail
// accounts in memory for the life of the process, with the public names the app calls. Results
// are play-services-tasks Tasks, completed through a TaskCompletionSource.
package com.google.firebase.auth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseTooManyRequestsException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    /** Consecutive wrong passwords after which an account refuses sign-in for a while. */
    private static final int MAX_FAILURES = 5;
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Held only in memory, so a new process starts signed out, unlike Firebase Authentication,
     * which keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    static final class Account {
        final FirebaseUser user;
        String password;
        int failures;

        Account(String email, String password) {
            this.password = password;
            this.user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email);
        }
    }

    /**
     * Always returns the one process-wide instance. Firebase Authentication instead takes it from
     * the default FirebaseApp and throws IllegalStateException if that app was never initialized.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        Account account = accounts.get(email.trim().toLowerCase());
        if (account == null) {
            return fail(new FirebaseAuthInvalidUserException(
                    "There is no user record corresponding to this identifier."));
        }
        if (account.failures >= MAX_FAILURES) {
            return fail(new FirebaseTooManyRequestsException(
                    "Access to this account has been temporarily disabled due to many failed login attempts."));
        }
        if (!account.password.equals(password)) {
            account.failures++;
            return fail(new FirebaseAuthInvalidCredentialsException(
                    "The password is invalid or the user does not have a password."));
        }
        account.failures = 0;
        return signIn(account);
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Preconditions.checkNotEmpty(email);
        Preconditions.checkNotEmpty(password);
        String key = email.trim().toLowerCase();
        if (!isValidEmail(key)) {
            return fail(new FirebaseAuthInvalidCredentialsException(
                    "The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return fail(new FirebaseAuthWeakPasswordException(
                    "The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (accounts.containsKey(key)) {
            return fail(new FirebaseAuthUserCollisionException(
                    "The email address is already in use by another account."));
        }
        Account account = new Account(key, password);
        accounts.put(key, account);
        return signIn(account);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        Preconditions.checkNotEmpty(email);
        Account account = accounts.get(email.trim().toLowerCase());
        if (account == null) {
            return fail(new FirebaseAuthInvalidUserException(
                    "There is no user record corresponding to this identifier."));
        }
        // No mail leaves this machine: the reset lifts a lock from failed attempts, as a new
        // password chosen through the mailed link would.
        account.failures = 0;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private Task<AuthResult> signIn(Account account) {
        currentUser = account.user;
        final FirebaseUser user = account.user;
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        source.setResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
        return source.getTask();
    }

    private static boolean isValidEmail(String email) {
        int at = email.indexOf('@');
        return at > 0 && at == email.lastIndexOf('@') && email.indexOf('.', at) > at + 1
                && !email.endsWith(".") && email.indexOf(' ') < 0;
    }

    /**
     * Tasks here, from fail, signIn and the reset, are already complete when returned, while
     * Firebase Authentication completes them after a round trip to its servers.
     */
    private static <T> Task<T> fail(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
