/*
 * Turns the SAX callbacks of an RSS feed into a list of RssItem objects. startElement opens a new
 * item and clears the shared text buffer, characters collects text into that buffer, and
 * endElement copies the text into the field of the current item named by the closing tag. Tags
 * outside an item leave the items unchanged, because currentRssItem is null there. Callers read
 * getRssItems once parsing has finished.
 */
package com.welredex.blueaqua.android;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds one RssItem per item element. Elements are matched by localName, and by
 * qName where SAX leaves localName empty because namespace processing is off.
 */
public class RssItemParser  extends DefaultHandler{

	/**
	 * Items are appended in document order as each item closes, and getRssItems returns this same
	 * list instance.
	 */
	List<RssItem> rssItems = new ArrayList<RssItem>();
 
 
	public List<RssItem> getRssItems() {
		return rssItems;
	}

	StringBuffer sb = new StringBuffer();

	RssItem currentRssItem;

	String currentElementName;

	/**
	 * SAX may deliver the text of one element in several chunks, so each chunk is appended rather
	 * than replacing the buffer.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		sb.append(ch, start, length);

	}

	boolean ignoreEncodedContent;

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		localName = localName.length() > 0 ? localName : qName;

		if ("item".equals(localName)) {
			currentRssItem = new RssItem();
		} else if("enclosure".equals(localName)) {
			String type = attributes.getValue("type");
			// Only these three MIME types set the image; other enclosures, and enclosures outside
			// an item, are ignored.
			if (("image/jpg".equals(type) || "image/jpeg".equals(type) || "image/png"
					.equals(type))
					&& currentRssItem != null) {
				currentRssItem.setEnclosureImage(attributes.getValue("url"));
			}
		} else {
			currentElementName = localName;
		}

		// Text is collected per element, so the buffer is reset at each start tag
		if (sb.length() > 0) {
			sb.setLength(0);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		localName = localName.length() > 0 ? localName : qName;

		if ("item".equals(localName)) {
			rssItems.add(currentRssItem);
			// Clearing the item here means that channel-level title, link or description tags
			// after the last item are not written into it.
			currentRssItem = null;
		}

		else if ("title".equals(localName)) {
			if (currentRssItem != null) {
				currentRssItem.setTitle(sb.toString());
			}
		} else if ("link".equals(localName)) {
			if (currentRssItem != null) {
				currentRssItem.setLink(sb.toString());
			}
		}

		else if ("pubDate".equals(localName)) {
			if (currentRssItem != null) {
				String datestr = sb.toString();
				if (datestr.length() > 0) {
					// format: Thu, 01 Dec 2011 09:00:00 CST
					DateFormat format = new SimpleDateFormat(
							"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
					try {
						// With Locale.US, "Thu, 01 Dec 2011 09:00:00 CST" parses to that instant.
						// Text that does not match the pattern leaves pubDate unset, and parsing
						// continues.
						currentRssItem.setPubDate(format.parse(datestr));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		} else if ("guid".equals(localName)) {
			if (currentRssItem != null) {
				currentRssItem.setGuid(sb.toString());
			}
		} else if ("description".equals(localName)) {
			if (currentRssItem != null) {
				currentRssItem.setDescription(sb.toString());
			}
		} else if (!ignoreEncodedContent
				&& ("content:encoded".equals(qName) || "encoded"
						.equals(localName))) {
			// This matches the prefixed qName when namespace processing is off, or the local name
			// "encoded" when it is on.
			if (currentRssItem != null) {
				currentRssItem.setEncodedContent(sb.toString());
			}
		}
	}
}
