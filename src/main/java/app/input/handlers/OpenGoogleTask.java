/*
 * Dialog action from VoiceInput.perform that launches the Google app package through
 * VoiceInput.openGoogleApp.
 */
package app.input.handlers;

/**
 * Opens the Google app.
 */
public class OpenGoogleTask implements Runnable {
    public final VoiceInput voiceInput;

    public OpenGoogleTask(VoiceInput voiceInput) {
        this.voiceInput = voiceInput;
    }

    @Override
    public void run() {
        VoiceInput.openGoogleApp(voiceInput);
    }
}
