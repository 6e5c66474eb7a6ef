/*
 * Wires the reader factory, the external metadata reader and ParquetMetadataReader into the shared
 * scanner base class. mergeTables combines the single table read from a data file with the single
 * structure taken from a metadata file. Any input other than exactly one of each is rejected.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.FFExternalMetadataReader;
import com.renritor.jdbc.files.FFTableScanner;
import com.renritor.jdbc.files.database.FFTable;
import com.renritor.jdbc.files.database.FFTableStructure;

import java.nio.file.Path;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.utils.Pair;

public class ParquetTableScanner extends
    FFTableScanner<Object, ParquetTableProperties> {
    protected ParquetTableScanner(@NotNull ParquetTableReaderFactory tableReaderFactory,
                                  @NotNull ParquetMetadataReader parquetMetadataReader,
                                  @NotNull FFExternalMetadataReader<ParquetTableProperties> metadataReader) {
        // The base constructor takes the external metadata reader before the Parquet reader, the
        // reverse of this constructor's parameter order.
        super(tableReaderFactory, metadataReader, parquetMetadataReader);
    }

    @Override
    protected List<FFTable<Object, ParquetTableProperties>> mergeTables(
        @NotNull List<FFTable<Object, ParquetTableProperties>> tables,
        @NotNull List<Pair<String, FFTableStructure<Object, ParquetTableProperties>>> tableAndStructure,
        @NotNull Path metadataFile) {
        // readMetadata yields one table per file, so any other count means the inputs do not
        // match, and IllegalArgumentException aborts the merge.
        if (tables.size() != 1) {
            throw new IllegalArgumentException("Expected exactly one table");
        }
        if (tableAndStructure.size() != 1) {
            throw new IllegalArgumentException("Expected exactly one table with metadata");
        }
        FFTable<Object, ParquetTableProperties> table = tables.get(0);
        Pair<String, FFTableStructure<Object, ParquetTableProperties>> nameToStructure = tableAndStructure.get(0);
        // The inherited mergeTable combines the table with the structure, and the result is
        // wrapped back into a one-element list.
        return List.of(mergeTable(table, nameToStructure, metadataFile));
    }
}
