/*
 * Receives CustomKeyboard's key presses: digits 0 to 9, delete and OK.
 */
package com.caltaren.kessy.widget;

public interface OnKeyboardClickedListener
{
	public void onNumClicked(int num);
	public void onDelClicked();
	public void onOKClicked();
}
