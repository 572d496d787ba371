/*
 * Builds one label and input per key, prefilled from a JSON preference store named by the
 * subclass, then a remember checkbox and a submit button. A click validates the fields in order,
 * stops at the first problem and posts an ExchangeEvent on the shared event bus; an empty message
 * means every field passed. dispose writes the fields back, or blanks them when remember is off,
 * so nothing persists unless it runs.
 */
package tw.drateria.adwall.widget.exchange;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import tw.drateria.adwall.comm.EventBusHolder;
import tw.drateria.adwall.comm.JsonPrefs;
import tw.drateria.adwall.event.ExchangeEvent;
import tw.drateria.adwall.res.TextResources;
import tw.drateria.adwall.util.DialogUtil;
import tw.drateria.adwall.widget.InputField;
import tw.drateria.adwall.widget.StyledButton;

/**
 * 兌換表單：每個欄位一個標籤和輸入框，「記住資料」時關閉頁面會保存填寫的內容。
 * 提交時發出 ExchangeEvent，message 不為空表示欄位有誤
 */
abstract class BaseExchangeForm extends LinearLayout implements ExchangeForm, View.OnClickListener {
	private final String[] keys;
	private final int[] labels;
	private final InputField[] fields;
	private final String phoneKey;
	private final JsonPrefs prefs;
	private CheckBox rememberBox;

	/**
	 * labels must be at least as long as keys, since each key reads the label at its index.
	 */
	BaseExchangeForm(Activity activity, String prefsName, String[] keys, int[] labels, String phoneKey) {
		super(activity);
		this.keys = keys;
		this.labels = labels;
		this.phoneKey = phoneKey;
		this.fields = new InputField[keys.length];
		this.prefs = new JsonPrefs(prefsName);
		setOrientation(VERTICAL);

		for (int i = 0; i < keys.length; i++) {
			TextView label = new TextView(activity);
			label.setText(TextResources.getText(labels[i]));
			label.setTextColor(Color.parseColor("#ff666666"));
			label.setPadding(0, 15, 0, 5);
			addView(label);
			fields[i] = new InputField(activity);
			if (keys[i].equals(phoneKey)) {
				fields[i].setInputType(InputType.TYPE_CLASS_PHONE);
			}
			// A key never saved starts empty.
			fields[i].setText(prefs.getString(keys[i], ""));
			addView(fields[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		rememberBox = DialogUtil.createCheckBox(activity, TextResources.getText(121));
		rememberBox.setChecked(prefs.getBoolean("remember", false));
		addView(rememberBox);

		StyledButton submitButton = new StyledButton(activity);
		submitButton.setText(TextResources.getText(67));
		submitButton.setOnClickListener(this);
		addView(submitButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onClick(View v) {
		ExchangeEvent event = new ExchangeEvent();
		event.message = "";
		event.params = new HashMap<String, String>();
		// After the first failing field the loop ends, so params holds fields only up to it: with
		// an empty name, params has just name, mapped to an empty value.
		for (int i = 0; i < keys.length && event.message.length() == 0; i++) {
			String value = fields[i].getText().toString().trim();
			if (value.length() == 0) {
				event.message = TextResources.getText(129) + TextResources.getText(labels[i]);
			} else if (keys[i].equals(phoneKey) && value.length() < 5) {
				event.message = TextResources.getText(130);
			}
			event.params.put(keys[i], value);
		}
		EventBusHolder.getEventBus().post(event);
	}

	@Override
	public void dispose() {
		boolean remember = rememberBox.isChecked();
		for (int i = 0; i < keys.length; i++) {
			// With remember off the stored values are cleared, so the next form opens empty.
			prefs.putString(keys[i], remember ? fields[i].getText().toString().trim() : "");
		}
		prefs.putBoolean("remember", remember);
		prefs.save();
	}
}
