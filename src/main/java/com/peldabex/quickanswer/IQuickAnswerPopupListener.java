/*
 * Callbacks for when a quick-answer popup opens, closes or is deleted.
 */
package com.peldabex.quickanswer;

public interface IQuickAnswerPopupListener {
	public void opened(QuickAnswerPopup popup);
	public void closed(QuickAnswerPopup popup);
	
	public void deleted(QuickAnswerPopup popup);
}
