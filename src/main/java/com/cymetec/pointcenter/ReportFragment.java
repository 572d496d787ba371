package com.cymetec.pointcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.CheckEditTextEmpty;

import java.util.ArrayList;

/**
 * 報錯與建議：以郵件寄出
 */
public class ReportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        final EditText reportEditText = new EditText(getContext());
        reportEditText.setMinLines(5);
        linearLayout.addView(reportEditText);
        Button sendButton = new Button(getContext());
        sendButton.setText(getString(R.string.dialog_default_success_button_text));
        sendButton.setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<EditText> editTexts = new ArrayList<EditText>();
                editTexts.add(reportEditText);
                if (new CheckEditTextEmpty(getContext()).check(editTexts)) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.report_mail)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, reportEditText.getText().toString());
                    startActivity(intent);
                }
            }
        }));
        linearLayout.addView(sendButton);
        return linearLayout;
    }
}
