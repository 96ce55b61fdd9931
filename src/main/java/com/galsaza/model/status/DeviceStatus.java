/*
 * Status data on top of AlbumInfo, with ints starting at zero and strings empty rather than null.
 */
package com.galsaza.model.status;

import com.galsaza.model.AlbumInfo;

public class DeviceStatus extends AlbumInfo {
	public int sourceId = 0;
	public String label = "";
	public String url = "";
	public int volume = 0;
	public String title2 = "";
	public DeviceStatus() {
		super();
	}
}
