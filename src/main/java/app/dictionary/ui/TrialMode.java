package app.dictionary.ui;

/**
 * The app mode of a trial edition.
 */
public class TrialMode extends AppSettings.AppMode {
}
