/*
 * Switches a ChangePasswordPage between visible and masked password entry when its checkbox
 * changes, hiding the confirmation field while the password is shown.
 */
package tw.drateria.adwall.widget;

import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;

class PasswordVisibilityListener implements
		android.widget.CompoundButton.OnCheckedChangeListener {
	final ChangePasswordPage owner;

	PasswordVisibilityListener(ChangePasswordPage owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		// Both edits switch input type together, so the confirmation field matches when it
		// reappears.
		if (isChecked) {
			owner.confirmPasswordRow.setVisibility(View.GONE);
			owner.confirmPasswordLabel.setVisibility(View.GONE);
			owner.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			owner.confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			owner.confirmPasswordRow.setVisibility(View.VISIBLE);
			owner.confirmPasswordLabel.setVisibility(View.VISIBLE);
			owner.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			owner.confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Changing the input type can move the caret, so it is put back at the end of the focused
		// field's text; a field is matched by comparing the focused view's id with that field's
		// hash code.
		View current = owner.rootLayout.findFocus();
		if (current != null) {
			if (current.getId() == owner.passwordEdit.hashCode()) {
				owner.passwordEdit.setSelection(owner.passwordEdit.getText().length());
			} else if (current.getId() == owner.confirmPasswordEdit.hashCode()) {
				owner.confirmPasswordEdit.setSelection(owner.confirmPasswordEdit.getText().length());
			}
		}
	}
}
