// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.api;

import com.renritor.jdbc.files.FFDataSourceScanner;
import com.renritor.jdbc.files.database.FFDatabase;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import org.jkiss.code.NotNull;

/**
 * A driver whose URL is its prefix followed by the path of a folder of data files.
 */
public abstract class FFJdbcDriver<P extends FFDriverProperties> implements Driver {

    private final String urlPrefix;
    private final int majorVersion;
    private final int minorVersion;

    protected FFJdbcDriver(@NotNull String urlPrefix, int majorVersion, int minorVersion) {
        this.urlPrefix = urlPrefix;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    /**
     * Scans the folder and loads what it found into a new connection; null for another driver's URL.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String path = url.substring(urlPrefix.length());
        try {
            FFDatabase database = getDataSourceScanner(getDriverProperties(info)).scan(Path.of(path));
            return new FFConnection(this, url, database);
        } catch (IOException | RuntimeException e) {
            throw new SQLException(getDriverIdentifier() + ": cannot open " + path + ": " + e, e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(urlPrefix);
    }

    @Override
    public int getMajorVersion() {
        return majorVersion;
    }

    @Override
    public int getMinorVersion() {
        return minorVersion;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public abstract @NotNull String getDriverIdentifier();

    protected abstract @NotNull FFDatabaseMetaData createDatabaseMetaData(
        @NotNull FFConnection connection,
        @NotNull String url,
        @NotNull FFDatabase database
    );

    protected abstract @NotNull P getDriverProperties(@NotNull Properties info);

    protected abstract @NotNull FFDataSourceScanner getDataSourceScanner(@NotNull P properties);
}
