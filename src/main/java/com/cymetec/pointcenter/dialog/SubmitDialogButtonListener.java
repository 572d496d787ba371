/*
 * Callback for SubmitDialog: supplies region id and button text, and receives the completed
 * submit.
 */
package com.cymetec.pointcenter.dialog;

import com.cymetec.pointcenter.cls.Submit;

public interface SubmitDialogButtonListener {

    void onClick(Submit submit);

    String getButtonText();

    int getRegionId();

}
