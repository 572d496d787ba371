/*
 * Flags empty EditTexts by replacing their hint with a red "not empty" warning, and reports
 * whether every check on this instance has passed.
 */
package com.cymetec.pointcenter.lib;

import android.content.Context;
import android.widget.EditText;

import com.cymetec.pointcenter.R;

import java.util.ArrayList;

public class CheckEditTextEmpty {
    private int warnColor;
    private String warnString;
    private boolean isAllowSubmit = true;

    public CheckEditTextEmpty(Context context) {
        warnString = context.getResources().getString(R.string.not_empty);
        warnColor = context.getResources().getColor(R.color.word_red);
    }

    public int getWarnColor() {
        return warnColor;
    }

    public void setCheck(Boolean checkResult) {
        // The flag can only go from true to false. After one failed check, every later check on
        // the same instance returns false even when all fields are filled, so a new instance is
        // needed to start over.
        isAllowSubmit = isAllowSubmit && checkResult;
    }

    public boolean check(ArrayList<EditText> editTextLiArrayList) {
        for (int i = 0; i < editTextLiArrayList.size(); i++) {
            // Only text that is exactly empty fails this check, so a field holding just spaces
            // passes.
            if (editTextLiArrayList.get(i).getText().toString().equals("")) {
                editTextLiArrayList.get(i).setHint(warnString);
                editTextLiArrayList.get(i).setHintTextColor(getWarnColor());
                setCheck(false);
            }
        }
        return isAllowSubmit;
    }
}
