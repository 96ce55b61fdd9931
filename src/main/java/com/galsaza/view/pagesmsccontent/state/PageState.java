/*
 * Public mutable holder for a position, starting at 0, and a DeviceItem.
 */
package com.galsaza.view.pagesmsccontent.state;

import com.galsaza.model.DeviceItem;

public class PageState {
	public int position = 0;
	public DeviceItem item;
}
