package com.ralnoto.pa3.application.pa3datastore;

import com.ralnoto.pa3.application.pa3datastore.interfaces.AppDataStoreManagerInterface;
import com.ralnoto.pa3.frm.interfaces.Pa3Constants;
import com.ralnoto.pa3.frm.interfaces.database.Pa3DataAccessSessionInterface;
import com.ralnoto.pa3.frm.interfaces.database.Pa3LogSessionWriterInterface;
import com.ralnoto.pa3.frm.interfaces.decoders.Pa3DecoderManagerInterface;
import com.ralnoto.pa3.frm.models.Pa3TimeStamp;
import com.ralnoto.pa3.frm.models.entities.Pa3ConfigurationItem;
import com.ralnoto.pa3.frm.models.entities.Pa3DataKey;
import com.ralnoto.pa3.frm.models.entities.Pa3KeyDescriptor;
import com.ralnoto.pa3.frm.utils.Pa3Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Persistence;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Root;

import org.apache.log4j.Logger;

/**
 * Holds at most one open DataStore (one factory and one manager). It tracks the access sessions
 * created from it so that closing the store releases them.
 */
public class AppDataStoreManager implements AppDataStoreManagerInterface
{
	private static final Logger LOGGER = Logger.getLogger(AppDataStoreManager.class);
	private EntityManagerFactory m_EntityMgrFactory = null;
	private EntityManager m_EntityManager = null;
	private String m_FileName = null;

	// Need to hold session objects to close them when datastore gets closed;
	private List<AppDataAccessSession> m_DataAccessSessionList = new ArrayList<>();

	@Override
	public Pa3Constants.PA3_DB_STATUS createDataStore(String aFilename)
	{
		Pa3Constants.PA3_DB_STATUS retStatus = Pa3Constants.PA3_DB_STATUS.STATUS_OK;
		try
		{
			// A missing file is not an error here: FileNotFoundException leaves retStatus at
			// STATUS_OK and a new store is opened.
			retStatus = deleteDataStore(aFilename);
		}
		catch (FileNotFoundException aException)
		{
			LOGGER.info(String.format("Pa3 database not exists. Nothing to delete for path [%s]",aFilename));
		}
		if (retStatus == Pa3Constants.PA3_DB_STATUS.STATUS_OK)
		{
			retStatus = doOpenDataStore(aFilename);
			// Every new store gets version 8, the only value openDataStore accepts.
			if (retStatus == Pa3Constants.PA3_DB_STATUS.STATUS_OK)
			{
				// Database schema version written into every new DataStore
				writeConfigurationItem(AppDataStoreManagerInterface.DB_CONF_ITEM.DB_VERSION.name(),8);
			}
		}
		return retStatus;
	}

	@Override
	public Pa3Constants.PA3_DB_STATUS openDataStore(String aFilename)
	{
		Pa3Constants.PA3_DB_STATUS openDbStatus = doOpenDataStore(aFilename);
		if (openDbStatus == Pa3Constants.PA3_DB_STATUS.STATUS_OK)
		{
			Integer dbVersion = getConfigurationItem(AppDataStoreManagerInterface.DB_CONF_ITEM.DB_VERSION.name(),Integer.class);
			// A store with no version item, or with any value other than 8, is reported as
			// STATUS_INCOMPATIBLE but stays open.
			if ((dbVersion == null) || (dbVersion.intValue() != 8))
			{
				openDbStatus = Pa3Constants.PA3_DB_STATUS.STATUS_INCOMPATIBLE;
			}
		}
		return openDbStatus;
	}

	@Override
	public void closeDataStore()
	{
		LOGGER.info( "Close Pa3 datastore");
		// The manager is closed before the factory it was created from.
		if ((m_EntityMgrFactory != null) && (m_EntityManager != null))
		{
			m_EntityManager.close();
			m_EntityManager = null;
			m_EntityMgrFactory.close();
			m_EntityMgrFactory = null;
			m_FileName = null;
		}
		else
		{
			LOGGER.info("Pa3 DataStore already closed!");
		}

		// Need to release DataAccessSessions when the datastore is closed;
		if(m_DataAccessSessionList.size() > 0)
		{
			// Tracked sessions are released even when the store was already closed.
			for(AppDataAccessSession dataAccessSession : m_DataAccessSessionList)
			{
				dataAccessSession.release();
			}
			m_DataAccessSessionList.clear();
		}
	}

	@Override
	public Pa3Constants.PA3_DB_STATUS deleteDataStore(String aFilePath) throws FileNotFoundException
	{
		// Only the currently open path is closed first; deleting another path leaves the open
		// store untouched.
		if (aFilePath.equals(m_FileName))
		{
			// Close DataStore first
			closeDataStore();
		}
		File dataBase = new File(aFilePath);
		File recovery = new File(aFilePath+"$");
		// FileNotFoundException is thrown only when the main file is missing. A failed delete of
		// the "$" file is logged but does not change the result.
		if (dataBase.exists())
		{
			if (recovery.exists())
			{
				if (!recovery.delete())
				{
					LOGGER.error( "Failed to delete recovery DataStore file: "+aFilePath+"$");
				}
			}
			if (!dataBase.delete())
			{
				LOGGER.error( "Failed to delete DataStore: "+aFilePath);
				return Pa3Constants.PA3_DB_STATUS.STATUS_FAIL;
			}
		}
		else
		{
			throw new FileNotFoundException();
		}
		return Pa3Constants.PA3_DB_STATUS.STATUS_OK;
	}

	@Override
	public boolean isCurrentlyOpen()
	{
		return ((m_EntityManager != null) && m_EntityManager.isOpen());
	}

	@Override
	public List<Pa3KeyDescriptor> getAvailableKeyDescriptors()
	{
		// Returns null, not an empty list, when no store is open.
		List<Pa3KeyDescriptor> retList = null;

		if(isCurrentlyOpen())
		{
			//Read all key descriptors;
			CriteriaBuilder cb = m_EntityManager.getCriteriaBuilder();
			CriteriaQuery<Pa3KeyDescriptor> cq = cb.createQuery(Pa3KeyDescriptor.class);
			cq.select(cq.from(Pa3KeyDescriptor.class));
			retList = m_EntityManager.createQuery(cq).getResultList();
		}
		return retList;
	}

	@Override
	public Pa3LogSessionWriterInterface createLogSessionWriter()
	{
		// Each writer gets its own EntityManager. Writers are not tracked, so closeDataStore does
		// not release them.
		return new AppLogSessionWriter(m_EntityMgrFactory.createEntityManager());
	}

	@Override
	public Pa3DataAccessSessionInterface createDataAccessSession(Pa3DecoderManagerInterface aDecoderManager)
	{
		// Tracked so that closeDataStore can release this session.
		AppDataAccessSession dataAccessSession = new AppDataAccessSession(m_EntityMgrFactory.createEntityManager(), aDecoderManager);
		m_DataAccessSessionList.add(dataAccessSession);
		return dataAccessSession;
	}

	@Override
	public Pa3TimeStamp getMaxTimeStamp()
	{
		// Requires an open store. Returns null when there are no data keys.
		CriteriaBuilder cb = m_EntityManager.getCriteriaBuilder();
		CriteriaQuery<Pa3DataKey> cq = cb.createQuery(Pa3DataKey.class);
		Root<Pa3DataKey> r = cq.from(Pa3DataKey.class);
		cq.select(r).orderBy(cb.desc(r.get("timestamp")));
		TypedQuery<Pa3DataKey> query = m_EntityManager.createQuery(cq);
		query.setMaxResults(1);  // only the entry with the latest timestamp
		List<Pa3DataKey> result = query.getResultList();
		if(result.size() > 0 )
		{
			return result.get(0).getTimestamp();
		}
		else
		{
			return null;
		}
	}

	@Override
	public <T> void writeConfigurationItem(String aKey, T aValue) throws EntityExistsException
	{
		// Each item is written in its own transaction, and an existing key can raise
		// EntityExistsException; a failed write is rolled back so that the next one can begin.
		m_EntityManager.getTransaction().begin();
		try
		{
			m_EntityManager.persist(new Pa3ConfigurationItem<>(aKey, aValue));
			m_EntityManager.getTransaction().commit();
		}
		finally
		{
			if (m_EntityManager.getTransaction().isActive())
			{
				m_EntityManager.getTransaction().rollback();
			}
		}
	}

	@Override
	public <T> T getConfigurationItem(String aKey, Class<T> aClazz)
	{
		T retValue = null;
		if(isCurrentlyOpen())
		{
			TypedQuery<Pa3ConfigurationItem> query = m_EntityManager.createQuery("SELECT $1 FROM Pa3ConfigurationItem $1 WHERE $1.key == :key",  Pa3ConfigurationItem.class);
			query.setParameter("key", aKey);
			try
			{
				// No match and more than one match both yield null with the same message.
				Pa3ConfigurationItem<T> configurationItem = query.getSingleResult();
				retValue = configurationItem.getValue();
			}
			catch (NoResultException | NonUniqueResultException aException)
			{
				LOGGER.error(String.format("There is no [%s] configuration item found in Pa3 database!", aKey));
			}
		}
		return retValue;
	}

	@Override
	public void releaseDataAccessSession(Pa3DataAccessSessionInterface aDataAccessSession)
	{
		if (m_DataAccessSessionList.contains(aDataAccessSession))
		{
			// Only stops tracking the first equal session; release is not called here.
			m_DataAccessSessionList.remove(m_DataAccessSessionList.indexOf(aDataAccessSession));
		}
	}

	/**
	 * Creates a temporary DataStore and closes it again
	 * @return a PA3_DB_STATUS: STATUS_OK if there was no problem creating this DataStore
	 */
	@Override
	public Pa3Constants.PA3_DB_STATUS openTempDataStore()
	{
		// read start time to be able to measure the time taken to open the DataStore
		long time = System.currentTimeMillis();

		// close the DataStore first if it is still open;
		if( isCurrentlyOpen())
		{
			closeDataStore();
		}

		// try...catch all occurring Exceptions when opening the DB;
		try
		{
			// Create the tempDataStore
			m_EntityMgrFactory = Persistence.createEntityManagerFactory("temp.odb");

			// Both fields end as null, so isCurrentlyOpen returns false afterwards.
			m_EntityManager = m_EntityMgrFactory.createEntityManager();
			m_EntityManager.close();
			m_EntityManager = null;
			m_EntityMgrFactory.close();
			m_EntityMgrFactory = null;

			// write the time to log in order to be able to measure it later
			LOGGER.info(String.format("openTempDataStore took [%d] ms ",  System.currentTimeMillis()-time));

		}
		catch (Exception aException)
		{
			LOGGER.error(Pa3Utils.exceptionToString(aException));
			// A factory created before the failure is closed, as closeDataStore would not close it
			if (m_EntityMgrFactory != null)
			{
				m_EntityMgrFactory.close();
				m_EntityMgrFactory = null;
			}
			return Pa3Constants.PA3_DB_STATUS.STATUS_FAIL;
		}

		return Pa3Constants.PA3_DB_STATUS.STATUS_OK;
	}

	private Pa3Constants.PA3_DB_STATUS doOpenDataStore(String aFilename)
	{
		// read start time to be able to measure the time taken to open the DataStore
		long time = System.currentTimeMillis();
		LOGGER.info( "openDataStore: "+aFilename);

		// close the DataStore first if it is still open;
		if( isCurrentlyOpen())
		{
			// Closing also releases every tracked access session.
			closeDataStore();
		}

		// Reset the log entry ID Counter
		AppLogSessionWriter.resetIdCounter();

		// try...catch all occurring Exceptions when opening the DB;
		try
		{
			// Create the Database;
			m_EntityMgrFactory = Persistence.createEntityManagerFactory("objectdb:" + aFilename);
			m_EntityManager = m_EntityMgrFactory.createEntityManager();

			// Set only after the factory and manager were created, so deleteDataStore treats the
			// path as open only then.
			m_FileName = aFilename;

			// write the time to log in order to be able to measure it later
			LOGGER.info(String.format("openDataStore took [%d] ms ",  System.currentTimeMillis()-time));
		}
		catch (Exception aException)
		{
			LOGGER.error(Pa3Utils.exceptionToString(aException));
			// A factory created before the failure is closed, as closeDataStore would not close it
			if (m_EntityMgrFactory != null)
			{
				m_EntityMgrFactory.close();
				m_EntityMgrFactory = null;
			}
			return Pa3Constants.PA3_DB_STATUS.STATUS_FAIL;
		}
		// return success
		return Pa3Constants.PA3_DB_STATUS.STATUS_OK;
	}
}
