/*
 * Result of creating, opening or deleting a data store file.
 */
package com.ralnoto.pa3.frm.interfaces;

public interface Pa3Constants
{
	enum PA3_DB_STATUS
	{
		STATUS_OK, STATUS_FAIL, STATUS_INCOMPATIBLE
	}
}
