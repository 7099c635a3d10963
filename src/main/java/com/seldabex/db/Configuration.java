/*
 * Holds one set of connection settings: the driver class, URL and credentials for a name and
 * environment pair. A bare bean, so every field starts null until a setter fills it. The extended
 * properties map is created with the object and handed out as is, so callers fill it in place
 * rather than through a setter.
 */
package com.seldabex.db;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection settings for one name and environment, with every property read for the pair kept
 * under its full key in the extended properties.
 */
public class Configuration
{
	private String name;
	private String environment;
	private String driverClass;
	private String url;
	private String username;
	private String password;
	/**
	 * Raw map keyed by the full property key, for example "orders.DEV.validationQuery", so
	 * settings beyond the fixed fields stay reachable without new fields.
	 */
	private Map extendedProperties = new HashMap();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getEnvironment()
	{
		return environment;
	}

	public void setEnvironment(String environment)
	{
		this.environment = environment;
	}

	public String getDriverClass()
	{
		return driverClass;
	}

	public void setDriverClass(String driverClass)
	{
		this.driverClass = driverClass;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUsername()
	{
		return username;
	}

	public void setUsername(String username)
	{
		this.username = username;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public Map getExtendedProperties()
	{
		// Returns the live map, not a copy, so puts by the caller change this configuration.
		return extendedProperties;
	}

	/**
	 * The password is left out of the text, and the leading newline lets a list of configurations
	 * print one per line.
	 */
	public String toString()
	{
		return "\nname: " + name + " environment: " + environment + " driverClass: " + driverClass
			+ " url: " + url + " username: " + username;
	}
}
