/*
 * Popup states; OPENED and FLYING_TO_OPEN both count as open.
 */
package com.peldabex.quickanswer;

public enum QuickAnswerPopupStates {
	MINIMIZED,
	FLYING_TO_OPEN,
	FLYING_TO_MINIMIZE,
	OPENED
}
