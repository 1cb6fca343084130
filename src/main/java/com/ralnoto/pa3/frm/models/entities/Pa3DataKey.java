/*
 * Maps one log entry as a JPA entity. It holds a caller-chosen long id, a many-to-one link to its
 * key descriptor, and a time stamp embedded in the same row.
 */
package com.ralnoto.pa3.frm.models.entities;

import com.ralnoto.pa3.frm.models.Pa3TimeStamp;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * One log entry: a key of logged data at a time stamp.
 */
@Entity
public class Pa3DataKey
{
	@Id
	private long id;

	@ManyToOne
	private Pa3KeyDescriptor keyDescriptor;

	@Embedded
	private Pa3TimeStamp timestamp;

	/**
	 * No-argument constructor that JPA uses to build instances when loading rows.
	 */
	protected Pa3DataKey()
	{
	}

	public Pa3DataKey(long aId, Pa3KeyDescriptor aKeyDescriptor, Pa3TimeStamp aTimestamp)
	{
		id = aId;
		keyDescriptor = aKeyDescriptor;
		timestamp = aTimestamp;
	}

	public Pa3TimeStamp getTimestamp()
	{
		return timestamp;
	}
}
