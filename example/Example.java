/*
 * Prints the configuration list and one connection's metadata, then connects to "orders" and
 * builds the "payroll" AS400 through the shared DataSourceAccess instance.
 */
import com.seldabex.db.ConnectionDebugUtil;
import com.seldabex.db.DataSourceAccess;

import java.sql.Connection;

public class Example
{
	public static void main(String[] args) throws Exception
	{
		DataSourceAccess access = DataSourceAccess.getInstance();
		System.out.println(ConnectionDebugUtil.getConfigurationInfo(access));
		Connection con = access.getDataSource("orders").getConnection();
		System.out.println(ConnectionDebugUtil.getInfo(con));
		// Closing returns the connection so the process does not keep it open while the AS400
		// lookup runs.
		con.close();
		System.out.println("AS400 system: " + access.getAS400("payroll").getSystemName());
	}
}
