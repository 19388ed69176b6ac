/*
 * Contract for a data source whose database connection is opened and closed explicitly.
 */
package com.elvelia.ddnext.db;

import java.sql.SQLException;

/**
 * Database helper interface.
 *
 */
public interface DataSource {

    void open() throws SQLException;

    void close();
}
