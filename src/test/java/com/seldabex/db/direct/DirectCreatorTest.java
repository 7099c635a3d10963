/*
 * Checks that the DataSource built by DirectCreator opens connections both with the stored
 * credentials and with credentials passed in. It also checks that passed-in credentials take the
 * place of the stored ones.
 */
package com.seldabex.db.direct;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldabex.db.Configuration;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.junit.Test;

public class DirectCreatorTest {

    @Test
    public void opensConnectionsWithStoredOrGivenCredentials() throws SQLException {
        Configuration config = new Configuration();
        config.setDriverClass("org.h2.Driver");
        // DB_CLOSE_DELAY=-1 keeps the database after its connections close, so the wrong password
        // is checked against the user created with "secret" and not against a fresh database.
        config.setUrl("jdbc:h2:mem:direct;DB_CLOSE_DELAY=-1");
        config.setUsername("sa");
        config.setPassword("secret");
        DataSource dataSource = new DirectCreator(config).getDataSource();

        Connection first = dataSource.getConnection();
        // Passing the same credentials as stored must also work, as the plain call does on the
        // line above.
        Connection second = dataSource.getConnection("sa", "secret");
        assertTrue(first.createStatement().executeQuery("SELECT 1").next());
        assertTrue(second.createStatement().executeQuery("SELECT 1").next());
        first.close();
        second.close();
        try {
            dataSource.getConnection("sa", "wrong");
            fail("the given password, not the stored one, should be used");
        } catch (SQLException expected) {
        }
    }
}
