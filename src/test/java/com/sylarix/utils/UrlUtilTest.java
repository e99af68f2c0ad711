/*
 * Checks that UrlUtil.getInfo labels each table cell with its column header, and checks the
 * currency-code lookups in Constant.
 */
package com.sylarix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sylarix.waihuipaijia.Constant;

import org.junit.Test;

public class UrlUtilTest {

	/**
	 * Only th cells sit in this header row, so getInfo's row loop finds no td in it and adds
	 * neither text nor a blank line for it.
	 */
	private static final String HEAD = "<table><tr><th>货币名称</th><th>现汇买入价</th></tr>\n";

	@Test
	public void getInfoNamesEachValueByItsHeader() {
		assertEquals("货币名称：英镑\n现汇买入价：920.15\n\n货币名称：美元\n现汇买入价：704.95\n\n",
				UrlUtil.getInfo(HEAD + "<tr><td>英镑</td><td>920.15</td></tr>\n<tr><td>美元</td><td>704.95</td></tr></table>"));
	}

	@Test
	public void getInfoOfPageWithoutRowsIsEmpty() {
		assertEquals("", UrlUtil.getInfo(HEAD + "</table>"));
	}

	@Test
	public void gongsiCodesByNameAndPosition() {
		assertEquals("0", Constant.getGongsiCodes("所有"));
		assertEquals("1316", Constant.getGongsiCodes("美元"));
		assertNull(Constant.getGongsiCodes("金币"));
		assertEquals("1374", Constant.getGongsiCodes("芬兰马克"));
		// Positions 3 and 25 resolve to the same codes as the names 美元 and 芬兰马克; position 26 gives
		// null.
		assertEquals("1316", Constant.getGongsiCodes(3));
		assertEquals("1374", Constant.getGongsiCodes(25));
		assertNull(Constant.getGongsiCodes(26));
	}
}
