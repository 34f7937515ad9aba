package app.purchase;

/**
 * Result classification for purchase operations: success, error, or a bad result; or cancelled
 * by the user.
 */
public enum PurchaseResult {
	/**
	 * CANCELED is the user's own choice, kept apart from ERROR and BAD.
	 */
	SUCCESS, ERROR, BAD, CANCELED
}
