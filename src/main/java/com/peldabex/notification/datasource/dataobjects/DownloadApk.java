/*
 * Wraps a DownloadApkData record and exposes its fields through getters and setters. Every
 * accessor goes through getData, which replaces a null record with an empty one first. Server and
 * parent ids are not stored: their getters return 0 and their setters do nothing.
 * DownloadApkJsonWorker builds instances from JSON and hands in a filled record through setData.
 */
package com.peldabex.notification.datasource.dataobjects;

import com.peldabex.notification.datasource.data.DownloadApkData;

public class DownloadApk extends BaseDataObject {
	
	private DownloadApkData data;
	
	public DownloadApk(){
		super();
		// Starts with an empty record, so getters return the record's field defaults until values
		// are set.
		this.data = new DownloadApkData();
	}
	
	@Override
	public long getId() {
		return this.getData().id;
	}

	public long getServerId() {
		return 0;
	}

	@Override
	public void setServerId(long serverId) {
		
	}

	public long getParentId() {
		return 0;
	}

	@Override
	public void setParentId(long parentId) {
		
	}
	
	@Override
	public void setId(long id) {
		this.getData().id = id;
	}
	
	public String getDownloadedFilePath() {
		return this.getData().downloadedFilePath;
	}

	public void setDownloadedFilePath(String downloadedFilePath) {
		this.getData().downloadedFilePath = downloadedFilePath;
	}

	public String getPackageName(){
		return this.getData().packageName;
	}
	
	public void setPackageName(String packageName){
		this.getData().packageName = packageName;
	}

	public String getLink() {
		return this.getData().link;
	}

	/**
	 * Takes the last '/' segment of link, drops its final extension and appends "1.apk". For
	 * example, "a/b/app.apk" gives "app1.apk". A fully alphanumeric segment is blanked by the
	 * pattern. A segment with no '.' has no extension to drop.
	 */
	public String getRandomFileName() {
		// split drops trailing empty strings, so a link ending in '/' uses the segment before it.
		// A null link throws NullPointerException.
		String tmp[] = this.getData().link.split("/");
		String fileName = tmp[tmp.length-1].replaceAll("^[a-zA-Z0-9]*$", "");
		// Only the text after the last dot is cut, so "app.v2.apk" becomes "app.v21.apk".
		if (fileName.lastIndexOf('.') >= 0)
			fileName = fileName.substring(0, fileName.lastIndexOf('.'));
		return fileName+"1.apk";
	}	

	public void setLink(String link) {
		this.getData().link = link;
	}

	public String getProgressHeader() {
		return this.getData().progressHeader;
	}

	public void setProgressHeader(String progressHeader) {
		this.getData().progressHeader = progressHeader;
	}

	public String getHeader() {
		return this.getData().header;
	}

	public void setHeader(String header) {
		this.getData().header = header;
	}

	public String getShortDescription() {
		return this.getData().shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.getData().shortDescription = shortDescription;
	}

	public String getLongDescription() {
		return this.getData().longDescription;
	}

	public void setLongDescription(String longDescription) {
		this.getData().longDescription = longDescription;
	}

	public Boolean getHasMoreButton() {
		return this.getData().hasMoreButton;
	}

	public void setHasMoreButton(Boolean hasMoreButton) {
		this.getData().hasMoreButton = hasMoreButton;
	}

	public String getMoreButtonText() {
		return this.getData().moreButtonText;
	}

	public void setMoreButtonText(String moreButtonText) {
		this.getData().moreButtonText = moreButtonText;
	}

	public String getMoreButtonLink() {
		return this.getData().moreButtonLink;
	}

	public void setMoreButtonLink(String moreButtonLink) {
		this.getData().moreButtonLink = moreButtonLink;
	}

	public int getDownloadTry() {
		return this.getData().downloadTry;
	}

	public void setDownloadTry(int downloadTry) {
		this.getData().downloadTry = downloadTry;
	}

	public Boolean getIsDownloaded() {
		return this.getData().isDownloaded;
	}

	public void setIsDownloaded(Boolean isDownloaded) {
		this.getData().isDownloaded = isDownloaded;
	}

	public Boolean getIsInstalled() {
		return this.getData().isInstalled;
	}

	public void setIsInstalled(Boolean isInstalled) {
		this.getData().isInstalled = isInstalled;
	}

	public String getImagePath() {
		return this.getData().imagePath;
	}

	public void setImagePath(String imagePath) {
		this.getData().imagePath = imagePath;
	}

	/**
	 * Stores the given record as is; a null is later replaced by an empty record in getData.
	 */
	public void setData(DownloadApkData data) {
		this.data = data;
	}

	@Override
	public DownloadApkData getData() {
		// Lazily recreating the record keeps every getter and setter from throwing on a null
		// record.
		if( data == null ){
			data = new DownloadApkData();
		}
		return data;
	}
	
}
