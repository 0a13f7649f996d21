/*
 * Feeds literal XML through the platform SAX parser into the app's two handlers and checks what
 * each one collects. RssItemParser turns each item element into an RssItem, and ShrimpPriceParser
 * turns an HTML table into rows of cell text.
 */
package com.welredex.blueaqua.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
	/**
	 * Parsing from a string needs no file or network, so each test controls its input exactly.
	 */
	private static void parse(String xml, DefaultHandler handler) throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
	}

	@Test
	public void rssItemsTakeTheirFieldsDatesAndOnlyImageEnclosures() throws Exception {
		RssItemParser parser = new RssItemParser();
		// The first item needs its entity, RFC 822 date and CDATA body decoded. The second item
		// has an unparseable date and an audio enclosure, so both its date and its image must come
		// out null.
		parse("<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>Channel</title>"
				+ "<item><title>A &amp; B</title><link>http://x/1</link><description>Desc</description>"
				+ "<pubDate>Thu, 01 Dec 2011 09:00:00 GMT</pubDate><guid>g1</guid>"
				+ "<enclosure url=\"http://x/a.jpg\" type=\"image/jpeg\"/><content:encoded><![CDATA[<p>Body</p>]]></content:encoded></item>"
				+ "<item><title>Second</title><pubDate>someday</pubDate><enclosure url=\"http://x/a.mp3\" type=\"audio/mpeg\"/></item>"
				+ "</channel></rss>", parser);
		List<RssItem> items = parser.getRssItems();
		assertEquals(2, items.size());
		RssItem first = items.get(0);
		assertEquals("A & B", first.getTitle());
		assertEquals("http://x/1", first.getLink());
		assertEquals("Desc", first.getDescription());
		// The expected instant is built with a different pattern, so the check compares dates
		// rather than text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm zzz", Locale.US);
		assertEquals(format.parse("2011-12-01 09:00 GMT"), first.getPubDate());
		assertEquals("http://x/a.jpg", first.getEnclosureImage());
		assertEquals("<p>Body</p>", first.getEncodedContent());
		assertEquals("Second", items.get(1).getTitle());
		assertNull(items.get(1).getPubDate());
		assertNull(items.get(1).getEnclosureImage());
	}

	@Test
	public void priceTableRowsHoldTheirTrimmedCellTexts() throws Exception {
		ShrimpPriceParser parser = new ShrimpPriceParser();
		// Cell text nested in tags or padded with spaces and newlines must come out trimmed, and
		// th cells count as cells just as td cells do.
		parse("<body><p>Prices</p><table><tr><th>Count/kg</th><th> North </th></tr>"
				+ "<tr><td><strong>30</strong></td><td>\n 215.00 </td></tr></table></body>", parser);
		assertEquals("[[Count/kg, North], [30, 215.00]]", parser.getTableRows().toString());
	}
}
