package com.seldabex.db.direct;

import com.seldabex.db.Configuration;
import com.seldabex.db.DataSourceCreator;

import javax.sql.DataSource;

/**
 * Builds a SimpleDataSource from the Configuration, loading the driver class once up front so a
 * bad driver name fails at construction rather than on first use.
 */
public class DirectCreator implements DataSourceCreator {
    private Configuration config;

    /**
     * Provide a configuration to this DataSourceCreator
     *
     * @param config wrapped datasource information
     */
    public DirectCreator(Configuration config) {
        this.config = config;

        // Load JDBC driver
        try {
            Class.forName(config.getDriverClass());
        } catch (ClassNotFoundException cnfe) {
            // Wraps the checked exception so callers of the constructor need no throws clause; the
            // message carries the class name that failed.
            throw new RuntimeException("Unable to load driver class " + config.getDriverClass(), cnfe);
        }
    }

    /**
     * Construct and return a DataSource based on the internal Configuration
     *
     * @return a DataSource object
     */
    public DataSource getDataSource() {
        DataSource ds = null;
        try {
            ds = new SimpleDataSource(this.config.getUrl(),
                    this.config.getUsername(),
                    this.config.getPassword(),
                    this.config.getDriverClass());
        }
        catch (Exception e) {
            // SimpleDataSource only throws ClassNotFoundException here; it is rethrown unchecked
            // because getDataSource declares no checked exceptions.
            throw new RuntimeException(e);
        }
        return ds;
    }
}
