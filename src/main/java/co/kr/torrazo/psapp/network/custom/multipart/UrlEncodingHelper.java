/*
 * Form-URL-encodes a string, defaulting to ISO-8859-1 when no charset is given.
 */
package co.kr.torrazo.psapp.network.custom.multipart;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodingHelper {

	public static String encode(String s, String charset) {
		try {
			charset = charset == null ? "ISO-8859-1" : charset;
			return URLEncoder.encode(s, charset);
		} catch (UnsupportedEncodingException e) {
			// Unknown charset names become unchecked exceptions.
			throw new IllegalArgumentException(e);
		}
	}
}
