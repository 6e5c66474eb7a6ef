// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.api;

import com.renritor.jdbc.base.ColumnInfo;
import com.renritor.jdbc.files.FFTableReader;
import com.renritor.jdbc.files.database.FFDatabase;
import com.renritor.jdbc.files.database.FFTable;

import java.io.IOException;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import org.apache.commons.dbcp2.DelegatingConnection;
import org.jkiss.code.NotNull;

/**
 * A connection to the tables a scan found, loaded into a private H2 in-memory database that runs
 * the SQL.
 */
public class FFConnection extends DelegatingConnection<java.sql.Connection> {

    private final FFJdbcDriver<?> driver;
    private final String url;
    private final FFDatabase database;
    /**
     * H2's own metadata, which {@link FFDatabaseMetaData} answers from.
     */
    final DatabaseMetaData h2MetaData;

    public FFConnection(@NotNull FFJdbcDriver<?> driver, @NotNull String url, @NotNull FFDatabase database)
        throws SQLException, IOException {
        super(DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE"));
        this.driver = driver;
        this.url = url;
        this.database = database;
        try (Statement statement = createStatement()) {
            statement.execute("CREATE SCHEMA IF NOT EXISTS " + quote(database.defaultSchema()));
            for (FFTable<?, ?> table : database.tables()) {
                statement.execute("CREATE SCHEMA IF NOT EXISTS " + quote(table.tableName().schema().name()));
                statement.execute("CREATE TABLE " + qualifiedName(table) + " " + columnDefinitions(table.structure().columns()));
                loadRows(table);
            }
            setSchema(database.defaultSchema());
            h2MetaData = getDelegate().getMetaData();
        } catch (SQLException | IOException | RuntimeException e) {
            close();
            throw e;
        }
    }

    @Override
    public DatabaseMetaData getMetaData() {
        return driver.createDatabaseMetaData(this, url, database);
    }

    private <T, P> void loadRows(FFTable<T, P> table) throws SQLException, IOException {
        List<ColumnInfo<T>> columns = table.structure().columns();
        String insert = "INSERT INTO " + qualifiedName(table)
            + " VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        try (FFTableReader<T> reader = table.readerFactory().createReader(table);
             PreparedStatement statement = prepareStatement(insert)) {
            for (T[] row = reader.readRow(); row != null; row = reader.readRow()) {
                for (int i = 0; i < columns.size(); i++) {
                    statement.setObject(i + 1, columns.get(i).valueReader().read(row[i]));
                }
                statement.executeUpdate();
            }
        }
    }

    /**
     * Column types are the type names of {@link java.sql.JDBCType}, in H2's spelling, with timestamps
     * kept to the nanosecond.
     */
    private static String columnDefinitions(List<? extends ColumnInfo<?>> columns) {
        StringJoiner definitions = new StringJoiner(", ", "(", ")");
        for (ColumnInfo<?> column : columns) {
            String type = switch (column.typeName()) {
                case "TIMESTAMP" -> "TIMESTAMP(9)";
                case "TIMESTAMP_WITH_TIMEZONE" -> "TIMESTAMP(9) WITH TIME ZONE";
                default -> column.typeName();
            };
            String notNull = column.nullable() == DatabaseMetaData.columnNoNulls ? " NOT NULL" : "";
            definitions.add(quote(column.name()) + " " + type + notNull);
        }
        return definitions.toString();
    }

    private static String qualifiedName(FFTable<?, ?> table) {
        return quote(table.tableName().schema().name()) + "." + quote(table.tableName().name());
    }

    private static String quote(String identifier) {
        return '"' + identifier.replace("\"", "\"\"") + '"';
    }
}
