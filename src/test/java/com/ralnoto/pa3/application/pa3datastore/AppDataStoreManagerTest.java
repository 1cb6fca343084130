/*
 * Tests AppDataStoreManager against real store files in a temporary folder. It covers creating,
 * opening, reopening and deleting stores, configuration items, log entries, the latest time stamp,
 * and data access session tracking. The session list and entity manager factory are private, so
 * they are read by reflection. tearDown closes whatever store a test left open.
 */
package com.ralnoto.pa3.application.pa3datastore;

import static com.ralnoto.pa3.frm.interfaces.Pa3Constants.PA3_DB_STATUS.STATUS_FAIL;
import static com.ralnoto.pa3.frm.interfaces.Pa3Constants.PA3_DB_STATUS.STATUS_INCOMPATIBLE;
import static com.ralnoto.pa3.frm.interfaces.Pa3Constants.PA3_DB_STATUS.STATUS_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralnoto.pa3.frm.interfaces.database.Pa3DataAccessSessionInterface;
import com.ralnoto.pa3.frm.interfaces.database.Pa3LogSessionWriterInterface;
import com.ralnoto.pa3.frm.models.Pa3TimeStamp;
import com.ralnoto.pa3.frm.models.entities.Pa3KeyDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AppDataStoreManagerTest
{
	@Rule
	public TemporaryFolder m_Folder = new TemporaryFolder();

	/**
	 * JUnit makes a new test instance for each test, so each test starts with its own manager.
	 */
	private final AppDataStoreManager m_Store = new AppDataStoreManager();

	@After
	public void tearDown()
	{
		m_Store.closeDataStore();
	}

	private String path(String aName)
	{
		return new File(m_Folder.getRoot(), aName).getPath();
	}

	private void writeKeys(long... aTimes)
	{
		Pa3LogSessionWriterInterface writer = m_Store.createLogSessionWriter();
		for (long time : aTimes)
		{
			// Even times go to Speed and odd times to Temperature, so writing 1, 2, 3, 4 gives two
			// descriptors, while 2, 4 gives only Speed.
			writer.writeDataKey(new Pa3KeyDescriptor(time % 2 == 0 ? "Speed" : "Temperature"), new Pa3TimeStamp(time));
		}
	}

	private Object field(String aName) throws Exception
	{
		// getDeclaredField sees only fields declared on AppDataStoreManager itself, so renaming a
		// field breaks the tests that look it up.
		Field field = AppDataStoreManager.class.getDeclaredField(aName);
		field.setAccessible(true);
		return field.get(m_Store);
	}

	private List<?> trackedSessions() throws Exception
	{
		return (List<?>) field("m_DataAccessSessionList");
	}

	@Test
	public void createDataStoreReplacesAnOldStore()
	{
		String file = path("store.odb");
		m_Store.createDataStore(file);
		m_Store.writeConfigurationItem("Owner", "old");
		// Creating over an existing file starts a new store: the earlier Owner item is gone and
		// only DB_VERSION, with value 8, is present.
		assertEquals(STATUS_OK, m_Store.createDataStore(file));
		assertTrue(new File(file).isFile());
		assertNull(m_Store.getConfigurationItem("Owner", String.class));
		assertEquals(Integer.valueOf(8), m_Store.getConfigurationItem("DB_VERSION", Integer.class));
	}

	@Test
	public void openDataStoreAcceptsACreatedStore()
	{
		String file = path("store.odb");
		m_Store.createDataStore(file);
		m_Store.closeDataStore();
		assertEquals(STATUS_OK, m_Store.openDataStore(file));
		assertTrue(m_Store.isCurrentlyOpen());
	}

	@Test
	public void closeDataStoreReleasesTrackedSessions() throws Exception
	{
		m_Store.createDataStore(path("store.odb"));
		m_Store.createDataAccessSession(null);
		m_Store.closeDataStore();
		assertFalse(m_Store.isCurrentlyOpen());
		// The session that was never released by hand is released by the close, which empties the
		// list.
		assertTrue(trackedSessions().isEmpty());
	}

	@Test
	public void deleteDataStoreClosesAndDeletesTheStoreAndRecoveryFile() throws Exception
	{
		String file = path("store.odb");
		m_Store.createDataStore(file);
		// A file named like the store plus "$" is the recovery file that delete must remove as
		// well.
		assertTrue(new File(file + "$").createNewFile());
		assertEquals(STATUS_OK, m_Store.deleteDataStore(file));
		assertFalse(m_Store.isCurrentlyOpen());
		assertFalse(new File(file).exists());
		assertFalse(new File(file + "$").exists());
	}

	@Test
	public void configurationItemsKeepValueAndTypeAcrossReopen()
	{
		String file = path("store.odb");
		m_Store.createDataStore(file);
		m_Store.writeConfigurationItem("Owner", "me");
		try
		{
			// a value that can't be stored fails the write
			m_Store.writeConfigurationItem("Other", new Object());
			// Object is not Serializable, which the cast in the Pa3ConfigurationItem constructor
			// requires.
			throw new AssertionError("ClassCastException expected");
		}
		catch (ClassCastException aException)
		{
			// expected; the next write still works
		}
		m_Store.writeConfigurationItem("Limit", 5L);
		m_Store.closeDataStore();
		m_Store.openDataStore(file);
		assertEquals("me", m_Store.getConfigurationItem("Owner", String.class));
		// The long written earlier comes back as a Long after the store is reopened.
		assertEquals(Long.valueOf(5), m_Store.getConfigurationItem("Limit", Long.class));
	}

	@Test
	public void logSessionEntriesStayAfterReopen()
	{
		String file = path("store.odb");
		m_Store.createDataStore(file);
		writeKeys(2, 4);
		m_Store.closeDataStore();
		m_Store.openDataStore(file);
		// Both entries used Speed, so only one descriptor is stored, and 4 is the larger of the
		// two times.
		assertEquals(1, m_Store.getAvailableKeyDescriptors().size());
		assertEquals(4, m_Store.getMaxTimeStamp().getTime());
	}

	@Test
	public void availableKeyDescriptorsListEachDescriptorOnce()
	{
		m_Store.createDataStore(path("store.odb"));
		writeKeys(1, 2, 3, 4);
		List<String> names = new ArrayList<>();
		for (Pa3KeyDescriptor descriptor : m_Store.getAvailableKeyDescriptors())
		{
			names.add(descriptor.getName());
		}
		// Sorting makes the check independent of the order in which the store returns descriptors.
		names.sort(null);
		assertEquals("[Speed, Temperature]", names.toString());
	}

	@Test
	public void maxTimeStampIsTheLatestWhateverTheOrder()
	{
		m_Store.createDataStore(path("store.odb"));
		// An empty store has no latest time stamp and gives null, not zero.
		assertNull(m_Store.getMaxTimeStamp());
		// 70 is written in the middle, so the result cannot come simply from the first or the last
		// write.
		writeKeys(20, 70, 30);
		assertEquals(70, m_Store.getMaxTimeStamp().getTime());
	}

	@Test
	public void sessionIsTrackedUntilReleasedFromTheManager() throws Exception
	{
		m_Store.createDataStore(path("store.odb"));
		Pa3DataAccessSessionInterface released = m_Store.createDataAccessSession(null);
		Pa3DataAccessSessionInterface tracked = m_Store.createDataAccessSession(null);
		// Only the session passed in is removed; the other stays listed.
		m_Store.releaseDataAccessSession(released);
		assertEquals(1, trackedSessions().size());
		assertTrue(trackedSessions().contains(tracked));
	}

	@Test
	public void openTempDataStoreLeavesNoStoreOpen() throws Exception
	{
		m_Store.createDataStore(path("store.odb"));
		m_Store.createDataAccessSession(null);
		assertEquals(STATUS_OK, m_Store.openTempDataStore());
		// The earlier store counts as closed, and its one tracked session is gone from the list.
		assertFalse(m_Store.isCurrentlyOpen());
		// the store that was open is closed with its sessions
		assertTrue(trackedSessions().isEmpty());
	}

	@Test
	public void errorPaths() throws Exception
	{
		// no store open
		assertNull(m_Store.getAvailableKeyDescriptors());
		// a store that does not hold version 8 stays open
		assertEquals(STATUS_INCOMPATIBLE, m_Store.openDataStore(path("empty.odb")));
		// A store found incompatible is still left open, so reading an item works and an unknown
		// key gives null.
		assertTrue(m_Store.isCurrentlyOpen());
		assertNull(m_Store.getConfigurationItem("Unknown", String.class));
		// a folder that does not exist
		assertEquals(STATUS_FAIL, m_Store.openDataStore(path("missing/store.odb")));
		// A failed open leaves no store open and clears the entity manager factory field.
		assertFalse(m_Store.isCurrentlyOpen());
		assertNull(field("m_EntityMgrFactory"));
		try
		{
			// Deleting a path with no file throws instead of returning STATUS_FAIL.
			m_Store.deleteDataStore(path("none.odb"));
			throw new AssertionError("FileNotFoundException expected");
		}
		catch (FileNotFoundException aException)
		{
			// expected
		}
	}
}
