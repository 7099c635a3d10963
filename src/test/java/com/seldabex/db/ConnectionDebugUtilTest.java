/*
 * Checks the text ConnectionDebugUtil builds for a live H2 connection and for the configurations a
 * fresh DataSourceAccess reads. It also checks that a closed connection and a null access both
 * give an empty string instead of an exception.
 */
package com.seldabex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.Test;

public class ConnectionDebugUtilTest
{
	@Test
	public void describesConnection() throws SQLException
	{
		// An in-memory H2 database needs no setup, so product and driver names are fixed and only
		// the versions vary.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:debug");
		String info = ConnectionDebugUtil.getInfo(con);
		assertTrue(info, info.startsWith("Connection Debug:\nproduct: H2 version: "));
		assertTrue(info, info.contains("\ndriver: H2 JDBC Driver version: "));
		con.close();
		// Metadata of a closed connection cannot be read: the message is dropped.
		assertEquals("", ConnectionDebugUtil.getInfo(con));
	}

	@Test
	public void describesEachConfiguration()
	{
		// A new instance reads the test property files, which define the "orders" and "stock"
		// entries checked below.
		String info = ConnectionDebugUtil.getConfigurationInfo(new DataSourceAccess());
		assertTrue(info, info.startsWith("Configurations:\nname: "));
		assertTrue(info, info.contains(
			"\nname: orders environment: DEV driverClass: org.h2.Driver url: jdbc:h2:mem:orders username: sa"));
		assertTrue(info, info.contains("\nname: stock environment: dev "));
		assertEquals("", ConnectionDebugUtil.getConfigurationInfo(null));
	}
}
