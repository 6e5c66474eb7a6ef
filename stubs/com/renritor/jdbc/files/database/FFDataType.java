// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.database;

/**
 * A data type a driver supports.
 */
public interface FFDataType {
}
