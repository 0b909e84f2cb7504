/*
 * Built from the status code alone; no other outcome data is taken.
 */
package app.result;

/**
 * Outcome of a connection attempt, by status code (4: sign-in required).
 */
public class IntentResult {
    public IntentResult(int statusCode) {
    }
}
