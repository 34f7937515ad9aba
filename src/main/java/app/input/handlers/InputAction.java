package app.input.handlers;

import app.input.ActionInput;
import app.input.InputType;

/**
 * An action that performs on input.
 */
public interface InputAction {
	/** Performs this action. */
	void perform(ActionInput input);

	/**
	 * Checks if this input is enabled.
	 * @return whether this input is enabled.
	 */
	boolean isEnabled();

	/** Returns the type of this input. */
	InputType getType();
}
