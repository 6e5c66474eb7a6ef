// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.database;

import java.util.List;

/**
 * What a scan found: its tables and the schema of the files in the scanned folder itself.
 */
public record FFDatabase(String defaultSchema, List<FFTable<?, ?>> tables) {
}
