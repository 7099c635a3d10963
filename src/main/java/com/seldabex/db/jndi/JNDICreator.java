package com.seldabex.db.jndi;

import com.seldabex.db.Configuration;
import com.seldabex.db.DataSourceCreator;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * Resolves the DataSource from the container's JNDI environment instead of building one.
 */
public class JNDICreator implements DataSourceCreator {
    private Configuration config;

    /**
     * Provide a configuration to this DataSourceCreator
     *
     * @param config wrapped datasource information
     */
    public JNDICreator(Configuration config) {
        this.config = config;
    }

    /**
     * Simple access routine to determine if base JNDI and server environment is configured to read a
     * dbase resource.  This should only be used as a flag for whether we can use this class to create
     * a DataSource as this class requires resource initialization.
     *
     * @param config wrapped environment information
     * @return true if we can use JNDI to create a datasource, false if not
     */
    public static boolean canUse(Configuration config) {
        try {
            Context ctx = new InitialContext();
            if (ctx == null) {
                throw new RuntimeException("JNDI could not create InitalContext");
            }

            // Both canUse and getDataSource build the same name, "jdbc/<name>-<ENVIRONMENT>", so a
            // name config "orders" with environment "prod" looks up "jdbc/orders-PROD"; change the
            // two together.
            String qualified = "java:/comp/env";
            Context envContext = (Context)ctx.lookup(qualified);

            // The environment is upper-cased, so a null environment throws NullPointerException,
            // which is not caught as a NamingException.
            String lookup = "jdbc/" + config.getName() + "-" + config.getEnvironment().toUpperCase();
            // A missing binding normally throws NamingException and returns false; a null binding
            // also returns false.
            return envContext.lookup(lookup) != null;
        } catch (NamingException e) {
            //  JNDI is probably not configured, so report that it can't be used
            return false;
        }
    }

    /**
     * Lookup and return the appropriate DataSource from JNDI.
     *
     * @return a DataSource object
     */
    public DataSource getDataSource() {
        try {
            Context ctx = new InitialContext();
            if (ctx == null ) {
                throw new RuntimeException("JNDI could not create InitalContext");
            }

            String qualified = "java:/comp/env";
            Context envContext = (Context)ctx.lookup(qualified);

            String lookup = "jdbc/" + this.config.getName() + "-" + this.config.getEnvironment().toUpperCase();
            // If the bound object is not a DataSource this throws ClassCastException rather than
            // the wrapped RuntimeException.
            return (DataSource) envContext.lookup(lookup);
        }
        catch (NamingException e) {
            throw new RuntimeException(e);
        }
    }
}
