/*
 * Supplies the metadata that the shared file-database layer reports for the Parquet driver. The
 * driver name, the version string and the numeric major and minor versions all come from the
 * ParquetJdbcDriver constants, so they stay consistent with each other. Both the default driver
 * property list and the supported data type list are empty arrays.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.api.FFConnection;
import com.renritor.jdbc.files.api.FFDatabaseMetaData;
import com.renritor.jdbc.files.database.FFDataType;
import com.renritor.jdbc.files.database.FFDatabase;

import java.sql.DriverPropertyInfo;
import java.sql.SQLException;

import org.jkiss.code.NotNull;

/**
 * PARQUET JDBC driver database meta data info
 */
public class ParquetDatabaseMetaData extends FFDatabaseMetaData {


    public ParquetDatabaseMetaData(@NotNull FFConnection filesConnection, @NotNull String url, @NotNull FFDatabase database) {
        super(filesConnection, url, database);
    }

    @Override
    protected DriverPropertyInfo[] getDefaultDriverProperties() {
        return new DriverPropertyInfo[0];
    }

    @Override
    protected FFDataType[] getSupportedDataTypes() {
        return new FFDataType[0];
    }

    @Override
    public String getDriverName() throws SQLException {
        return ParquetJdbcDriver.DRIVER_NAME;
    }

    @Override
    public String getDriverVersion() throws SQLException {
        // Joins major and minor with a dot; with the constants 1 and 0 this yields "1.0".
        return ParquetJdbcDriver.DRIVER_VERSION_MAJOR + "." + ParquetJdbcDriver.DRIVER_VERSION_MINOR;
    }

    @Override
    public int getDriverMajorVersion() {
        return ParquetJdbcDriver.DRIVER_VERSION_MAJOR;
    }

    @Override
    public int getDriverMinorVersion() {
        return ParquetJdbcDriver.DRIVER_VERSION_MINOR;
    }
}
