/*
 * Declares the data store manager's operations. Create, open and delete report a PA3_DB_STATUS for
 * a store file. While a store is open, the manager hands out log writers and data access sessions,
 * and answers for key descriptors, the latest time stamp and typed configuration items.
 */
package com.ralnoto.pa3.application.pa3datastore.interfaces;

import com.ralnoto.pa3.frm.interfaces.Pa3Constants;
import com.ralnoto.pa3.frm.interfaces.database.Pa3DataAccessSessionInterface;
import com.ralnoto.pa3.frm.interfaces.database.Pa3LogSessionWriterInterface;
import com.ralnoto.pa3.frm.interfaces.decoders.Pa3DecoderManagerInterface;
import com.ralnoto.pa3.frm.models.Pa3TimeStamp;
import com.ralnoto.pa3.frm.models.entities.Pa3KeyDescriptor;

import java.io.FileNotFoundException;
import java.util.List;

import javax.persistence.EntityExistsException;

public interface AppDataStoreManagerInterface
{
	/**
	 * Keys of the configuration items that the data store itself keeps.
	 */
	enum DB_CONF_ITEM
	{
		/**
		 * Stored under this name as a configuration item; a fresh store gives back the Integer 8,
		 * and opening a store without version 8 reports STATUS_INCOMPATIBLE.
		 */
		DB_VERSION
	}

	Pa3Constants.PA3_DB_STATUS createDataStore(String aFilename);

	Pa3Constants.PA3_DB_STATUS openDataStore(String aFilename);

	void closeDataStore();

	/**
	 * Throws FileNotFoundException when no file is at the path; otherwise the store is closed and
	 * both the file and the file named with an added "$" are removed.
	 */
	Pa3Constants.PA3_DB_STATUS deleteDataStore(String aFilePath) throws FileNotFoundException;

	boolean isCurrentlyOpen();

	List<Pa3KeyDescriptor> getAvailableKeyDescriptors();

	Pa3LogSessionWriterInterface createLogSessionWriter();

	Pa3DataAccessSessionInterface createDataAccessSession(Pa3DecoderManagerInterface aDecoderManager);

	Pa3TimeStamp getMaxTimeStamp();

	<T> void writeConfigurationItem(String aKey, T aValue) throws EntityExistsException;

	<T> T getConfigurationItem(String aKey, Class<T> aClazz);

	/**
	 * Removes the session from the manager's list; closeDataStore releases whatever is still
	 * listed.
	 */
	void releaseDataAccessSession(Pa3DataAccessSessionInterface aDataAccessSession);

	/**
	 * Closes any open store together with its tracked sessions, and leaves isCurrentlyOpen false
	 * afterwards.
	 */
	Pa3Constants.PA3_DB_STATUS openTempDataStore();
}
