/*
 * Serializable record for one download entry, with public fields matching the columns of the
 * download table.
 */
package com.peldabex.notification.datasource.data;

import java.io.Serializable;

public class DownloadApkData extends BaseData implements Serializable {
	
	public long id;
	public String packageName;
	public String link;
	public String progressHeader;
	public String header;
	public String shortDescription;
	public String longDescription;

	/**
	 * Boolean wrappers start as false, so they are non-null unless a caller sets null.
	 */
	public Boolean hasMoreButton = false;
	public String moreButtonText;
	public String moreButtonLink;
	
	public Boolean isDownloaded = false;
	public Boolean isInstalled = false;
	/**
	 * Starts as empty rather than null until a file path is set.
	 */
	public String downloadedFilePath = "";
	public int downloadTry = 0;
	public String imagePath;

}
