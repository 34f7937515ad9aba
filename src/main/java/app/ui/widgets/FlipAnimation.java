/*
 * Android animation that turns a view around its vertical axis while moving it in depth, as in a
 * card flip. initialize creates the Camera, which the animation framework does before the first
 * applyTransformation call. Until then camera is null.
 */
package app.ui.widgets;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
{
    public Camera camera;
    public final float depth;
    public final float fromDegrees;
    public final float pivotX;
    public final float pivotY;
    public final boolean reverse;
    public final float toDegrees;
    
    public FlipAnimation(final float fromDegrees, final float toDegrees, final float pivotX, final float pivotY, final float depth, final boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.depth = depth;
        this.reverse = reverse;
    }
    
    public void applyTransformation(final float n, final Transformation transformation) {
        // Linear angle from the interpolated time n in 0..1. For example, from 0 to 90 at n = 0.5
        // gives 45 degrees.
        final float n2 = this.fromDegrees + (this.toDegrees - this.fromDegrees) * n;
        final float pivotX = this.pivotX;
        final float pivotY = this.pivotY;
        final Camera camera = this.camera;
        final Matrix matrix = transformation.getMatrix();
        camera.save();
        // When reverse is set, the view moves away as time runs (z goes from 0 to depth).
        // Otherwise it starts at depth and comes back to 0.
        if (this.reverse) {
            camera.translate(0.0f, 0.0f, n * this.depth);
        }
        else {
            camera.translate(0.0f, 0.0f, (1.0f - n) * this.depth);
        }
        camera.rotateY(n2);
        camera.getMatrix(matrix);
        // save and restore keep each frame's camera changes from building up across frames.
        camera.restore();
        // Moving the pivot to the origin before the rotation and back after it makes the view turn
        // about (pivotX, pivotY) rather than its top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }
    
    public void initialize(final int n, final int n2, final int n3, final int n4) {
        super.initialize(n, n2, n3, n4);
        this.camera = new Camera();
    }
}
