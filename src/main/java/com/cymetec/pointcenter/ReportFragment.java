/*
 * Feedback screen: the submit button checks that the text field is not empty with
 * CheckEditTextEmpty. If the check passes, it opens a mail composer addressed to report_mail, with
 * the app name as the subject and the typed text as the body.
 */
package com.cymetec.pointcenter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cymetec.pointcenter.lib.BaseOnClickListener;
import com.cymetec.pointcenter.lib.CheckEditTextEmpty;

import java.util.ArrayList;

/**
 * 報錯與建議：以郵件寄出
 */
public class ReportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);
        final EditText reportEditText = (EditText) view.findViewById(R.id.report_editText);
        view.findViewById(R.id.submit_button).setOnClickListener(new BaseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<EditText> editTexts = new ArrayList<EditText>();
                editTexts.add(reportEditText);
                // check takes a list so several fields can be validated at once; here it holds
                // only the report field, and nothing happens when the check fails.
                if (new CheckEditTextEmpty(getContext()).check(editTexts)) {
                    // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.report_mail)));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, reportEditText.getText().toString());
                    startActivity(intent);
                }
            }
        }));
        return view;
    }
}
