/*
 * Opens a ParquetFileReader on the first data file of the table source. ParquetMetadataReader
 * builds each table with exactly one file.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.FFTableReader;
import com.renritor.jdbc.files.FFTableReaderFactory;
import com.renritor.jdbc.files.database.FFTable;

import java.io.IOException;

import org.jkiss.code.NotNull;

/**
 * Parquet table reader factory
 */
public class ParquetTableReaderFactory implements FFTableReaderFactory<Object, ParquetTableProperties> {

    @Override
    public @NotNull FFTableReader<Object> createReader(@NotNull FFTable<Object, ParquetTableProperties> table) throws IOException {
        return new ParquetFileReader(table.tableSource().dataFiles().get(0));
    }

}
