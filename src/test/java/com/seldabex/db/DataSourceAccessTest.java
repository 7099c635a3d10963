/*
 * Checks how DataSourceAccess groups property keys into configurations, hands out pooled and
 * cached DataSources per name, and applies pool limits. It also covers falling back to a JNDI
 * binding when no configuration matches, failing when a driver or a name is unknown, serving a
 * list set directly, and building an AS400 from its properties file.
 */
package com.seldabex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbcp.PoolingDataSource;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Test;

import com.ibm.as400.access.AS400;

public class DataSourceAccessTest
{
	/**
	 * Runs a trivial query and always closes the connection, so a pool capped at one connection
	 * stays usable for later checks.
	 */
	private static void assertWorks(DataSource dataSource) throws SQLException
	{
		Connection con = dataSource.getConnection();
		try
		{
			assertTrue(con.createStatement().executeQuery("SELECT 1").next());
		}
		finally
		{
			con.close();
		}
	}

	@Test
	public void groupsPropertiesIntoOneConfigurationPerNameAndEnvironment() throws SQLException
	{
		Map byKey = new HashMap();
		List configs = new DataSourceAccess().getConfigurations();
		for (int i = 0; i < configs.size(); i++)
		{
			Configuration config = (Configuration) configs.get(i);
			// Keying by "name-environment" keeps the PROD and DEV entries of "orders" apart, so
			// each can be checked on its own.
			byKey.put(config.getName() + "-" + config.getEnvironment(), config);
		}
		// Expects four configurations in the test properties: orders DEV, orders PROD, stock dev
		// and broken.
		assertEquals(4, configs.size());
		Configuration orders = (Configuration) byKey.get("orders-DEV");
		assertEquals("org.h2.Driver", orders.getDriverClass());
		assertEquals("jdbc:h2:mem:orders", orders.getUrl());
		assertEquals("sa", orders.getUsername());
		assertEquals("", orders.getPassword());
		assertEquals("SELECT 1", orders.getExtendedProperties().get("orders.DEV.validationQuery"));
		assertEquals("jdbc:h2:mem:orders-prod", ((Configuration) byKey.get("orders-PROD")).getUrl());
		// A lower-case environment key is read back as written and still serves DEV.
		assertEquals("jdbc:h2:mem:stock", ((Configuration) byKey.get("stock-dev")).getUrl());
		assertWorks(new DataSourceAccess().getDataSource("stock"));
	}

	@Test
	public void handsOutOnePooledDataSourcePerName() throws SQLException
	{
		// The singleton is shared with every other caller in the JVM, so its cached pool persists
		// across tests.
		DataSourceAccess access = DataSourceAccess.getInstance();
		DataSource dataSource = access.getDataSource("orders");
		assertTrue(dataSource instanceof PoolingDataSource);
		// A second lookup of the same name must return the cached instance and not build a new
		// pool.
		assertSame(dataSource, access.getDataSource("orders"));
		assertWorks(dataSource);
	}

	@Test
	public void poolIsTunedFromTheProperties() throws SQLException
	{
		DataSource dataSource = new DataSourceAccess().getDataSource("stock");
		Connection held = dataSource.getConnection();
		try
		{
			// The "stock" properties cap the pool at one active connection, so this request is
			// expected to throw while the first is held.
			dataSource.getConnection();
			fail("maxActive=1 should leave no second connection");
		}
		catch (SQLException expected)
		{
		}
		finally
		{
			held.close();
		}
	}

	@Test
	public void driverThatCannotBeLoadedFails()
	{
		try
		{
			// The "broken" configuration names a driver class that is not on the classpath.
			new DataSourceAccess().getDataSource("broken");
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("Unable to load driver class no.such.Driver", e.getMessage());
		}
	}

	@Test
	public void fallsBackToJndiThenFails() throws Exception
	{
		// A shared Simple-JNDI memory context lets the InitialContext built inside
		// DataSourceAccess see the binding made here.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
		System.setProperty("org.osjava.sj.jndi.shared", "true");
		JdbcDataSource bound = new JdbcDataSource();
		bound.setURL("jdbc:h2:mem:jndi");
		// The name "jdbc/legacy-DEV" joins the requested name and the DEV environment, which is
		// what the fallback looks up.
		new InitialContext().createSubcontext("java:/comp/env").bind("jdbc/legacy-DEV", bound);

		DataSourceAccess access = new DataSourceAccess();
		// No properties define "legacy", so the lookup must go to JNDI and return the bound object
		// itself.
		assertSame(bound, access.getDataSource("legacy"));
		try
		{
			// "unknown" has neither properties nor a JNDI binding, so it must fail with the
			// generic message.
			access.getDataSource("unknown");
			fail();
		}
		catch (RuntimeException e)
		{
			assertEquals("No database configuration found.", e.getMessage());
		}
	}

	@Test
	public void servesConfigurationsThatAreSet() throws SQLException
	{
		Configuration config = new Configuration();
		config.setName("given");
		config.setEnvironment("dev");
		config.setDriverClass("org.h2.Driver");
		config.setUrl("jdbc:h2:mem:given");
		List list = new ArrayList();
		list.add(config);
		DataSourceAccess access = new DataSourceAccess();
		// The set list is kept as the same object, and lookups search it in place of the
		// properties.
		access.setConfigurations(list);
		assertSame(list, access.getConfigurations());
		assertWorks(access.getDataSource("given"));
	}

	@Test
	public void buildsAS400FromItsPropertiesFile() throws Exception
	{
		AS400 as400 = new DataSourceAccess().getAS400("payroll");
		assertEquals("as400.example.test", as400.getSystemName());
		assertEquals("PAYUSER", as400.getUserId());
	}
}
