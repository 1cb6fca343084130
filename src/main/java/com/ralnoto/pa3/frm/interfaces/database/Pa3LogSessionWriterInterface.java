package com.ralnoto.pa3.frm.interfaces.database;

import com.ralnoto.pa3.frm.models.Pa3TimeStamp;
import com.ralnoto.pa3.frm.models.entities.Pa3KeyDescriptor;

public interface Pa3LogSessionWriterInterface
{
	/**
	 * Writes one log entry for the key at that time stamp.
	 */
	void writeDataKey(Pa3KeyDescriptor aKeyDescriptor, Pa3TimeStamp aTimestamp);
}
