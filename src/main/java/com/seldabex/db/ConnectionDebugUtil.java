/*
 * Builds short diagnostic strings for logging. One gives the database product and JDBC driver
 * names and versions from a connection's metadata. The other lists every Configuration held by a
 * DataSourceAccess. Both are static, and both return an empty string when nothing can be gathered.
 */
package com.seldabex.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class ConnectionDebugUtil
{
	private static final Logger LOG =
		Logger.getLogger(ConnectionDebugUtil.class);

	public static String getInfo(Connection con)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			// All four metadata values are read before anything is appended, so a SQLException
			// leaves the buffer empty and the method returns an empty string after logging the
			// error.
			DatabaseMetaData dbMeta = con.getMetaData();
			String productName = dbMeta.getDatabaseProductName();
			String productVer = dbMeta.getDatabaseProductVersion();
			String driverName = dbMeta.getDriverName();
			String driverVer = dbMeta.getDriverVersion();
            sb.append("Connection Debug:");
			sb.append("\nproduct: " + productName + " version: " + productVer);
			sb.append("\ndriver: " + driverName + " version: " + driverVer);
		}
		catch(SQLException e)
		{
			LOG.error(e);
		}
		return sb.toString();
	}

	public static String getConfigurationInfo(
		DataSourceAccess dataSourceAccess)
	{
		StringBuffer sb = new StringBuffer();
		if (dataSourceAccess != null)
		{
			sb.append("Configurations:");
			List configs = dataSourceAccess.getConfigurations();
			// A null list is tolerated by the loop condition and yields only the heading;
			// configuration strings are appended back to back with no separator.
			for(int i = 0; configs != null && i < configs.size(); i++)
			{
				Configuration config = (Configuration) configs.get(i);
				sb.append(config.toString());
			}
		}
		return sb.toString();
	}
}
