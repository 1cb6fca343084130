/*
 * Runs the data store through one cycle from the command line, using the path in the first
 * argument. It sets up the main and import loggers, creates the store, writes a configuration item
 * and three log entries, then prints the key descriptors, the latest time stamp and the item. It
 * then opens and releases a data access session, closes the store and reopens it. Writers,
 * sessions and queries are all made from the one manager after the store is created.
 */
package com.ralnoto.pa3.example;

import com.ralnoto.pa3.application.pa3configurationmanager.managers.AppPropertyManager;
import com.ralnoto.pa3.application.pa3datastore.AppDataStoreManager;
import com.ralnoto.pa3.frm.interfaces.database.Pa3DataAccessSessionInterface;
import com.ralnoto.pa3.frm.interfaces.database.Pa3LogSessionWriterInterface;
import com.ralnoto.pa3.frm.models.Pa3TimeStamp;
import com.ralnoto.pa3.frm.models.entities.Pa3KeyDescriptor;

/**
 * Sets logging up, then creates a DataStore at the path given as argument and runs its jobs.
 */
public class DataStoreExample
{
	public static void main(String[] aArgs)
	{
		AppPropertyManager.getInstance().setInitialLoggerSettings();
		AppPropertyManager.getInstance().setInitialImportLoggerSettings();

		AppDataStoreManager store = new AppDataStoreManager();
		// aArgs[0] must be present; with no argument this throws before anything is created.
		System.out.println("create: " + store.createDataStore(aArgs[0]));
		store.writeConfigurationItem("Owner", "example");
		Pa3LogSessionWriterInterface writer = store.createLogSessionWriter();
		writer.writeDataKey(new Pa3KeyDescriptor("Speed"), new Pa3TimeStamp(1000));
		writer.writeDataKey(new Pa3KeyDescriptor("Temperature"), new Pa3TimeStamp(3000));
		// Speed is written again at an earlier time than Temperature, so only two descriptors are
		// printed and the latest time stamp is 3000, not the last value written.
		writer.writeDataKey(new Pa3KeyDescriptor("Speed"), new Pa3TimeStamp(2000));

		for (Pa3KeyDescriptor descriptor : store.getAvailableKeyDescriptors())
		{
			System.out.println("key descriptor: " + descriptor.getName());
		}
		System.out.println("latest time stamp: " + store.getMaxTimeStamp().getTime());
		System.out.println("Owner: " + store.getConfigurationItem("Owner", String.class));

		Pa3DataAccessSessionInterface session = store.createDataAccessSession(null);
		session.release();
		// The session closes its own EntityManager, and this call then drops it from the sessions
		// the manager tracks.
		store.releaseDataAccessSession(session);
		store.closeDataStore();
		System.out.println("reopen: " + store.openDataStore(aArgs[0]));
		store.closeDataStore();
	}
}
