package tw.drateria.adwall.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tw.drateria.adwall.comm.AppConfig;
import tw.drateria.adwall.res.ImageResources;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DensityUtils;

/**
 * change phone number view
 */
public class ChangePhoneView extends BaseView {
    /**
     * Phone-change form: a password and phone panel, a verify panel shown later, and one submit
     * button for both steps.
     */
    InputField passwordField;
    private MenuBar titleBar;
    InputField verifyField;
    private LinearLayout contentLayout;
    Spinner countrySpinner;
    InputField phoneField;
    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;
    private Toast toast;
    LinearLayout phonePanel;
    LinearLayout verifyPanel;
    StyledButton submitButton;
    /**
     * countryCodes can not be private, as it will be visited in the click listeners
     */
    List<String> countryCodes = new ArrayList<>();
    /**
     * Filled in the same loop as countryCodes, so the spinner position of a name is also the index
     * of its code.
     */
    private List<String> countryNames = new ArrayList<>();
    /**
     * note: step can not be set to private. it will be visited in the response handlers
     * 1: means verify code has been sent to user
     * 2: means verification succeeded
     */
    int step = 0;
    /**
     * Package-visible so the click listeners and response handlers can read and change it.
     */
    boolean submitting = false;
    private View.OnClickListener sendCodeListener = new SendCodeClickListener(this);
    View.OnClickListener verifyListener = new  VerifyCodeClickListener(this);

    public ChangePhoneView(final Activity activity, Bundle bundle) {
        super(activity, bundle);
        // build the source data for countrySelect widget
        for (Map.Entry<String, String> entry : AppConfig.getInstance().getLoginCountries().entrySet()) {
            countryCodes.add(entry.getKey());
            countryNames.add(entry.getValue());
        }
        this.setBackgroundColor(Color.WHITE);
        // width is match_parent, height is wrap_content
        LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOrientation(LinearLayout.VERTICAL);

        // initialize title_bar
        titleBar = new MenuBar(getContext());
        titleBar.setTitle(TextResources.getText(108));
        titleBar.setBackListener(new ChangePhoneBackListener(this));
        this.addView(titleBar);

        final int paddingDip = 10;
        // Paddings are converted from dp for the screen density; for example, at density 2.0, 10
        // dp gives 20 px and 6 dp gives 12 px.
        int padding = DensityUtils.dpToPx(getActivity(), paddingDip);
        int dp6 = DensityUtils.dpToPx(getActivity(), 6.0f);

        // initialize the content layout
        contentLayout = new LinearLayout(getContext());
        // width = match_parent, height = wrap_content
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // left, top, right, bottom
        contentLayout.setPadding(20, 15, 20, 15);


        // START phone panel build
        // phone panel
        phonePanel = new LinearLayout(getContext());
        // width = match_parent, height = wrap_content
        phonePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        phonePanel.setOrientation(LinearLayout.VERTICAL);
        // panel add phone panel
        contentLayout.addView(phonePanel);
        // add label for the password field
        phonePanel.addView(createLabel(TextResources.getText(84)));

        passwordField = new InputField(getContext());
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // add password input field
        phonePanel.addView(passwordField, fill);


        // add label for the phone field
        phonePanel.addView(createLabel(TextResources.getText(90)));
        // horizontal panel for input field
        LinearLayout horizontalPanel = new LinearLayout(getActivity());
        horizontalPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        horizontalPanel.setGravity(Gravity.CENTER);
        horizontalPanel.setOrientation(LinearLayout.HORIZONTAL);
        // add horizontal panel
        phonePanel.addView(horizontalPanel);

        NinePatchDrawable normal = ImageResources.loadNinePatchFromAssets(getActivity(), "ol_sdk_dropdown_normal.9.png");
        NinePatchDrawable pressed = ImageResources.loadNinePatchFromAssets(getActivity(), "ol_sdk_dropdown_pressed.9.png");
        // background of the countrySelect switch color when pressed
        StateListDrawable selectDrawable = new StateListDrawable();
        // add pressed state
        selectDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state, so it must come after the pressed state or
        // pressed would never be picked.
        selectDrawable.addState(new int[]{}, normal);
        // wrap_content, with a right margin
        LinearLayout.LayoutParams spinnerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerLayout.setMargins(0, 0, padding, 0);
        countrySpinner = new Spinner(getActivity());
        // The params passed to addView below replace these, so the spinner gets the right margin
        // from spinnerLayout.
        countrySpinner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ArrayAdapter<String> adapt = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, countryNames);
        adapt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapt);
        countrySpinner.setBackgroundDrawable(selectDrawable);
        // left, top, right, bottom
        countrySpinner.setPadding(dp6, dp6, dp6, dp6);
        horizontalPanel.addView(countrySpinner, spinnerLayout);

        phoneField = new InputField(getActivity());
        // Weight 1 lets the phone field take the width left after the spinner.
        phoneField.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // number type
        phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneField.setHint(TextResources.getText(63));
        horizontalPanel.addView(phoneField);
        // END phone panel build


        // START verify panel buildtion
        // verify panel
        verifyPanel = new LinearLayout(getContext());
        // width = match_parent, height = wrap_content
        verifyPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        verifyPanel.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(verifyPanel);
        // tell user verify view split line text
        TextView verifyText = new TextView(getContext());
        verifyText.setText(TextResources.getText(101));
        verifyText.setTextSize(16);
        verifyText.setTextColor(Color.parseColor("#555555"));
        verifyPanel.addView(verifyText);
        // verify field
        LinearLayout.LayoutParams verifyFieldLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verifyFieldLayout.setMargins(0, 15, 0, 20);
        verifyField = new InputField(getActivity());
        verifyField.setLayoutParams(verifyFieldLayout);
        verifyField.setInputType(InputType.TYPE_CLASS_TEXT);
        verifyField.setHint(TextResources.getText(66));
        verifyPanel.addView(verifyField);
        // hide verify panel
        verifyPanel.setVisibility(View.GONE);
        // END verify panel buildtion

        // button to hanlder the send code or verify
        // fill parent and wrap content
        LinearLayout.LayoutParams buttonLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        submitButton = new StyledButton(this.getContext());
        submitButton.setText(TextResources.getText(67));
        // left, top, right, bottom
        submitButton.setPadding(0, 20, 0, 20);
        buttonLayout.setMargins(0, 20, 0, 0);
        // add the send code/verify button to the content
        contentLayout.addView(submitButton, buttonLayout);

        // starts with the send code listener
        submitButton.setOnClickListener(sendCodeListener);

        // scroll view to mount the content layout
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // END send code/verify content field build
    }

    /**
     * create label text for input field
     *
     * @param content label text
     * @return TextView
     */
    private TextView createLabel(String content) {
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // margin top = 20px
        labelParams.setMargins(0, 20, 0, 0);
        TextView labelView = new TextView(getContext());
        labelView.setText(content);
        labelView.setTextSize(14);
        labelView.setTextColor(Color.parseColor("#ff666666"));
        labelView.setLayoutParams(labelParams);
        return labelView;
    }

    /**
     * show error dialog
     *
     * @param message       message text
     * @param dialogOnClick listener for the negative button
     */
    private void showErrorDialog(String message, DialogInterface.OnClickListener dialogOnClick) {
        // No dialog is shown on a finishing activity.
        if (!getActivity().isFinishing()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder
                    .setTitle(TextResources.getText(22))
                    .setMessage(message)
                    .setNegativeButton(TextResources.getText(28), dialogOnClick);
            // Any dialog still showing is dismissed first, so only one error dialog is on screen
            // at a time.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }


    /**
     * show message for user
     *
     * @param message message text
     */
    final void showToast(String message) {
        // Cancels the last toast so a new message replaces it at once.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * replace the content with the success layout
     */
    final void showSuccessView() {
        // remove all child view
        contentLayout.removeAllViews();
        LinearLayout.LayoutParams label = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setMargins(0, 25, 0, 25);
        TextView resultText = new TextView(getContext());
        resultText.setText(TextResources.getText(111));
        resultText.setLayoutParams(label);
        resultText.setTextSize(16);
        resultText.setGravity(Gravity.CENTER);
        resultText.setTextColor(Color.parseColor("#1A9505"));
        contentLayout.addView(resultText);

        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        StyledButton button1 = new StyledButton(getContext());
        button1.setText(TextResources.getText(27));
        // left, top, right, bottom
        button1.setPadding(0, 20, 0, 20);
        param1.setMargins(0, 20, 0, 0);
        contentLayout.addView(button1, param1);
        button1.setOnClickListener(new FinishClickListener(this));
    }


    @Override
    public void dismissDialogs() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * At step 1 a code has been sent, so back is blocked and a dialog is shown instead; at any
     * other step back is allowed.
     */
    @Override
    public boolean canGoBack() {
        boolean flag = true;
        // finish the change phone view
        if (step == 1) {
            showErrorDialog(TextResources.getText(109), new FinishDialogListener(this));
            flag = false;
        }
        return flag;
    }

    /**
     * The progress dialog is created once and reused; touching outside it does not close it.
     */
    @Override
    public void showCover() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(TextResources.getText(82));
        }
        progressDialog.show();
    }

    /**
     * Hides rather than dismisses so showCover can show the same dialog again.
     */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hide();
        }
    }
}
