package com.cymetec.pointcenter.dialog;

/**
 * 提供文字與按下按鈕執行事件
 * 
 */
public interface DialogButtonListener
{
	/**
	 * 回傳按鈕字串
	 * 
	 * @return
	 */
	public String getButtonText();

	/**
	 * 按下按鈕後執行事件
	 */
	public void onClick();

}
