/*
 * Asks for name, phone and address, checks the phone's length, and remembers entries under its own
 * preference name.
 */
package tw.drateria.adwall.widget.exchange;

import android.app.Activity;

/**
 * 實體商品的兌換表單：收件人姓名、手機號碼、地址
 */
public class GroupExchangeForm extends BaseExchangeForm {
	public GroupExchangeForm(Activity activity) {
		super(activity, "online_offerwall_group123", new String[] { "name", "phone", "address" }, new int[] { 122, 123, 124 }, "phone");
	}
}
