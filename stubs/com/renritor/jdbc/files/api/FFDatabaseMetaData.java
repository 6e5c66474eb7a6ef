// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.api;

import com.renritor.jdbc.files.database.FFDataType;
import com.renritor.jdbc.files.database.FFDatabase;

import java.sql.DriverPropertyInfo;

import org.apache.commons.dbcp2.DelegatingDatabaseMetaData;
import org.jkiss.code.NotNull;

/**
 * H2's metadata of the loaded tables, under the driver's URL and whatever the driver overrides.
 */
public abstract class FFDatabaseMetaData extends DelegatingDatabaseMetaData {

    private final String url;

    protected FFDatabaseMetaData(@NotNull FFConnection connection, @NotNull String url, @NotNull FFDatabase database) {
        super(connection, connection.h2MetaData);
        this.url = url;
    }

    @Override
    public String getURL() {
        return url;
    }

    protected abstract DriverPropertyInfo[] getDefaultDriverProperties();

    protected abstract FFDataType[] getSupportedDataTypes();
}
