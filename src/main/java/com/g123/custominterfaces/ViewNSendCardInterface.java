package com.g123.custominterfaces;

/**
 * Called when a card of a card list is chosen, to open the view-and-send screen for it.
 */
public interface ViewNSendCardInterface {
	void showViewNSend(String cardId, String cardUrl, int position, String description, String icon);
}
