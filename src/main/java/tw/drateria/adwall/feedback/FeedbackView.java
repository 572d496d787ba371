/*
 * Feedback form page with a topic, a description, optional images chosen through the system
 * content picker, and a checkbox for including logs. onClick serves both buttons. The image button
 * starts the picker, and onActivityResult appends each Uri that comes back. The submit button
 * checks that topic and content are not blank, then sends everything through FeedbackCommand, one
 * submission at a time. Success closes the activity, and failure allows another submit.
 */
package tw.drateria.adwall.feedback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.util.ArrayList;

import tw.drateria.adwall.command.CommandExecutor;
import tw.drateria.adwall.command.CommandListener;
import tw.drateria.adwall.command.CommandParams;
import tw.drateria.adwall.command.CommandResult;
import tw.drateria.adwall.command.FeedbackCommand;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.util.StringUtils;
import tw.drateria.adwall.widget.ClosePageListener;
import tw.drateria.adwall.widget.BaseView;
import tw.drateria.adwall.widget.InputField;
import tw.drateria.adwall.widget.MenuBar;
import tw.drateria.adwall.widget.StyledButton;

/**
 * 問題回報：主旨、問題描述、圖片與日誌，經 FeedbackCommand(1007) 提交
 */
public class FeedbackView extends BaseView implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the picker's result.
	 */
	private static final int PICK_IMAGE = 1;

	private InputField topicInput;
	private InputField contentInput;
	private StyledButton imageButton;
	private StyledButton submitButton;
	private CheckBox logBox;
	/**
	 * Grows by one for each successful pick and is never cleared, so the same image can be added
	 * twice.
	 */
	private ArrayList<Uri> imageList = new ArrayList<Uri>();
	/**
	 * Reset only on failure, because success finishes the activity.
	 */
	private boolean submitting = false;

	public FeedbackView(Activity activity, Bundle savedInstanceState) {
		super(activity, savedInstanceState);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);

		MenuBar titleBar = new MenuBar(getContext());
		titleBar.setEnableMenu(false);
		titleBar.setTitle(TextResources.getText(53));
		titleBar.setBackListener(new ClosePageListener(this));
		addView(titleBar);

		LinearLayout container = new LinearLayout(getContext());
		container.setOrientation(VERTICAL);
		container.setPadding(20, 15, 20, 15);
		// One shared LayoutParams gives the fields and buttons full width and 10px vertical
		// margins.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 10, 0, 10);

		topicInput = new InputField(getContext());
		topicInput.setHint(TextResources.getText(76));
		container.addView(topicInput, lp);

		contentInput = new InputField(getContext());
		// Multi-line description, at least 5 lines tall, with text starting at the top.
		contentInput.setSingleLine(false);
		contentInput.setMinLines(5);
		contentInput.setGravity(Gravity.TOP);
		contentInput.setHint(TextResources.getText(77));
		container.addView(contentInput, lp);

		imageButton = new StyledButton(getContext());
		imageButton.setText(TextResources.getText(78));
		imageButton.setOnClickListener(this);
		container.addView(imageButton, lp);

		logBox = DialogUtil.createCheckBox(getContext(), TextResources.getText(118));
		container.addView(logBox);

		submitButton = new StyledButton(getContext());
		submitButton.setText(TextResources.getText(67));
		submitButton.setOnClickListener(this);
		container.addView(submitButton, lp);

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.addView(container);
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void showToast(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		// Only the image and submit buttons use this listener, so any click not on the image
		// button is a submit.
		if (v == imageButton) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			getActivity().startActivityForResult(intent, PICK_IMAGE);
		} else if (StringUtils.isBlank(topicInput.getText().toString())) {
			showToast(TextResources.getText(80));
		} else if (StringUtils.isBlank(contentInput.getText().toString())) {
			showToast(TextResources.getText(81));
		} else if (!submitting) {
			submitting = true;
			showCover();
			CommandParams params = new CommandParams();
			params.putString("topic", topicInput.getText().toString());
			params.putString("content", contentInput.getText().toString());
			// The log checkbox is sent as 1 for checked and 0 for unchecked.
			params.putInt("upLog", logBox.isChecked() ? 1 : 0);
			params.putObject("imageList", imageList);
			CommandExecutor.getInstance().execute(FeedbackCommand.class, params, new CommandListener() {
				@Override
				public void onSuccess(CommandResult result) {
					hideCover();
					showToast(TextResources.getText(136));
					// The activity closes, so submitting is deliberately left true.
					getActivity().finish();
				}

				@Override
				public void onFailure(CommandResult result) {
					submitting = false;
					hideCover();
					String message = result.getString("message", "");
					// An empty server message falls back to text entry 20.
					showToast(StringUtils.isEmpty(message) ? TextResources.getText(20) : message);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, cancelled picks and results without a data Uri.
		if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			imageList.add(data.getData());
			// The button label shows the count, so after two picks it reads the base text followed
			// by " (2)".
			imageButton.setText(TextResources.getText(78) + " (" + imageList.size() + ")");
		}
	}
}
