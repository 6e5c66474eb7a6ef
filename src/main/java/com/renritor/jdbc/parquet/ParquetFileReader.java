/*
 * Reads rows from one local Parquet file, one row group at a time. The constructor opens the file
 * and takes the schema, leaf columns and row-group list from the footer. hasNext loads the next
 * row group on demand and builds a ColumnReader for each leaf column. readRow takes the current
 * value from each column and moves each reader past one record. rowsLeftInGroup and columnReaders
 * are the state the two methods share, and readRow reaches the readers only after hasNext has
 * loaded a group. Each row is an Object array in leaf-column order, with null for absent values
 * and for unhandled primitive types.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.FFTableReader;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import org.apache.parquet.column.ColumnDescriptor;
import org.apache.parquet.column.ColumnReader;
import org.apache.parquet.column.impl.ColumnReadStoreImpl;
import org.apache.parquet.column.page.PageReadStore;
import org.apache.parquet.example.data.simple.convert.GroupRecordConverter;
import org.apache.parquet.hadoop.metadata.BlockMetaData;
import org.apache.parquet.hadoop.metadata.ParquetMetadata;
import org.apache.parquet.io.LocalInputFile;
import org.apache.parquet.io.api.GroupConverter;
import org.apache.parquet.schema.MessageType;

/**
 * Single Parquet file reader
 */
class ParquetFileReader implements FFTableReader<Object>, Closeable {

    private final org.apache.parquet.hadoop.ParquetFileReader reader;
    private final MessageType schema;
    private final List<ColumnDescriptor> columns;
    private final Iterator<BlockMetaData> blockIterator;

    /**
     * Rows of the loaded group not yet returned; zero makes hasNext load the next group.
     */
    private long rowsLeftInGroup; // internal counter for current chunk of records
    /**
     * One reader per leaf column, indexed like columns; null until the first group is loaded and
     * rebuilt for each new group.
     */
    private ColumnReader[] columnReaders;


    ParquetFileReader(Path pathToFile) throws IOException {
        LocalInputFile file = new LocalInputFile(pathToFile);
        this.reader = org.apache.parquet.hadoop.ParquetFileReader.open(file);
        ParquetMetadata metadata = reader.getFooter();
        this.schema = metadata.getFileMetaData().getSchema();
        this.columns = schema.getColumns();
        // Used only to test whether another row group exists; the groups themselves come from
        // reader.readNextRowGroup.
        this.blockIterator = metadata.getBlocks().iterator();
        this.rowsLeftInGroup = 0;
    }

    @Override
    public Object[] readRow() throws IOException {
        // End of data is signalled by returning null rather than by throwing.
        if (!hasNext()) {
            return null;
        }

        Object[] row = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            ColumnDescriptor columnDescriptor = columns.get(i);
            ColumnReader columnReader = columnReaders[i];
            Object value = null;
            // A value is present only at the maximum definition level; a lower level means a null
            // at some optional level on the path, so the slot stays null.
            if (columnReader.getCurrentDefinitionLevel() == columnDescriptor.getMaxDefinitionLevel()) {
                value = switch (columnDescriptor.getPrimitiveType().getPrimitiveTypeName()) {
                    // BINARY is decoded as UTF-8 text; types such as INT96 or FIXED_LEN_BYTE_ARRAY
                    // hit default and give null, but their entry is still consumed below.
                    case BINARY -> columnReader.getBinary().toStringUsingUTF8();
                    case INT32 -> columnReader.getInteger();
                    case INT64 -> columnReader.getLong();
                    case DOUBLE -> columnReader.getDouble();
                    case FLOAT -> columnReader.getFloat();
                    case BOOLEAN -> columnReader.getBoolean();
                    default -> null;
                };
            }
            row[i] = value;
            // Called for nulls too, and entries that repeat within the row (repetition level above
            // zero) are skipped, so each column reader advances one row and the readers stay
            // aligned.
            columnReader.consume();
            while (columnReader.getCurrentRepetitionLevel() > 0) {
                if (columnReader.getCurrentDefinitionLevel() == columnDescriptor.getMaxDefinitionLevel()) {
                    columnReader.skip();
                }
                columnReader.consume();
            }
        }

        // Counts this row against the loaded group so hasNext knows when to fetch the next one.
        rowsLeftInGroup--;
        return row;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    @Override
    public boolean isClosed() {
        return false;
    }

    public MessageType getTableSchema() {
        // Reads the schema again from the footer of the open reader, the same footer the
        // constructor used.
        return this.reader.getFooter().getFileMetaData().getSchema();
    }

    /**
     * Performs lookahead to a next available record
     */
    private boolean hasNext() throws IOException {
        if (rowsLeftInGroup > 0) {
            return true;
        }
        if (blockIterator.hasNext()) {
            // A null group ends reading even when the iterator still reports more blocks.
            PageReadStore currentRowGroup = reader.readNextRowGroup();
            if (currentRowGroup == null) {
                return false;
            }
            rowsLeftInGroup = currentRowGroup.getRowCount();

            // ColumnReadStoreImpl requires a converter, but values here are pulled straight from
            // the column readers.
            GroupConverter simpleGroupConverter = new GroupRecordConverter(schema).getRootConverter();
            ColumnReadStoreImpl columnReadStore = new ColumnReadStoreImpl(currentRowGroup, simpleGroupConverter, schema, null);
            columnReaders = new ColumnReader[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                columnReaders[i] = columnReadStore.getColumnReader(columns.get(i));
            }
            // Recursing rechecks the new count, so a group with zero rows moves on to the next
            // group instead of reporting a row.
            return hasNext();
        } else {
            return false;
        }
    }

}
