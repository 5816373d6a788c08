/*
 * Exposes the app's menu resource ids as static fields.
 */
package resources;

import net.calbevia.lml.R;

// Menu resource ids
public abstract class MenuIds {
	public static int context_menu_history = R.menu.context_menu_history;
	public static int main_menu = R.menu.main_menu;
}
