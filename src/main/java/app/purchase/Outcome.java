/*
 * Three result kinds with no data or behaviour attached. SUCCESS has ordinal zero.
 */
package app.purchase;

public enum Outcome {
	SUCCESS, ERROR, BAD
}
