package app.dictionary.handlers;

/**
 * Runs 1111 ms after scheduling and applies the word if it is still current.
 */
public class DeferredApplyTask implements Runnable {
  public final WordLoadCallback owner;

  public DeferredApplyTask(WordLoadCallback owner) {
    this.owner = owner;
  }

  @Override public void run() {
    if (!owner.canUpdate()) {
      return;
    }
    // Only if the controller still shows the same word
    if (owner.currentWord == owner.fragment.getArticleController().currentWord) {
      owner.applyWord();
    }
  }
}
