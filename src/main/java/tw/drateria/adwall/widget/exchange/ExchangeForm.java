/*
 * dispose lets a form save or clear what was typed before it goes.
 */
package tw.drateria.adwall.widget.exchange;

/**
 * 商品兌換時填寫的表單
 */
public interface ExchangeForm {
	public void dispose();
}
