/*
 * Single-method contract through which callers obtain a DataSource from a creator.
 */
package com.seldabex.db;

import javax.sql.DataSource;

public interface DataSourceCreator
{
	public DataSource getDataSource();
}
