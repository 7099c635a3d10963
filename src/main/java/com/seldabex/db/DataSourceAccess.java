package com.seldabex.db;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ConnectionPoolException;
import com.seldabex.db.direct.DirectCreator;
import com.seldabex.db.jndi.JNDICreator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DataSourceAccess
{
	private static final Logger LOG = Logger.getLogger(DataSourceAccess.class);
	// Caches AS400 system names and credentials per pool
	private static final HashMap AS400_CACHE = new HashMap();
	// Class Attribute Section
	private List configurations = new ArrayList();
	private Map lookup = new HashMap();
	private static DataSourceAccess instance;  // Makes it a singleton object
	private Map creators = new HashMap();
	private String environment =
		System.getProperty("system.environment", "DEV").toUpperCase();
	private Properties props = new Properties();
	/**
	 * Search properties file and load if it exists
	 */
	public DataSourceAccess()
	{
		if (
			  DataSourceAccess.class.getResource("/datasources.properties") == null)
		{
			LOG.info("Properties configuration file does not exist. Ignoring.");
		}
		else
		{
			try (InputStream in =
					DataSourceAccess.class.getResourceAsStream("/datasources.properties"))
			{
				props.load(in);
				// iterate through all the properties
				Iterator it = props.keySet().iterator();
				while (it.hasNext())
				{
					String key = it.next().toString();
					// Keys are expected as name.environment.property; a key with fewer than two
					// dot-separated tokens makes nextToken throw NoSuchElementException, which the
					// IOException catch does not handle.
					StringTokenizer tok = new StringTokenizer(key, ".");
					String name = tok.nextToken();
					// The environment is kept as written; only the lookup key is upper-cased so it
					// matches the upper-cased system.environment used in getDataSource.
					String environment = tok.nextToken();
					Configuration config =
						(Configuration) lookup.get(name + "-" + environment.toUpperCase());
					if (config == null)
					{
						LOG.info("Found configuration: " + name + "-" + environment);
						config = new Configuration();
						config.setName(name);
						config.setEnvironment(environment);
						lookup.put(name + "-" + environment.toUpperCase(), config);
						configurations.add(config);
					}
					// Every property of the pair, including connection settings, is kept with its
					// full key so DBCPCreator can read pool tuning values.
					config.getExtendedProperties().put(key, props.get(key));
				}
				// Runs after all keys are grouped, so each configuration sees every property for
				// its name and environment.
				it = lookup.keySet().iterator();
				while (it.hasNext())
				{
					Configuration config = (Configuration) lookup.get(it.next());
					// Properties are read back with the environment as written in the keys.
					config.setDriverClass(
						props.getProperty(
							config.getName() + "." + config.getEnvironment() + ".driverClass"));
					config.setUrl(
						props.getProperty(
							config.getName() + "." + config.getEnvironment() + ".url"));
					config.setUsername(
						props.getProperty(
							config.getName() + "." + config.getEnvironment() + ".username"));
					config.setPassword(
						props.getProperty(
							config.getName() + "." + config.getEnvironment() + ".password"));
				}
			}
			catch (IOException ioe)
			{
				LOG.error("Exception reading database.properties", ioe);
			}
		}
	}

	/**
	 * Implements the Singleton pattern
	 */
	public static synchronized DataSourceAccess getInstance()
	{
		// Lazy creation, synchronized so two threads calling at once share one instance.
		return (instance = (instance == null) ? new DataSourceAccess() : instance);
	}

	/**
	 * Gets the appropriate DataSource based on environment and name.
	 *
	 *  @param name String
	 */
	public synchronized DataSource getDataSource(String name)
	{
		// Creators are cached per name and environment, so each pool is built once and later calls
		// reuse it.
		DataSourceCreator creator = (DataSourceCreator) creators.get(name + "-" + environment);
		if (creator == null)
		{
			Configuration config = (Configuration) lookup.get(name + "-" + environment);
			if (config == null)
			{
				Configuration c = new Configuration();
				c.setName(name);
				c.setEnvironment(environment);
				// Without a properties configuration, fall back to JNDI
				if (JNDICreator.canUse(c))
				{
					creator = new JNDICreator(c);
					creators.put(name + "-" + environment, creator);
					LOG.debug("Using JNDI.");
				}
				else
				{
					throw new RuntimeException("No database configuration found.");
				}
			}
			else
			{
				try
				{
					// Throws when DBCP is not on the classpath, which drops through to the
					// DirectCreator fallback.
					Class.forName("org.apache.commons.dbcp.PoolingDataSource");
					Object[] args = {config};
					// DBCPCreator is loaded reflectively so DBCP stays optional
					creator =
						(DataSourceCreator)
							Class
								.forName("com.seldabex.db.dbcp.DBCPCreator")
								.getConstructors()[0]
								.newInstance(args);
					LOG.debug("Using DBCP.");
					creators.put(name + "-" + environment, creator);
				}
				catch (Exception e)
				{ // Trap all exceptions
					LOG.debug("Exception from DBCP block", e);
					creator = new DirectCreator(config);
					creators.put(name + "-" + environment, creator);
					LOG.debug("Using Direct.");
				}
			}
		}
		return creator.getDataSource();
	}

	/**
	 * @return List
	 */
	public List getConfigurations()
	{
		return configurations;
	}

	/**
	 * @param configurations List
	 */
	public void setConfigurations(List configurations)
	{
		this.configurations = configurations;
		// Rebuilds the index so getDataSource sees the new list; environments are upper-cased to
		// match lookups. Creators already cached are kept.
		lookup = new HashMap();
		Iterator it = configurations.iterator();
		while (it.hasNext())
		{
			Configuration config = (Configuration) it.next();
			lookup.put(config.getName() + "-" + config.getEnvironment().toUpperCase(), config);
		}
	}

	/**
	 * Creates an AS400 object for the specified pool name.
	 * The current environment is appended to the pool name, and the system,
	 * user and password are read from /data/config/as400.properties and
	 * cached in a static map.
	 *  @param basePoolName String
	 *  @throws IOException
	 *  @throws ConnectionPoolException
	 * @return AS400
	 */
	public AS400 getAS400(String basePoolName)
		throws IOException, ConnectionPoolException
	{
		String poolName =
			basePoolName + "-" + System.getProperty("system.environment", "DEV").toUpperCase();
		String systemName =
			(String) AS400_CACHE.get("ws.core.as400.pool." + poolName + ".systemName");
		String username =
			(String) AS400_CACHE.get("ws.core.as400.pool." + poolName + ".username");
		String password =
			(String) AS400_CACHE.get("ws.core.as400.pool." + poolName + ".password");
		// Presence of the cached system name decides whether the file is read; a pool with no
		// systemName entry re-reads the file on every call.
		if (systemName == null)
		{
			Properties props = new Properties();
			// A missing resource gives a null stream, and Properties.load then throws
			// NullPointerException.
			try (InputStream in = this.getClass().getResourceAsStream("/data/config/as400.properties"))
			{
				props.load(in);
			}
			systemName = props.getProperty(poolName + ".systemName");
			username = props.getProperty(poolName + ".username");
			password = props.getProperty(poolName + ".password");
			AS400_CACHE.put("ws.core.as400.pool." + poolName + ".systemName", systemName);
			AS400_CACHE.put("ws.core.as400.pool." + poolName + ".username", username);
			AS400_CACHE.put("ws.core.as400.pool." + poolName + ".password", password);
		}
		// A new AS400 object is returned on every call; only the credentials are cached.
		return new AS400(systemName, username, password);
	}

}
