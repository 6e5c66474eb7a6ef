/*
 * Holds no per-table settings for Parquet: one shared EMPTY instance, with checksum zero and empty
 * remarks.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.database.FFTableProperties;

import org.jkiss.code.NotNull;

/**
 * Parquet table metadata properties: empty
 */
public record ParquetTableProperties() implements FFTableProperties {

    public static final ParquetTableProperties EMPTY = new ParquetTableProperties();

    @Override
    public long checksum() {
        return 0;
    }

    @Override
    public @NotNull String remarks() {
        return "";
    }

}
