/*
 * Drawable that draws one piece of text centred in its bounds. Its intrinsic size is measured once
 * in the constructor from the scaled text size, so later text or size changes aren't reflected.
 */
package app.ui.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.purchase.PurchaseDialogs;

public class TextDrawable extends Drawable
{
    public final int height;
    public final Paint paint;
    public final CharSequence text;
    public final int width;
    
    public TextDrawable(final CharSequence text, final int n) {
        this.text = text;
        (this.paint = new Paint(1)).setColor(-16777216);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(PurchaseDialogs.getScaledSize(n));
        // Adding 0.5 before truncating rounds to the nearest pixel: 12.4 gives 12, and 12.6 gives
        // 13.
        this.width = (int)(0.5 + this.paint.measureText(this.text, 0, this.text.length()));
        // Uses the value getFontMetricsInt returns, the font's recommended line spacing.
        this.height = this.paint.getFontMetricsInt((Paint.FontMetricsInt)null);
    }
    
    public void draw(final Canvas canvas) {
        // With centre alignment the x position centres the text. centerY is the baseline, so the
        // glyphs sit above the middle line.
        canvas.drawText(this.text, 0, this.text.length(), this.getBounds().centerX(), this.getBounds().centerY(), this.paint);
    }
    
    public int getIntrinsicHeight() {
        return this.height;
    }
    
    public int getIntrinsicWidth() {
        return this.width;
    }
    
    public int getOpacity() {
        return this.paint.getAlpha();
    }
    
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }
    
    public void setColorFilter(final ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
