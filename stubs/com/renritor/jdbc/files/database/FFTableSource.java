// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.database;

import java.nio.file.Path;
import java.util.List;

/**
 * The data files a table reads its rows from.
 */
public record FFTableSource(List<Path> dataFiles) {
}
