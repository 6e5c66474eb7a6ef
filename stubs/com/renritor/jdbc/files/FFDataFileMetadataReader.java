// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files;

import com.renritor.jdbc.files.database.FFSchemaName;
import com.renritor.jdbc.files.database.FFTable;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Reads the tables that one data file holds.
 */
public abstract class FFDataFileMetadataReader<T, P> {

    public abstract List<FFTable<T, P>> readMetadata(FFSchemaName schemaName, Path dataFile) throws IOException;
}
