/*
 * Wraps one message string; because of the concatenation, toString yields "null" for a null
 * message.
 */
package unnamed;

public final class ErrorMessage {
	
	private String message;
	
	public ErrorMessage(String message) {
		this.message = message;
	}

	@Override
	public final String toString() {
		return "" + message;
	}
}
