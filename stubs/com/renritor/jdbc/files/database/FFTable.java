// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.database;

import com.renritor.jdbc.files.FFTableReaderFactory;

/**
 * A table found in the data files, with the factory that opens its rows.
 */
public record FFTable<T, P>(
    FFTableName tableName,
    FFTableStructure<T, P> structure,
    FFTableSource tableSource,
    FFTableReaderFactory<T, P> readerFactory
) {
}
