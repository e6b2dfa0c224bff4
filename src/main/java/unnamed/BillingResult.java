/*
 * Holds a billing response code and message, both fixed at construction; any code other than 0,
 * negative codes included, counts as a failure.
 */
package unnamed;

/**
 * The outcome of a billing call: the billing service's response code (0 is success) and a message.
 */
public final class BillingResult {
    final int responseCode;
    final String message;

    public BillingResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return responseCode == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // The message comes first: code 7 with message "x" gives "BillingResult: x (response 7)".
        return "BillingResult: " + message + " (response " + responseCode + ")";
    }
}
