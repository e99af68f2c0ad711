/*
 * Keeps two comma-separated lists, codes and display names, and fills lookup maps from them on
 * first use: one maps a name to its code, the other maps a list position to its code.
 */
package com.sylarix.waihuipaijia;

import java.util.HashMap;

public class Constant {
	
	/**
	 * Entry i of icode pairs with entry i of iname; both hold 26 entries, so an entry added to one
	 * list needs its match at the same place in the other.
	 */
	public static final String icode = "0,1314,1315,1316,1317,1318,1319,1375,1320,1321,1322,1323,1324,1325,1326,1327,1328,1329,1330,1331,1843,1370,1371,1372,1373,1374";
	public static final String iname = "所有,英镑,港币,美元,瑞士法郎,德国马克,法国法郎,新加坡元,瑞典克朗,丹麦克朗,挪威克朗,日元,加拿大元,澳大利亚元,欧元,澳门元,菲律宾比索,泰国铢,新西兰元,韩元,卢布,西班牙比塞塔,意大利里拉,荷兰盾,比利时法郎,芬兰马克";
	
	public static final HashMap<String, String> GONGSICODES = new HashMap<String, String>();
	public static final HashMap<Integer, String> GONGSICODEX = new HashMap<Integer, String>();

	public static String getGongsiCodes(String name) {
		if (GONGSICODES.size() < 1) {
			String[] inames = iname.split(",");

			String[] icodes = icode.split(",");

			for (int i = 0; i < inames.length; i++) {
				GONGSICODES.put(inames[i], icodes[i]);
			}
		}
		// An unknown name is not in the map, so the lookup returns null.
		return GONGSICODES.get(name);
	}
	
	public static String getGongsiCodes(int id) {
		if (GONGSICODEX.size() < 1) {
			
			String[] icodes = icode.split(",");

			for (int i = 0; i < icodes.length; i++) {
				// Keys are list positions: position 0 gives code 0 and position 3 gives 1316.
				GONGSICODEX.put(i, icodes[i]);
			}
		}
		return GONGSICODEX.get(id);
	}
}
