// Stand-in for the SwitchMultiButton library: a row of tabs read from the switchTabs attribute
// (through the library's R in src/main/java); a tap selects a tab and tells the listener.
package lib.kingja.switchbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchMultiButton extends View {
    private String[] tabs = new String[0];
    private int selectedTab;
    private int selectedColor;
    private float strokeWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        CharSequence[] texts = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        if (texts != null) {
            tabs = new String[texts.length];
            for (int i = 0; i < texts.length; i++) {
                tabs[i] = texts[i].toString();
            }
        }
        selectedTab = a.getInteger(R.styleable.SwitchMultiButton_selectedTab, 0);
        selectedColor = a.getColor(R.styleable.SwitchMultiButton_selectedColor, Color.BLUE);
        strokeWidth = a.getDimension(R.styleable.SwitchMultiButton_strokeWidth, 2);
        paint.setTextSize(a.getDimension(R.styleable.SwitchMultiButton_textSize, 36));
        a.recycle();
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener listener) {
        onSwitchListener = listener;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float tabWidth = (float) getWidth() / Math.max(tabs.length, 1);
        paint.setStrokeWidth(strokeWidth);
        for (int i = 0; i < tabs.length; i++) {
            paint.setStyle(i == selectedTab ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(selectedColor);
            // Tabs are plain rectangles and strokeRadius is never read, unlike the library, which
            // rounds the outer ends.
            canvas.drawRect(i * tabWidth, 0, (i + 1) * tabWidth, getHeight(), paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(i == selectedTab ? Color.WHITE : selectedColor);
            float textWidth = paint.measureText(tabs[i]);
            canvas.drawText(tabs[i], i * tabWidth + (tabWidth - textWidth) / 2, getHeight() / 2f + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tabs.length > 0 && getWidth() > 0) {
            selectedTab = Math.min((int) (event.getX() * tabs.length / getWidth()), tabs.length - 1);
            invalidate();
            if (onSwitchListener != null) {
                onSwitchListener.onSwitch(selectedTab, tabs[selectedTab]);
            }
        }
        return true;
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }
}
