/*
 * Shows the integers from minValue to maxValue inclusive as wheel items, each in a centred
 * one-line TextView.
 */
package tw.drateria.adwall.widget.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 顯示 minValue 到 maxValue 之間整數的滾輪文字適配器
 */
public abstract class AbstractWheelTextAdapter {
    protected Context context;
    private int minValue;
    private int maxValue;
    private int textSize = 16;

    protected AbstractWheelTextAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public int getItemsCount() {
        // Inclusive: 1 to 12 gives 12; a max below min gives zero or less, leaving every index out
        // of range.
        return maxValue - minValue + 1;
    }

    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 0 maps to minValue: with min 1, index 4 reads 5.
            return String.valueOf(minValue + index);
        }
        return null;
    }

    public View getItemView(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A cached view that isn't a TextView is dropped for a new one; reused views are restyled,
        // so a new text size shows on the next bind.
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(context);
        configureTextView(view);
        CharSequence text = getItemText(index);
        view.setText(text == null ? "" : text);
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(0xFF333333);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
