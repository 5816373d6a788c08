/*
 * Holds raw resource ids as literals and menu ids copied from R.menu. The literals follow the hex
 * in their names; for example, 0x7f0f0007 is 2131689479.
 */
package app.resources;

import net.calbevia.lml.R;

// Raw resource ids
public abstract class RawIds {
	public static int rawId7f0f0000 = 2131689472;
	public static int rawId7f0f0002 = 2131689474;
	public static int rawId7f0f0003 = 2131689475;
	public static int rawId7f0f0004 = 2131689476;
	public static int rawId7f0f0005 = 2131689477;
	public static int rawId7f0f0006 = 2131689478;
	public static int rawId7f0f0007 = 2131689479;
	/**
	 * Menus (res/menu).
	 */
	public static int callContextMenu = R.menu.call_context_menu;
	public static int historyContextMenu = R.menu.history_context_menu;
	public static int resultPopupMenu = R.menu.result_popup_menu;
	public static int search_result_context = R.menu.search_result_context;
}
