package com.welredex.blueaqua.android;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for a price post's XHTML content: each table row becomes a list of its cells' texts,
 * in order. Elements are matched by qName, since localName is empty with namespace processing off.
 */
public class ShrimpPriceParser extends DefaultHandler {
	private List<List<String>> tableRows = new ArrayList<List<String>>();
	private List<String> currentRow;
	private StringBuilder currentCell;

	public List<List<String>> getTableRows() {
		return tableRows;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String name = qName.toLowerCase();
		if ("tr".equals(name)) {
			currentRow = new ArrayList<String>();
		} else if (("td".equals(name) || "th".equals(name)) && currentRow != null) {
			currentCell = new StringBuilder();
		}
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (currentCell != null) {
			currentCell.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		String name = qName.toLowerCase();
		if (("td".equals(name) || "th".equals(name)) && currentCell != null) {
			currentRow.add(currentCell.toString().trim());
			currentCell = null;
		} else if ("tr".equals(name) && currentRow != null) {
			tableRows.add(currentRow);
			currentRow = null;
		}
	}
}
