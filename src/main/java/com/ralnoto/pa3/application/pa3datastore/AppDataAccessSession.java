/*
 * Holds one EntityManager and the decoder manager the caller passed in, for reading the store.
 * release checks isOpen before closing, so a second call does nothing.
 */
package com.ralnoto.pa3.application.pa3datastore;

import com.ralnoto.pa3.frm.interfaces.database.Pa3DataAccessSessionInterface;
import com.ralnoto.pa3.frm.interfaces.decoders.Pa3DecoderManagerInterface;

import javax.persistence.EntityManager;

/**
 * Reads from the DataStore with its own EntityManager, for the caller's decoder manager.
 */
public class AppDataAccessSession implements Pa3DataAccessSessionInterface
{
	private final EntityManager m_EntityManager;
	private final Pa3DecoderManagerInterface m_DecoderManager;

	public AppDataAccessSession(EntityManager aEntityManager, Pa3DecoderManagerInterface aDecoderManager)
	{
		m_EntityManager = aEntityManager;
		m_DecoderManager = aDecoderManager;
	}

	@Override
	public void release()
	{
		if (m_EntityManager.isOpen())
		{
			m_EntityManager.close();
		}
	}
}
