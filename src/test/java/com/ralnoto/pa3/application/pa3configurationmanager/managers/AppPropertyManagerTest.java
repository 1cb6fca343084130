/*
 * Tests where the singleton property manager sends log4j output. Output follows the DebugLogPath
 * entry in the preferences node that the registry manager reads. The preferences and the manager
 * instance outlive a single test. Each test therefore saves that entry first, and afterwards
 * restores or removes it and installs a fresh registry manager. Log files are checked by reading
 * them back and searching for the message.
 */
package com.ralnoto.pa3.application.pa3configurationmanager.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralnoto.pa3.application.pa3guiapplication.managers.AppRegistryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppPropertyManagerTest
{
	/**
	 * The same node AppRegistryManager reads, so entries written here are what the manager sees.
	 */
	private static final Preferences REGISTRY = Preferences.userRoot().node("com/ralnoto/pa3");

	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	private final AppPropertyManager m_Manager = AppPropertyManager.getInstance();

	/**
	 * Stays null when the entry was absent, so tearDown removes the entry instead of writing a
	 * value.
	 */
	private String m_OldDebugLogPath;

	@Before
	public void setUp()
	{
		m_OldDebugLogPath = REGISTRY.get("DebugLogPath", null);
	}

	@After
	public void tearDown()
	{
		if (m_OldDebugLogPath == null)
		{
			REGISTRY.remove("DebugLogPath");
		}
		else
		{
			REGISTRY.put("DebugLogPath", m_OldDebugLogPath);
		}
		m_Manager.updateRegistryManager(new AppRegistryManager());
	}

	private static boolean logged(File aFile, String aMessage) throws Exception
	{
		// Returns false for a missing file instead of throwing, so a missing log shows up as a
		// failed assertion.
		return aFile.isFile() && new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.UTF_8).contains(aMessage);
	}

	@Test
	public void startUpPutsLogsUnderDebugLogPath() throws Exception
	{
		File folder = m_Folder.getRoot();
		// The path has to be in the registry before setInitialLoggerSettings reads it.
		REGISTRY.put("DebugLogPath", folder.getPath());
		m_Manager.setInitialLoggerSettings();
		m_Manager.setInitialImportLoggerSettings();
		Logger.getLogger("import").info("import message");
		Logger.getLogger("plugins").info("plugins message");
		Logger.getLogger("com.ralnoto.pa3.frm.utils").info("frm message");
		// Import output lands in pa3.log, while plugins and framework loggers each get their own
		// file in the same logs folder.
		assertTrue(logged(new File(folder, "logs/pa3.log"), "import message"));
		assertTrue(logged(new File(folder, "logs/plugins.log"), "plugins message"));
		assertTrue(logged(new File(folder, "logs/frm.log"), "frm message"));
		// Nothing is written to a logs folder under the working directory.
		assertFalse(new File("logs/import.log").exists());
	}

	@Test
	public void reconfigureImportLoggerTakesAFolderOrTheParentOfAFile() throws Exception
	{
		File folder = m_Folder.newFolder();
		m_Manager.setInitialLoggerSettings();
		// Given a folder, the import log goes to logs/import.log inside it; given a file, the
		// file's parent folder is used instead.
		m_Manager.reconfigureImportLogger(folder);
		Logger.getLogger("import").info("into folder");
		assertTrue(logged(new File(folder, "logs/import.log"), "into folder"));

		File other = m_Folder.newFile();
		m_Manager.reconfigureImportLogger(other);
		Logger.getLogger("import").info("into parent");
		assertTrue(logged(new File(other.getParentFile(), "logs/import.log"), "into parent"));
	}

	@Test
	public void updatedRegistryManagerIsReadAtTheNextStartUp() throws Exception
	{
		final File folder = m_Folder.getRoot();
		// This subclass answers every name with the folder, showing that the replaced registry
		// manager is what the next start-up reads.
		m_Manager.updateRegistryManager(new AppRegistryManager()
		{
			@Override
			public String readString(String aName)
			{
				return folder.getPath();
			}
		});
		m_Manager.setInitialLoggerSettings();
		assertTrue(logged(new File(folder, "logs/pa3.log"), "Reconfiguration of log4j completed."));
	}
}
