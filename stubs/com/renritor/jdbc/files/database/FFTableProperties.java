// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.database;

/**
 * Properties of a table, as a metadata file gives them.
 */
public interface FFTableProperties {

    long checksum();

    String remarks();
}
