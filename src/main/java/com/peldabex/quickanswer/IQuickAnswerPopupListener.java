package com.peldabex.quickanswer;

/**
 * Each callback receives the popup whose state changed.
 */
public interface IQuickAnswerPopupListener {
	public void opened(QuickAnswerPopup popupView);
	public void closed(QuickAnswerPopup popupView);
	
	public void deleted(QuickAnswerPopup popupView);
}
