package com.seldabex.db.direct;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * DataSource that opens a new connection through DriverManager on every call, with no pooling; the
 * log writer and login timeout methods always throw.
 */
public class SimpleDataSource implements DataSource {

    private final String url;
    private final String username;
    private final String password;

    /**
     * Record the DataSource parameters and attempt to ensure driver can be loaded.
     *
     * @param urlDB The database URL for the JDBC driver (i.e. jdbc:odbc:somedbo)
     * @param usernameDB The userame for this dbase
     * @param passwordDB The password for this dbase
     * @param driverDB The fully package-qualifed class name of the driver to be loaded for this db
     * @throws ClassNotFoundException Thrown if the specified driver could not be loaded
     */
    public SimpleDataSource(String urlDB, String usernameDB, String passwordDB, String driverDB) throws ClassNotFoundException {
        // The fields are final, so the URL and default credentials cannot change after
        // construction.
        this.url = urlDB;
        this.username = usernameDB;
        this.password = passwordDB;

        //  Make sure we can load the driver class.
        Class.forName(driverDB);
    }

    /**
     * @return the Connection
     * @throws SQLException what it says
     */
    public Connection getConnection() throws SQLException {
        // Each call opens a fresh physical connection, so the caller owns it and must close it.
        return DriverManager.getConnection(this.url, this.username, this.password);
    }

    /**
     * @param username the username
     * @param password the password
     * @return the Connection
     * @throws SQLException what it says
     */
    public Connection getConnection(String username, String password) throws SQLException {
        // Only the URL is taken from this instance; the stored username and password are ignored
        // in favour of the arguments.
        return DriverManager.getConnection(this.url, username, password);
    }

    /**
     * Set the underlying java.io.PrintWriter writer
     *
     * @param printWriter the underlying PrintWriter
     * @throws SQLException Since this method is not implemented, this will always occur
     */
    public void setLogWriter(PrintWriter printWriter) throws SQLException {
        // Callers expecting the usual DataSource contract for logging get an SQLException instead
        // of a null writer.
        throw new SQLException("NOT IMPLEMENTED.");
    }

    /**
     * Get the underlying java.io.PrintWriter writer
     *
     * @return the underlying PrintWriter
     * @throws SQLException Since this method is not implemented, this will always occur
     */
    public PrintWriter getLogWriter() throws SQLException {
        throw new SQLException("NOT IMPLEMENTED.");
    }

    /**
     * Set the logon timeout in seconds
     *
     * @param param timeout length in seconds
     * @throws SQLException Since this method is not implemented, this will always occur
     */
    public void setLoginTimeout(int param) throws SQLException {
        // Any login timeout set directly on DriverManager still applies, since connections come
        // from there.
        throw new SQLException("NOT IMPLEMENTED.");
    }

    /**
     * Return the login timeout in seconds
     *
     * @return time in seconds
     * @throws SQLException Since this method is not implemented, this will always occur
     */
    public int getLoginTimeout() throws SQLException {
        throw new SQLException("NOT IMPLEMENTED.");
    }

    /**
     * @throws SQLFeatureNotSupportedException Since this method is not implemented, this will always occur
     */
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("NOT IMPLEMENTED.");
    }

    /**
     * @throws SQLException Since this method is not implemented, this will always occur
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("NOT IMPLEMENTED.");
    }

    /**
     * @throws SQLException Since this method is not implemented, this will always occur
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        throw new SQLException("NOT IMPLEMENTED.");
    }
}
