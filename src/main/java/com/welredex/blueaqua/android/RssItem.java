/*
 * Holds one feed post's fields, filled through setters and read back through getters. Java
 * serialization writes only the text fields and the date; the bitmap and its flag are transient.
 * After deserialization, bitmap is null and bitmapLoaded is false, so a restored item looks as if
 * its image was never loaded.
 */
package com.welredex.blueaqua.android;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

/**
 * One post of a feed. Lists of items are saved in a Bundle, so the item is serializable; its
 * downloaded bitmap is not saved, and a restored item loads its image again.
 */
public class RssItem implements Serializable {
	/**
	 * Keeps the serialized class id fixed, so saved instances still read back after compatible
	 * changes such as added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String link;
	private String description;
	private Date pubDate;
	private String guid;
	private String enclosureImage;
	private String encodedContent;
	/**
	 * Bitmap does not implement Serializable, hence transient; it is null on any item read back
	 * from saved state.
	 */
	private transient Bitmap bitmap;
	/**
	 * Transient as well, so on restore it returns to false at the same time as bitmap becomes
	 * null, and the two stay consistent.
	 */
	private transient boolean bitmapLoaded;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getEnclosureImage() {
		return enclosureImage;
	}

	public void setEnclosureImage(String enclosureImage) {
		this.enclosureImage = enclosureImage;
	}

	public String getEncodedContent() {
		return encodedContent;
	}

	public void setEncodedContent(String encodedContent) {
		this.encodedContent = encodedContent;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isBitmapLoaded() {
		return bitmapLoaded;
	}

	public void setBitmapLoaded(boolean bitmapLoaded) {
		this.bitmapLoaded = bitmapLoaded;
	}
}
