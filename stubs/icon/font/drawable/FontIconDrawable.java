package icon.font.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import b.c.a.c.a_2;

/**
 * Stand-in for the font-icon library's drawable (the library is not served by any registry): draws
 * the icon's char in its registered font, in the colour given, centred in its bounds; its intrinsic
 * size is the size given in dp.
 */
public class FontIconDrawable extends Drawable {
    private final Context context;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private String text = "";

    private int size = 0;

    public FontIconDrawable(Context context) {
        this.context = context;
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public FontIconDrawable icon(a_2 icon) {
        this.text = String.valueOf(icon.a());
        this.paint.setTypeface(b.c.a.a_2.typeface(icon.b()));
        invalidateSelf();
        return this;
    }

    public FontIconDrawable colorRes(int colorRes) {
        this.paint.setColor(ContextCompat.getColor(this.context, colorRes));
        invalidateSelf();
        return this;
    }

    public FontIconDrawable sizeDp(int dp) {
        this.size = Math.round(dp * this.context.getResources().getDisplayMetrics().density);
        setBounds(0, 0, this.size, this.size);
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.size;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        this.paint.setTextSize(Math.min(bounds.width(), bounds.height()));
        float baseline = bounds.exactCenterY() - (this.paint.descent() + this.paint.ascent()) / 2;
        canvas.drawText(this.text, bounds.exactCenterX(), baseline, this.paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
