package com.ralnoto.pa3.frm.interfaces.database;

public interface Pa3DataAccessSessionInterface
{
	/**
	 * Frees what the session holds in the data store.
	 */
	void release();
}
