package com.ralnoto.pa3.application.pa3datastore;

import com.ralnoto.pa3.frm.interfaces.database.Pa3LogSessionWriterInterface;
import com.ralnoto.pa3.frm.models.Pa3TimeStamp;
import com.ralnoto.pa3.frm.models.entities.Pa3DataKey;
import com.ralnoto.pa3.frm.models.entities.Pa3KeyDescriptor;

import javax.persistence.EntityManager;

/**
 * Writes the log entries of one log session; the entry IDs come from one counter shared by all
 * writers, reset whenever a DataStore is opened.
 */
public class AppLogSessionWriter implements Pa3LogSessionWriterInterface
{
	private static long m_IdCounter = 0;

	private final EntityManager m_EntityManager;

	public AppLogSessionWriter(EntityManager aEntityManager)
	{
		m_EntityManager = aEntityManager;
	}

	public static synchronized void resetIdCounter()
	{
		m_IdCounter = 0;
	}

	private static synchronized long nextId()
	{
		return ++m_IdCounter;
	}

	@Override
	public void writeDataKey(Pa3KeyDescriptor aKeyDescriptor, Pa3TimeStamp aTimestamp)
	{
		// merge stores the descriptor when it is new
		m_EntityManager.getTransaction().begin();
		m_EntityManager.persist(new Pa3DataKey(nextId(), m_EntityManager.merge(aKeyDescriptor), aTimestamp));
		m_EntityManager.getTransaction().commit();
	}
}
