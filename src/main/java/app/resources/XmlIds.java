/*
 * Gives code outside the R class the id of the preferences xml resource.
 */
package app.resources;

import net.calbevia.lml.R;

// Xml resource ids
public abstract class XmlIds {
	public static int preferences = R.xml.preferences;
}
