package com.ralnoto.pa3.application.pa3guiapplication.managers;

import java.util.prefs.Preferences;

/**
 * Reads the application's registry: the user preferences node of PA3.
 */
public class AppRegistryManager
{
	private final Preferences m_Node = Preferences.userRoot().node("com/ralnoto/pa3");

	/**
	 * @return the named string, or null when it is not set
	 */
	public String readString(String aName)
	{
		return m_Node.get(aName, null);
	}
}
