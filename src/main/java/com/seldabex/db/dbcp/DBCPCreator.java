/*
 * Builds a pooled DataSource once, in the constructor, from a Configuration, and getDataSource
 * simply returns it. Pool limits and an optional validation query come from the configuration's
 * extended properties under keys of the form name.environment.setting. A built-in default is used
 * when a key is absent or is not an integer. The constructor loads the JDBC driver class, then
 * wires a GenericObjectPool, a DriverManager connection factory and a PoolableConnectionFactory
 * together, and wraps the pool in a PoolingDataSource.
 */
package com.seldabex.db.dbcp;

import com.seldabex.db.Configuration;
import com.seldabex.db.DataSourceCreator;

import java.util.Iterator;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.DriverManagerConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;

public class DBCPCreator implements DataSourceCreator
{

	private static final Logger LOG =
		Logger.getLogger(DBCPCreator.class);
	private Configuration config;
	private DataSource dataSource = null;

	public DBCPCreator(Configuration config)
	{
		this.config = config;
		// These are the defaults used when a property is missing or unparsable; the pool treats
		// maxWait as milliseconds.
		int maxActive = 50;
		int maxIdle = 20;
		int minIdle = 10;
		int maxWait = 1000;

		Properties props = new Properties();
		// Each extended property value is copied in its string form, because
		// Properties.getProperty returns null for values that are not Strings.
		Iterator i = config.getExtendedProperties().keySet().iterator();
		while (i.hasNext())
		{
			String key = i.next().toString();
			props.put(
				key,
				config.getExtendedProperties().get(key).toString());
		}

		// Keys use the environment as stored in the Configuration: for name orders and environment
		// DEV, this reads orders.DEV.validationQuery.
		String validationQuery = props
			.getProperty(
				config.getName() + "." + config.getEnvironment() + ".validationQuery");

		try
		{
			String maxActiveString = props
				.getProperty(
					config.getName() + "." + config.getEnvironment() + ".maxActive");
			// A missing key keeps the default. A value such as "5x" throws before the assignment,
			// so the catch logs it and maxActive stays 50.
			maxActive =
				maxActiveString == null
					? maxActive
					: Integer.parseInt(maxActiveString);
		}
		catch (NumberFormatException nfe)
		{
			LOG.error(
				"Unabel to parse "
					+ config.getName()
					+ "."
					+ config.getEnvironment()
					+ ".maxActive",
				nfe);
		}

		try
		{
			String maxIdleString = props
				.getProperty(
					config.getName() + "." + config.getEnvironment() + ".maxIdle");
			maxIdle =
				maxIdleString == null
					? maxIdle
					: Integer.parseInt(maxIdleString);
		}
		catch (NumberFormatException nfe)
		{
			LOG.error(
				"Unabel to parse "
					+ config.getName()
					+ "."
					+ config.getEnvironment()
					+ ".maxIdle",
				nfe);
		}

		try
		{
			String minIdleString = props
				.getProperty(
					config.getName() + "." + config.getEnvironment() + ".minIdle");
			minIdle =
				minIdleString == null
					? minIdle
					: Integer.parseInt(minIdleString);
		}
		catch (NumberFormatException nfe)
		{
			LOG.error(
				"Unabel to parse "
					+ config.getName()
					+ "."
					+ config.getEnvironment()
					+ ".minIdle",
				nfe);
		}

		try
		{
			String maxWaitString = props
				.getProperty(
					config.getName() + "." + config.getEnvironment() + ".maxWait");
			maxWait =
				maxWaitString == null
					? maxWait
					: Integer.parseInt(maxWaitString);
		}
		catch (NumberFormatException nfe)
		{
			LOG.error(
				"Unabel to parse "
					+ config.getName()
					+ "."
					+ config.getEnvironment()
					+ ".maxWait",
				nfe);
		}

		try
		{
			// Loading the driver class lets DriverManager find the driver for the URL. Any
			// failure, including a null class name, aborts construction with a RuntimeException.
			Class.forName(config.getDriverClass());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		//
		// Now we'll create the PoolableConnectionFactory, which wraps
		// the "real" Connections created by the ConnectionFactory with
		// the classes that implement the pooling functionality.
		//
		GenericObjectPool connectionPool = new GenericObjectPool(null);
		connectionPool.setMaxActive(maxActive);
		connectionPool.setMaxIdle(maxIdle);
		connectionPool.setMinIdle(minIdle);
		connectionPool.setMaxWait(maxWait);
		// Logs the effective values after defaults and parsing; with no overrides this reads
		// maxActive:50 maxIdle:20 minIdle:10 maxWait:1000.
		LOG
			.debug(
				config.getName()
					+ "-"
					+ config.getEnvironment()
					+ " maxActive:"
					+ maxActive
					+ " maxIdle:"
					+ maxIdle
					+ " minIdle:"
					+ minIdle
					+ " maxWait:"
					+ maxWait);
		// Raw connections come from DriverManager, using the configured URL, user name and
		// password.
		ConnectionFactory connectionFactory =
			new DriverManagerConnectionFactory(
				config.getUrl(),
				config.getUsername(),
				config.getPassword());
		// The constructor registers itself as the pool's object factory; the local is kept only to
		// set the validation query. Connections use auto-commit and are not read-only.
		PoolableConnectionFactory poolableConnectionFactory =
			new PoolableConnectionFactory(
				connectionFactory,
				connectionPool,
				null,
				null,
				false,
				true);
		// Check if a validation query has been specified.
		if (validationQuery != null)
		{
			// The query is set on the factory that is already attached to the pool, so the pool
			// needs no rewiring.
			poolableConnectionFactory.setValidationQuery(validationQuery);
		}
		// This data source hands out connections borrowed from the pool and is shared by every
		// getDataSource call.
		dataSource = new PoolingDataSource(connectionPool);
		//Assigned the newly created DataSource to variable dataSource
	}
	/* (non-Javadoc)
	 * @see com.seldabex.db.DataSourceCreator#getDataSource()
	 */
	public DataSource getDataSource()
	{
		// Returns the same instance on each call; it is never null once the constructor has
		// returned normally.
		return (dataSource);
	}

}
