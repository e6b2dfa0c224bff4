/*
 * Wraps an in-app billing failure as a checked exception: the response code and text become a
 * BillingResult, whose message is the exception text and which stays available in error.
 */
package unnamed;

/**
 * 此类只用来作为IAP支付处理的异常。
 */
public final class AppException extends Exception {

  BillingResult error;

  public AppException(int response, String message) {
    this(new BillingResult(response, message));
  }

  public AppException(int response, String message, Exception e) {
    this(new BillingResult(response, message), e);
  }

  private AppException(BillingResult result) {
    this(result, null);
  }

  /**
   * Every public constructor ends here, and the cause may be null.
   */
  private AppException(BillingResult r, Exception cause) {
    super(r.message, cause);
    error = r;
  }
}
