/*
 * Stand-in for the handwriting (pen input) engine, which can't be had here: the view the user
 * writes on (app/input/handlers/PenReaderInput keeps a weak reference to one). With no engine it
 * draws nothing and recognises nothing.
 */
package lib.penreader.ui.view;

import android.content.Context;
import android.view.View;

public class PenReaderView extends View {

    public PenReaderView(Context context) {
        super(context);
    }
}
