/*
 * Builds a list row that shows a name, a point value and a time side by side, with a one-dp
 * divider underneath. The constructor flag decides once whether the row gets a press-sensitive
 * background with state-dependent text colors, or gray text and no background. All child views are
 * created in init during construction, and callers then fill them through setName, setPoint and
 * setTime, or reach the point view through getPoint.
 */
package tw.drateria.adwall.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.util.DensityUtils;

public class InfoRowView extends LinearLayout {
    /**
     * Read only inside init, so changing it after construction has no effect on the views already
     * built.
     */
    private boolean showBackground = true;
    private TextView nameView;
    private TextView pointView;
    private TextView timeView;

    public InfoRowView(Context context, boolean showBackground) {
        super(context);
        this.showBackground = showBackground;
        init();
    }

    private void init() {
        // Horizontal inner row that holds the three text views; the outer vertical layout stacks
        // it above the divider.
        LinearLayout mainerLayout = new LinearLayout(getContext());
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both stay null when showBackground is false, and the null color list is what later
        // selects the plain gray text branch.
        ColorStateList bl = null;
        StateListDrawable drawable = null;
        if (this.showBackground) {
            drawable = new StateListDrawable();
            Drawable normalDrawable = ImageResources.colorDrawable("#FFFFFF");
            Drawable pressedDrawable = ImageResources.colorDrawable("#f0b700");
            // StateListDrawable uses the first entry whose states all match, so the pressed and
            // focused entries must come before the bare enabled entry; an enabled row that is
            // neither pressed nor focused falls through to white.
            drawable.addState(new int[] {
                    android.R.attr.state_pressed,
                    android.R.attr.state_enabled,
            }, pressedDrawable);
            drawable.addState(new int[] {
                    android.R.attr.state_focused,
                    android.R.attr.state_enabled,
            }, pressedDrawable);
            drawable.addState(new int[] {
                    android.R.attr.state_enabled
            }, normalDrawable);
            // Reached only by a focused row that is not enabled, since enabled focused rows
            // already matched the second entry.
            drawable.addState(new int[] {
                    android.R.attr.state_focused
            }, pressedDrawable);
            drawable.addState(new int[] {}, normalDrawable);
            // Each state row pairs with the color at the same index: white text while pressed,
            // selected or focused, gray otherwise, so the text stays readable over the highlighted
            // background.
            int[][] states = new int[][] {
                    new int[] { android.R.attr.state_pressed }, // pressed
                    new int[] { android.R.attr.state_selected }, // selected
                    new int[] { android.R.attr.state_focused }, // focused
                    new int[] {} // default
            };
            final int[] colors = new int[] {
                    Color.WHITE,
                    Color.WHITE,
                    Color.WHITE,
                    0xFF666666
            };
            bl = new ColorStateList(states, colors);

        }
        mainerLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (this.showBackground) {
            mainerLayout.setBackgroundDrawable(drawable);
        }
        // Raw pixels, unlike the divider height and point width, which are converted from dp.
        mainerLayout.setPadding(15, 15, 15, 15);
        mainerLayout.setLayoutParams(layoutParams);
        this.addView(mainerLayout);
        this.nameView = new TextView(this.getContext());
        // Weight 1 lets the name take the width the point and time views leave, and the single
        // line with end ellipsis cuts long names instead of wrapping.
        this.nameView.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f));
        this.nameView.setSingleLine(true);
        this.nameView.setEllipsize(TextUtils.TruncateAt.END);
        if (bl != null) {
            this.nameView.setTextColor(bl);
        } else {
            this.nameView.setTextColor(Color.parseColor("#666666"));
        }
        mainerLayout.addView(this.nameView);
        this.pointView = new TextView(this.getContext());
        this.pointView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A 50 dp minimum keeps point columns aligned across rows when values differ in length.
        this.pointView.setMinWidth(DensityUtils.dpToPx(getContext(), 50));
        this.pointView.setSingleLine(true);
        if (bl != null) {
            this.pointView.setTextColor(bl);
        } else {
            this.pointView.setTextColor(Color.parseColor("#666666"));
        }

        mainerLayout.addView(this.pointView);

        this.timeView = new TextView(this.getContext());
        this.timeView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.timeView.setPadding(20, 0, 0, 0);
        this.timeView.setSingleLine(true);
        if (bl != null) {
            this.timeView.setTextColor(bl);
        } else {
            this.timeView.setTextColor(Color.parseColor("#666666"));
        }

        mainerLayout.addView(this.timeView);
        LinearLayout bottomLayout = new LinearLayout(getContext());
        // Full-width strip one dp tall, drawn in light gray as the row separator.
        bottomLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 1)));
        bottomLayout.setBackgroundColor(Color.parseColor("#EFEFEF"));
        this.addView(bottomLayout);
    }

    public TextView getPoint() {
        return this.pointView;
    }

    public void setName(String title) {
        this.nameView.setText(title);
    }

    public void setPoint(String point) {
        this.pointView.setText(point);
    }

    public void setTime(String t) {
        this.timeView.setText(t);
    }

}
