/*
 * Entry point of the Parquet JDBC driver. It registers itself with DriverManager when the class
 * loads and passes its URL prefix and version to the base class. It also supplies Parquet-specific
 * driver properties and database metadata. getDataSourceScanner creates one table reader factory
 * and shares it between the metadata reader and the table scanner, so tables found while scanning
 * are later read with that same factory.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.FFDataSourceScanner;
import com.renritor.jdbc.files.FFExternalMetadataReader;
import com.renritor.jdbc.files.api.FFConnection;
import com.renritor.jdbc.files.api.FFDatabaseMetaData;
import com.renritor.jdbc.files.api.FFJdbcDriver;
import com.renritor.jdbc.files.database.FFDatabase;

import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Set;

import org.jkiss.code.NotNull;

public class ParquetJdbcDriver extends FFJdbcDriver<ParquetDriverProperties> {

    public static final String DRIVER_NAME = "DBeaver Parquet JDBC Driver";
    public static final String DRIVER_PREFIX = "jdbc:dbeaver:file:parquet:";
    public static final int DRIVER_VERSION_MAJOR = 1;
    public static final int DRIVER_VERSION_MINOR = 0;
    public static final String FILE_EXTENSION = "parquet";

    static {
        try {
            // Register Parquet driver on class load
            DriverManager.registerDriver(new ParquetJdbcDriver());
        } catch (SQLException e) {
            // An exception in a static initializer makes class initialization fail, so the driver
            // class cannot be used after a registration failure.
            throw new RuntimeException("Error registering driver", e);
        }
    }

    public ParquetJdbcDriver() {
        super(DRIVER_PREFIX, DRIVER_VERSION_MAJOR, DRIVER_VERSION_MINOR);
    }

    @Override
    public @NotNull String getDriverIdentifier() {
        return DRIVER_NAME;
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        // Builds the list from the supplied Properties only; the url argument is not consulted.
        return new ParquetDriverProperties(info).properties();
    }

    protected @NotNull FFDatabaseMetaData createDatabaseMetaData(
        @NotNull FFConnection connection,
        @NotNull String url,
        @NotNull FFDatabase database
    ) {
        return new ParquetDatabaseMetaData(connection, url, database);
    }

    @Override
    protected @NotNull ParquetDriverProperties getDriverProperties(@NotNull Properties info) {
        return new ParquetDriverProperties(info);
    }

    @Override
    protected @NotNull FFDataSourceScanner getDataSourceScanner(@NotNull ParquetDriverProperties properties) {

        ParquetTableReaderFactory tableReaderFactory = new ParquetTableReaderFactory();
        // The metadata reader attaches this factory to each table it builds.
        ParquetMetadataReader parquetMetadataReader = new ParquetMetadataReader(tableReaderFactory);
        FFExternalMetadataReader<ParquetTableProperties> externalMetadataReader =
            new FFExternalMetadataReader<>(new ParquetTablePropertiesParser());
        // Only files with the parquet extension are passed as the filter. The defaultSchema
        // setting and the SUBFOLDER_IS_SCHEMA mode are handed to the scanner, which applies them
        // itself.
        return new FFDataSourceScanner(
            2,
            null,
            properties.defaultSchema(),
            Set.of(FILE_EXTENSION),
            FFDataSourceScanner.ScannerMode.SUBFOLDER_IS_SCHEMA,
            new ParquetTableScanner(tableReaderFactory, parquetMetadataReader, externalMetadataReader)
        );
    }

}
