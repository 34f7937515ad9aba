package app.input;

/** Parameters for an input action. */
public class ActionInput {
}
