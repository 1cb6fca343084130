package com.ralnoto.pa3.frm.models.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A named configuration value of the data store; the value is stored serialized.
 */
@Entity
public class Pa3ConfigurationItem<T>
{
	@Id
	private String key;

	private Serializable value;

	protected Pa3ConfigurationItem()
	{
	}

	public Pa3ConfigurationItem(String aKey, T aValue)
	{
		key = aKey;
		value = (Serializable) aValue;
	}

	@SuppressWarnings("unchecked")
	public T getValue()
	{
		return (T) value;
	}
}
