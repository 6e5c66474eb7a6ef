// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files;

import com.renritor.jdbc.files.database.FFSchemaName;
import com.renritor.jdbc.files.database.FFTable;
import com.renritor.jdbc.files.database.FFTableName;
import com.renritor.jdbc.files.database.FFTableStructure;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.utils.Pair;

/**
 * Finds the tables of one data file, with what a metadata file beside it (same name, extension
 * {@code .properties}) says of them.
 */
public abstract class FFTableScanner<T, P> {

    private final FFTableReaderFactory<T, P> readerFactory;
    private final FFExternalMetadataReader<P> externalMetadataReader;
    private final FFDataFileMetadataReader<T, P> dataFileMetadataReader;

    protected FFTableScanner(@NotNull FFTableReaderFactory<T, P> readerFactory,
                             @NotNull FFExternalMetadataReader<P> externalMetadataReader,
                             @NotNull FFDataFileMetadataReader<T, P> dataFileMetadataReader) {
        this.readerFactory = readerFactory;
        this.externalMetadataReader = externalMetadataReader;
        this.dataFileMetadataReader = dataFileMetadataReader;
    }

    public List<FFTable<T, P>> scan(@NotNull FFSchemaName schemaName, @NotNull Path dataFile) throws IOException {
        List<FFTable<T, P>> tables = dataFileMetadataReader.readMetadata(schemaName, dataFile);
        String fileName = dataFile.getFileName().toString();
        Path metadataFile = dataFile.resolveSibling(fileName.substring(0, fileName.lastIndexOf('.')) + ".properties");
        if (!Files.isRegularFile(metadataFile)) {
            return tables;
        }
        return mergeTables(tables, externalMetadataReader.readMetadata(metadataFile), metadataFile);
    }

    /**
     * Pairs the tables read from a data file with the entries of its metadata file.
     */
    protected abstract List<FFTable<T, P>> mergeTables(
        @NotNull List<FFTable<T, P>> tables,
        @NotNull List<Pair<String, FFTableStructure<T, P>>> tableAndStructure,
        @NotNull Path metadataFile);

    /**
     * @return the table under the entry's name, in the same schema, with the same columns and data
     * files, and the entry's properties
     */
    protected FFTable<T, P> mergeTable(
        @NotNull FFTable<T, P> table,
        @NotNull Pair<String, FFTableStructure<T, P>> nameToStructure,
        @NotNull Path metadataFile) {
        return new FFTable<>(
            new FFTableName(table.tableName().schema(), nameToStructure.getFirst()),
            new FFTableStructure<>(table.structure().columns(), nameToStructure.getSecond().properties()),
            table.tableSource(),
            readerFactory
        );
    }
}
