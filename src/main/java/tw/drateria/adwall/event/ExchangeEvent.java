/*
 * Carries the outcome of an exchange form check, as an error message or the fields to submit.
 */
package tw.drateria.adwall.event;

import java.util.HashMap;

public class ExchangeEvent {
    // 不為空時是表單檢查的錯誤訊息
    public String message;
    // 表單欄位, 確認後送出兌換
    public HashMap<String, String> params;
}
