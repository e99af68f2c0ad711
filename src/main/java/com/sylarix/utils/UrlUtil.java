package com.sylarix.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the rate rows out of the search result page.
 */
public class UrlUtil {

	/**
	 * Gives one block a data row, each value named by its column's header, or "" when the page
	 * has no data rows.
	 */
	public static String getInfo(String html) {
		List<String> heads = cells(html, "th");
		StringBuilder sb = new StringBuilder();
		for (String row : inner(html, "tr")) {
			List<String> values = cells(row, "td");
			for (int i = 0; i < values.size(); i++) {
				sb.append(i < heads.size() ? heads.get(i) : "").append("：").append(values.get(i)).append("\n");
			}
			if (!values.isEmpty()) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/** The text of each cell with that tag, its inner tags taken out. */
	private static List<String> cells(String html, String tag) {
		List<String> list = inner(html, tag);
		list.replaceAll(cell -> cell.replaceAll("<[^>]*>", "").trim());
		return list;
	}

	/** What stands inside each element with that tag. */
	private static List<String> inner(String html, String tag) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>(.*?)</" + tag + ">", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}
}
