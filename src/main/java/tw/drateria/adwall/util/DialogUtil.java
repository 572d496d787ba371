/*
 * Builds dialogs in code rather than from layouts. showCustomDialog wraps any supplied view in a
 * white window sized to 90% by 70% of the screen. showFullDialog assembles a title bar, a
 * scrollable message and one or two StyledButtons, and the alert, confirm and two-button helpers
 * only fill in default texts before calling it. Each builder cancels a showing dialog passed in,
 * always creates a fresh Dialog and returns it, so callers keep the result to pass back next time.
 * Button clicks go through the dismiss listener classes, which cancel the dialog before running
 * the caller's listener.
 */
package tw.drateria.adwall.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.widget.StyledButton;

/**
 * 自訂對話盒產生器
 */
public class DialogUtil {

    /**
     * 自訂對話盒
     * @param activity 所在的活動
     * @param dialog 基底對話盒
     * @param content 內容
     */
    public static Dialog showCustomDialog(Activity activity, Dialog dialog, View content) {

        // The passed dialog is only cancelled here, never reused; the parameter is overwritten by
        // a new Dialog below.
        if (dialog != null && dialog.isShowing() == true) {
            dialog.cancel();
        }

        dialog = new Dialog(activity);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide title

        Drawable drawable = ImageResources.colorDrawable("#ffffffff");
        dialog.getWindow().setBackgroundDrawable(drawable);

        dialog.setCanceledOnTouchOutside(true); // cancel on touch outside dialog

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        dialog.setContentView(content, params);

        Window lwindow = dialog.getWindow();
        DisplayMetrics metrics = AdUtil.getScreenMetrics(activity);
        WindowManager.LayoutParams lparams = lwindow.getAttributes();
        // On a 1080×1920 screen this gives 972×1344 pixels.
        lparams.width = (int)Math.floor(metrics.widthPixels*0.9); // 0.9 Screen.
        lparams.height = (int)Math.floor(metrics.heightPixels*0.7);  // 0.7 Screen.
        dialog.onWindowAttributesChanged(lparams); // Notify OS Screen size has been changed.
        dialog.show();
        return dialog;
    }

    /**
     * 單一按鈕的提示對話盒
     * @param activity 所在的活動
     * @param dialog 基底對話盒
     * @param message 內容
     */
    public static Dialog showAlertDialog(Activity activity, Dialog dialog, String message) {
        // Title is text resource 22 and the single button is text resource 28; an empty
        // alternative text means no second button, and a null listener means the click only
        // cancels the dialog.
        return showFullDialog(activity, dialog, TextResources.getText(22), message,
                TextResources.getText(28), null, "", null, false);
    }

    /**
     * 單一按鈕的提示對話盒
     * @param canCopy 內容文字是否可選取
     */
    public static Dialog showAlertDialogWithListener(Activity activity, Dialog dialog, String message, View.OnClickListener listener, boolean canCopy) {
        return showFullDialog(activity, dialog, TextResources.getText(22), message,
                TextResources.getText(28), listener, "", null, canCopy);
    }

    /**
     * 單一按鈕的確認對話盒,標題使用按鈕文字
     * @param activity 所在的活動
     * @param dialog 基底對話盒
     * @param message 內容
     * @param confirm 按鈕文字
     * @param listener 監聽器
     */
    public static Dialog showConfirmDialog(Activity activity, Dialog dialog, String message, String confirm, View.OnClickListener listener) {
        // The confirm text serves as both the title and the button label.
        return showFullDialog(activity, dialog, confirm, message, confirm, listener, "", null, false);
    }

    /**
     * 雙按鈕對話盒
     * @param activity 所在的活動
     * @param dialog 基底對話盒
     * @param message 內容
     * @param confirm 按鈕文字
     * @param listener 監聽器
     * @param altnative 備選按鈕文字
     * @param altListener 備選監聽器
     */
    public static Dialog showTwoButtonDialog(Activity activity, Dialog dialog, String message,
            String confirm, View.OnClickListener listener, String altnative, View.OnClickListener altListener) {
        // Always titled with text resource 22; the alternative button appears only when altnative
        // is non-empty.
        return showFullDialog(activity, dialog, TextResources.getText(22), message
                , confirm, listener, altnative, altListener, false);
    }

    /**
     * 含標題與內容的雙按鈕對話盒
     * @param activity 所在的活動
     * @param dialog 基底對話盒
     * @param title 標題
     * @param message 內容
     * @param confirm 按鈕文字
     * @param listener 監聽器
     * @param altnative 備選按鈕文字
     * @param altListener 備選監聽器
     * @param canCopy 內容文字是否可選取
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Dialog showFullDialog(Activity activity, Dialog dialog, String title, String message
            , String confirm, View.OnClickListener listener, String altnative, View.OnClickListener altListener, boolean canCopy) {

        if(dialog != null && dialog.isShowing() == true) {
            dialog.cancel();
        }

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide title
        Drawable drawable = ImageResources.base64Drawable("TRANSPARENT");
        dialog.getWindow().setBackgroundDrawable(drawable);
        dialog.setCanceledOnTouchOutside(true);

        LinearLayout.LayoutParams wm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout mainView = new LinearLayout(activity);
        mainView.setLayoutParams(wm);
        mainView.setOrientation(LinearLayout.VERTICAL);
        mainView.setGravity(Gravity.CENTER);
        mainView.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(activity);
        titleView.setBackgroundColor(Color.parseColor("#93D3EB"));
        titleView.setPadding(5, 5, 5, 5);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.parseColor("#555555"));
        titleView.setText(title);
        mainView.addView(titleView);

        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView messageView = new TextView(activity);
        messageLayoutParams.setMargins(15, 15, 15, 25);
        messageView.setLayoutParams(messageLayoutParams);
        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setLineSpacing(2.0f, 1.1f);
        // Lets a long message scroll inside the height cap applied just before show.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (canCopy) {
            // setTextIsSelectable exists only from Honeycomb (API 11), hence the runtime check and
            // the TargetApi annotation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) messageView.setTextIsSelectable(true);
        }

        messageView.setTextColor(Color.parseColor("#555555"));
        mainView.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setLayoutParams(wm);
        buttons.setPadding(0,0,0,20);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mainView.addView(buttons);

        LinearLayout.LayoutParams buttonparam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // Both buttons share these parameters; their equal 1.0 weights split the row evenly
        // between them.
        buttonparam.setMargins(20, 0, 20, 0);

        // An empty label falls back to text resource 28, the alert helpers' button text.
        confirm = StringUtils.isEmpty(confirm) ? TextResources.getText(28) : confirm;
        StyledButton confirmButton = new StyledButton(activity);
        confirmButton.setText(confirm);
        confirmButton.setTextColor(Color.parseColor("#555555"));
        confirmButton.setPadding(0,20, 0, 20);

        // Wrapping the listener cancels the dialog first; a null listener is allowed, and then the
        // click only closes the dialog.
        confirmButton.setOnClickListener(new DialogDismissClickListener(dialog, listener));

        // With a second button the confirm text turns #2498C2 to set it apart, and the alternative
        // is added first so it sits before the confirm button in the row.
        if (false == StringUtils.isEmpty(altnative)) {
            confirmButton.setTextColor(Color.parseColor("#2498C2"));
            StyledButton cancelButton = new StyledButton(activity);
            cancelButton.setText(altnative);
            cancelButton.setTextColor(Color.parseColor("#555555"));
            cancelButton.setPadding(0,20, 0, 20);
            cancelButton.setOnClickListener(new DialogDismissAltClickListener(dialog, altListener));
            buttons.addView(cancelButton, buttonparam);
        }

        buttons.addView(confirmButton, buttonparam);
        dialog.setContentView(mainView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        Window lwindow = dialog.getWindow();
        DisplayMetrics metrics = AdUtil.getScreenMetrics(activity);
        WindowManager.LayoutParams lparams = lwindow.getAttributes();
        lparams.width = (int)Math.floor(metrics.widthPixels*0.9);
        // Width is fixed at 90% of the screen while height follows the content, which stays
        // bounded because the message is capped at half the screen, e.g. 960 px on a 1920 px tall
        // display.
        lparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.onWindowAttributesChanged(lparams); // Notify OS Screen size has been changed.
        messageView.setMaxHeight((int) Math.floor(metrics.heightPixels*0.5));
        dialog.show();
        return dialog;
    }

    /**
     * 建立核取方塊
     * @param ctx 所在活動
     * @param text 核取方塊名稱
     */
    public static CheckBox createCheckBox(Context ctx, String text) {
        // A StateListDrawable uses the first state set that matches, so the checked entry must
        // come before the empty catch-all; reversed, the box would always look unchecked.
        StateListDrawable selector = new StateListDrawable();
        Drawable normal = ImageResources.loadDrawableFromAssets(ctx, "ol_sdk_check_box_n.png");
        Drawable selected = ImageResources.loadDrawableFromAssets(ctx, "ol_sdk_check_box_s.png");
        selector.addState(new int[] { android.R.attr.state_checked}, selected);
        selector.addState(new int[] {}, normal);

        CheckBox checkbox = new CheckBox(ctx);
        checkbox.setText(text);
        checkbox.setTextSize(14);
        checkbox.setTextColor(Color.parseColor("#ff666666"));
        // Height is 23 dp converted to pixels through DensityUtils; width wraps the text.
        checkbox.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(ctx, 23.0F)));

        checkbox.setButtonDrawable(selector);
        return checkbox;
    }
}
