package com.ralnoto.pa3.frm.models;

import javax.persistence.Embeddable;

/**
 * A point in time, in milliseconds.
 */
@Embeddable
public class Pa3TimeStamp
{
	private long time;

	protected Pa3TimeStamp()
	{
	}

	public Pa3TimeStamp(long aTime)
	{
		time = aTime;
	}

	public long getTime()
	{
		return time;
	}
}
