/*
 * Holds one reward record: user, amount, achievement ID, time, memo and signature. Its fields are
 * set only in the constructor, and toString renders them as a JSON object.
 */
package tw.drateria.adwall;

import org.json.JSONException;
import org.json.JSONObject;

public class OLRewardResult {

	private String user;
	private int amount;
	private String achieveId;
	private int time;
	private String memo;
	private String sign;

	public OLRewardResult(String user, int amount, String achieveId, int time, String memo, String sign) {
		this.user = user;
		this.amount = amount;
		this.achieveId = achieveId;
		this.time = time;
		this.memo = memo;
		this.sign = sign;
	}

	public String getAchieveId() {
		return achieveId;
	}

	public int getAmount() {
		return amount;
	}
	
	public String getMemo() {
		return memo;
	}

	public String getSign() {
		return sign;
	}

	public int getTime() {
		return time;
	}

	public String getUser() {
		return user;
	}
	
	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();  
		String result;
		
        try {
        	// Null string fields are left out of the JSON, since org.json put with a null value
        	// removes the key.
        	jsonObject.put("user", user);
        	jsonObject.put("amount", amount);
        	jsonObject.put("achieveId", achieveId);
        	jsonObject.put("time", time);
        	jsonObject.put("memo", memo);
        	jsonObject.put("sign", sign);
        	
        	result = jsonObject.toString();
        } catch(JSONException e) {
        	// If building the JSON fails, this falls back to the default Object text instead of
        	// throwing.
        	result = super.toString();
        }
        
        return result;
	}
}
