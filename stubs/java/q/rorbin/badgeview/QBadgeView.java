// Stand-in for BadgeView's QBadgeView: draws a red badge over the top-right corner of its target
// (through the target's overlay): the number when it is above 0 ("99+" past 99), a dot for -1,
// nothing for 0.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

public class QBadgeView extends View implements Badge {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private View target;
    private int number;
    private float offsetX, offsetY;

    private final Drawable badge = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            if (number == 0 || target == null) return;
            float right = target.getWidth() - offsetX;
            float top = offsetY;
            if (number < 0) {
                float r = 5 * density;
                canvas.drawCircle(right - r, top + r, r, fill);
                return;
            }
            String label = number > 99 ? "99+" : String.valueOf(number);
            float h = 16 * density;
            float w = Math.max(h, text.measureText(label) + 8 * density);
            canvas.drawRoundRect(right - w, top, right, top + h, h / 2, h / 2, fill);
            canvas.drawText(label, right - w / 2, top + h / 2 - (text.ascent() + text.descent()) / 2, text);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public QBadgeView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        fill.setColor(Color.parseColor("#E84E40"));
        text.setColor(Color.WHITE);
        text.setTextSize(11 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The badge is drawn through the target's overlay and the view tree is left alone, where
     * BadgeView's QBadgeView moves the target and the badge into a new container in the target's
     * parent.
     */
    @Override
    public Badge bindTarget(View target) {
        if (this.target != null) this.target.getOverlay().remove(badge);
        this.target = target;
        target.getOverlay().add(badge);
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                badge.setBounds(0, 0, r - l, b - t);
            }
        });
        badge.setBounds(0, 0, target.getWidth(), target.getHeight());
        return this;
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        refresh();
        return this;
    }

    @Override
    public int getBadgeNumber() {
        return number;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        refresh();
        return this;
    }

    private void refresh() {
        badge.invalidateSelf();
        if (target != null) target.invalidate();
    }
}
