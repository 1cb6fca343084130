/*
 * A JPA entity whose name is its primary key, so two descriptors with the same name are one stored
 * row.
 */
package com.ralnoto.pa3.frm.models.entities;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Names one key of logged data.
 */
@Entity
public class Pa3KeyDescriptor
{
	@Id
	private String name;

	protected Pa3KeyDescriptor()
	{
	}

	public Pa3KeyDescriptor(String aName)
	{
		name = aName;
	}

	public String getName()
	{
		return name;
	}
}
