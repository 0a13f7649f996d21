package com.welredex.blueaqua.android;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes a value for one URL path segment or query value, as JavaScript's encodeURIComponent does:
 * a space becomes %20, not +.
 */
public class URIComponent {
	public static String encodeURIComponent(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%21", "!").replace("%27", "'")
				.replace("%28", "(").replace("%29", ")").replace("%7E", "~");
	}
}
