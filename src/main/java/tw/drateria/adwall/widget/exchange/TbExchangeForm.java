/*
 * Asks for an account and a phone, checks the phone's length, and remembers entries under its own
 * preference name.
 */
package tw.drateria.adwall.widget.exchange;

import android.app.Activity;

/**
 * 8591 商品的兌換表單：會員編號、綁定的手機號碼
 */
public class TbExchangeForm extends BaseExchangeForm {
	public TbExchangeForm(Activity activity) {
		super(activity, "online_offerwall_tb8591", new String[] { "account", "phone" }, new int[] { 119, 120 }, "phone");
	}
}
