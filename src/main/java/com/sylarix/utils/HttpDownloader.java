package com.sylarix.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a page with a plain GET.
 */
public class HttpDownloader {

	/**
	 * Returns the body of the url decoded with charset, or "" when it can't be fetched. With
	 * keepLineBreaks the page's line breaks stay; without, its lines are joined.
	 */
	public String download(String url, String charset, boolean keepLineBreaks) {
		StringBuilder sb = new StringBuilder();
		try {
			URLConnection conn = new URL(url).openConnection();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append(keepLineBreaks ? "\n" : "");
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return sb.toString();
	}
}
