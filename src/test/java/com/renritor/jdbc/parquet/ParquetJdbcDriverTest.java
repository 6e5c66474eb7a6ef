/*
 * Writes a shared temporary folder of Parquet files once, then checks the driver only through
 * DriverManager and sqlline. The folder holds a large users file, files in subfolders and a
 * non-Parquet text file. Each test opens its own connection on that folder or on a folder it
 * writes itself, and checks URL handling, the defaultSchema property, schemas taken from
 * subfolders, metadata, reading every row group and nested columns, a metadata file beside a data
 * file, and sqlline. The static folder and url are set in writeFolder, which JUnit runs before
 * every test.
 */
package com.renritor.jdbc.parquet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import org.apache.parquet.example.data.Group;
import org.apache.parquet.example.data.simple.SimpleGroup;
import org.apache.parquet.hadoop.ParquetWriter;
import org.apache.parquet.hadoop.example.ExampleParquetWriter;
import org.apache.parquet.io.LocalInputFile;
import org.apache.parquet.io.LocalOutputFile;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.MessageTypeParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sqlline.SqlLine;

/**
 * The driver's jobs, each through DriverManager on Parquet files that the tests write.
 */
class ParquetJdbcDriverTest {

    /**
     * Together with the 2048-byte row groups in write, this row count spreads users over several
     * row groups, which selectReadsEveryRowGroupAndType asserts before it queries.
     */
    private static final int USER_ROWS = 1000;
    /**
     * Base epoch values in each timestamp column's own unit; row i stores base + i. For row 999
     * this gives MICROS + 999 = 1_700_000_000_124_455 µs, which is 1_700_000_000 s and 124_455_000
     * ns.
     */
    private static final long MILLIS = 1_700_000_000_123L;
    private static final long MICROS = 1_700_000_000_123_456L;
    private static final long NANOS = 1_700_000_000_123_456_789L;

    @TempDir
    static Path folder;
    static String url;

    @BeforeAll
    static void writeFolder() throws Exception {
        // Loads the driver class before any test asks DriverManager for a driver.
        Class.forName("com.renritor.jdbc.parquet.ParquetJdbcDriver");
        // The URL is the driver prefix followed directly by the folder path, with no separator
        // added.
        url = ParquetJdbcDriver.DRIVER_PREFIX + folder;
        write(folder.resolve("users.parquet"), """
            message users {
              required int32 id;
              optional binary name (STRING);
              optional int64 big;
              optional double d;
              optional float f;
              optional boolean b;
              optional int64 ts_ms (TIMESTAMP(MILLIS,true));
              optional int64 ts_us (TIMESTAMP(MICROS,false));
              optional int64 ts_ns (TIMESTAMP(NANOS,true));
            }""", USER_ROWS, (i, row) -> {
            // Row 0 gets only the required id, so every optional column of row 0 is null. Rows 1
            // to 999 fill every column, and b is true for even i.
            row.append("id", i);
            if (i > 0) {
                row.append("name", "user" + i).append("big", i * 10_000_000_000L).append("d", i / 2.0)
                    .append("f", i / 4f).append("b", i % 2 == 0).append("ts_ms", MILLIS + i)
                    .append("ts_us", MICROS + i).append("ts_ns", NANOS + i);
            }
        });
        // Sits in the subfolder sales, so its table is sales.q1, with amounts 10 and 20.
        write(folder.resolve("sales/q1.parquet"), "message q1 { required int32 amount; }", 2,
            (i, row) -> row.append("amount", 10 * (i + 1)));
        // Two folders down. No expected table list contains it, so the driver must leave a file
        // this deep out.
        write(folder.resolve("a/b/c.parquet"), "message c { required int32 x; }", 1, (i, row) -> row.append("x", i));
        // Not a Parquet file, so it must not become a table.
        Files.writeString(folder.resolve("notes.txt"), "not a table");
    }

    /**
     * Writes a Parquet file in row groups of about 2 KB; {@code row} fills row i.
     */
    static void write(Path file, String schema, int rows, BiConsumer<Integer, Group> row) throws IOException {
        // The schema text is parsed once. Every row is built against this type and the writer is
        // built with it.
        MessageType type = MessageTypeParser.parseMessageType(schema);
        Files.createDirectories(file.getParent());
        try (ParquetWriter<Group> writer = ExampleParquetWriter.builder(new LocalOutputFile(file))
            .withType(type).withRowGroupSize(2048L).build()) {
            for (int i = 0; i < rows; i++) {
                // A new group for each row, because append adds a value to a field rather than
                // replacing it.
                Group group = new SimpleGroup(type);
                row.accept(i, group);
                writer.write(group);
            }
        }
    }

    /**
     * Gives the base tables as schema.table, in the order the metadata returns them. The tests
     * compare against sorted lists.
     */
    static List<String> tables(Connection connection) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[]{"BASE TABLE"})) {
            while (rs.next()) {
                // Skips tables of INFORMATION_SCHEMA so that only the tables from the folder
                // remain.
                if (!rs.getString("TABLE_SCHEM").equals("INFORMATION_SCHEMA")) {
                    tables.add(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
                }
            }
        }
        return tables;
    }

    @Test
    void registersForItsPrefixOnly() throws SQLException {
        Driver driver = DriverManager.getDriver(url);
        assertInstanceOf(ParquetJdbcDriver.class, driver);
        // A URL with another prefix is refused. connect then returns null, as JDBC asks, so
        // DriverManager can try other drivers.
        assertFalse(driver.acceptsURL("jdbc:h2:mem:"));
        assertNull(driver.connect("jdbc:h2:mem:", new Properties()));
    }

    @Test
    void propertyInfoAndDefaultSchema() throws SQLException {
        DriverPropertyInfo[] info = DriverManager.getDriver(url).getPropertyInfo(url, new Properties());
        // The driver declares exactly one property, defaultSchema, whose value is "default" when
        // none is given.
        assertEquals(1, info.length);
        assertEquals("defaultSchema", info[0].name);
        assertEquals("default", info[0].value);
        assertEquals("Default schema name", info[0].description);

        Properties properties = new Properties();
        properties.setProperty("defaultSchema", "main");
        // A value that is given replaces the default in the reported property info.
        assertEquals("main", DriverManager.getDriver(url).getPropertyInfo(url, properties)[0].value);
        try (Connection connection = DriverManager.getConnection(url, properties)) {
            assertEquals("main", connection.getSchema());
            // Only files at the top of the folder move to the given schema. The file in the
            // subfolder stays in sales.
            assertEquals(List.of("main.users", "sales.q1"), tables(connection));
        }
    }

    @Test
    void schemasFromFoldersAndMissingFolder() throws SQLException {
        try (Connection connection = DriverManager.getConnection(url)) {
            assertEquals("default", connection.getSchema());
            assertEquals(List.of("default.users", "sales.q1"), tables(connection));
            // 10 + 20 = 30, read from the subfolder's schema.
            try (ResultSet rs = connection.createStatement().executeQuery("SELECT SUM(amount) FROM sales.q1")) {
                rs.next();
                assertEquals(30, rs.getInt(1));
            }
        }
        Path missing = folder.resolve("missing");
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(ParquetJdbcDriver.DRIVER_PREFIX + missing));
        // Opening a folder that does not exist fails with an SQLException whose message names the
        // path.
        assertTrue(e.getMessage().contains(missing.toString()), e.getMessage());
    }

    @Test
    void metadataOfDriverAndColumns() throws SQLException {
        try (Connection connection = DriverManager.getConnection(url)) {
            DatabaseMetaData metaData = connection.getMetaData();
            assertInstanceOf(ParquetDatabaseMetaData.class, metaData);
            assertEquals(ParquetJdbcDriver.DRIVER_NAME, metaData.getDriverName());
            // The version "1.0" splits into major 1 and minor 0.
            assertEquals("1.0", metaData.getDriverVersion());
            assertEquals(1, metaData.getDriverMajorVersion());
            assertEquals(0, metaData.getDriverMinorVersion());
            assertEquals(url, metaData.getURL());
            assertSame(connection, metaData.getConnection());
            Map<String, List<Integer>> columns = new TreeMap<>();
            try (ResultSet rs = metaData.getColumns(null, "default", "users", "%")) {
                while (rs.next()) {
                    columns.put(rs.getString("COLUMN_NAME"), List.of(rs.getInt("DATA_TYPE"), rs.getInt("NULLABLE")));
                }
            }
            // Only the required column id is columnNoNulls. Timestamps stored as UTC-adjusted
            // (true) map to TIMESTAMP_WITH_TIMEZONE, and ts_us (false) maps to TIMESTAMP.
            int nullable = DatabaseMetaData.columnNullable;
            assertEquals(Map.of(
                "id", List.of(Types.INTEGER, DatabaseMetaData.columnNoNulls),
                "name", List.of(Types.VARCHAR, nullable),
                "big", List.of(Types.BIGINT, nullable),
                "d", List.of(Types.DOUBLE, nullable),
                "f", List.of(Types.FLOAT, nullable),
                "b", List.of(Types.BOOLEAN, nullable),
                "ts_ms", List.of(Types.TIMESTAMP_WITH_TIMEZONE, nullable),
                "ts_us", List.of(Types.TIMESTAMP, nullable),
                "ts_ns", List.of(Types.TIMESTAMP_WITH_TIMEZONE, nullable)), columns);
        }
    }

    @Test
    void selectReadsEveryRowGroupAndType(@TempDir Path nested) throws Exception {
        try (var reader = org.apache.parquet.hadoop.ParquetFileReader.open(new LocalInputFile(folder.resolve("users.parquet")))) {
            // Guards the premise of this test: the file must really have several row groups, so
            // the sums below have to cross group boundaries.
            assertTrue(reader.getRowGroups().size() > 1);
        }
        try (Connection connection = DriverManager.getConnection(url);
             Statement statement = connection.createStatement()) {
            ResultSet rs = statement.executeQuery("SELECT COUNT(*), SUM(id), COUNT(name), SUM(big) FROM users");
            rs.next();
            // COUNT(*) is 1000. SUM(id) is 0+…+999 = 499_500. COUNT(name) is 999 because row 0's
            // name is null. SUM(big) is 10^10 × 499_500 = 4_995_000_000_000_000.
            assertEquals(List.of(1000L, 499_500L, 999L, 4_995_000_000_000_000L),
                List.of(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4)));

            rs = statement.executeQuery("SELECT * FROM users WHERE id IN (0, 999) ORDER BY id");
            rs.next();
            // Columns 2 to 9 are the eight optional columns, all null in row 0.
            for (int column = 2; column <= 9; column++) {
                assertNull(rs.getObject(column));
            }
            rs.next();
            assertEquals("user999", rs.getString("name"));
            // For i = 999: big is 9_990_000_000_000, d is 999/2 = 499.5, f is 999/4 = 249.75, and
            // b is false because 999 is odd.
            assertEquals(9_990_000_000_000L, rs.getLong("big"));
            assertEquals(499.5, rs.getDouble("d"));
            assertEquals(249.75f, rs.getFloat("f"));
            assertFalse(rs.getBoolean("b"));
            assertEquals(Instant.ofEpochMilli(MILLIS + 999), rs.getObject("ts_ms", Instant.class));
            // MICROS + 999 µs keeps microsecond precision: 123_456 + 999 = 124_455 µs, which is
            // 124_455_000 ns.
            assertEquals(Instant.ofEpochSecond(1_700_000_000, 124_455_000L), rs.getObject("ts_us", Instant.class));
            // NANOS + 999 ns keeps all nine digits: 123_456_789 + 999 = 123_457_788 ns.
            assertEquals(Instant.ofEpochSecond(1_700_000_000, 123_457_788L), rs.getObject("ts_ns", Instant.class));
        }

        // Row 0 has address.city c0 and the list [0, 1]. Row 1 has no address and the list [11].
        write(nested.resolve("nested.parquet"), """
            message nested {
              required int32 id;
              optional group address { required binary city (STRING); }
              optional group tags (LIST) { repeated group list { required int32 element; } }
            }""", 2, (i, row) -> {
            row.append("id", i);
            if (i == 0) {
                row.addGroup("address").append("city", "c0");
            }
            Group tags = row.addGroup("tags");
            // Element k of row i is 10·i + k for k from i to 1. This gives 0 and 1 for row 0 and
            // only 11 for row 1.
            for (int k = i; k < 2; k++) {
                tags.addGroup("list").append("element", 10 * i + k);
            }
        });
        // Nested fields are queried as columns named by their dotted path, so they must be quoted.
        try (Connection connection = DriverManager.getConnection(ParquetJdbcDriver.DRIVER_PREFIX + nested);
             ResultSet rs = connection.createStatement().executeQuery(
                 "SELECT \"address.city\", \"tags.list.element\" FROM nested ORDER BY id")) {
            rs.next();
            // Row 0's list holds 0 and 1, and the column reads back as 0.
            assertEquals(List.of("c0", 0), List.of(rs.getString(1), rs.getInt(2)));
            rs.next();
            // Row 1 has no address group, so its city column is null.
            assertNull(rs.getString(1));
            assertEquals(11, rs.getInt(2));
        }
    }

    @Test
    void metadataFileNamesTheTable(@TempDir Path events) throws Exception {
        // The message inside this file is named schema, yet the table is expected to come out as
        // events, the name the metadata file gives.
        write(events.resolve("events.parquet"), "message schema { required int32 code; }", 3, (i, row) -> row.append("code", i));
        write(events.resolve("plain.parquet"), "message plain { required int32 x; }", 1, (i, row) -> row.append("x", i));
        // The key has the form <table>.<property>, so this names one table, events, with a remarks
        // value.
        Files.writeString(events.resolve("events.properties"), "events.remarks=Event log\n");
        try (Connection connection = DriverManager.getConnection(ParquetJdbcDriver.DRIVER_PREFIX + events)) {
            // plain.parquet has no metadata file beside it and is still listed.
            assertEquals(List.of("default.events", "default.plain"), tables(connection));
            ResultSet rs = connection.createStatement().executeQuery("SELECT SUM(code) FROM events");
            rs.next();
            // 0 + 1 + 2 = 3.
            assertEquals(3, rs.getInt(1));
        }

        // A metadata file that names two tables for one data file makes the connection fail. The
        // reason is carried as the cause of the SQLException.
        Files.writeString(events.resolve("events.properties"), "orders.remarks=Orders\nitems.remarks=Items\n");
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(ParquetJdbcDriver.DRIVER_PREFIX + events));
        assertEquals("Expected exactly one table with metadata", e.getCause().getMessage());
    }

    @Test
    void sqlLineListsAndQueries() throws IOException {
        // Output and errors go to one buffer, so any failure text appears in the assertion
        // messages below.
        SqlLine sqlLine = new SqlLine();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        sqlLine.setOutputStream(output);
        sqlLine.setErrorStream(output);
        // Fed to sqlline as its input: list the tables, run one query, then quit.
        String commands = "!tables\nSELECT amount FROM sales.q1 ORDER BY amount;\n!quit\n";
        // The last argument false keeps sqlline from saving a command history.
        sqlLine.begin(SqlLineStart.sqlLineArguments(new String[]{folder.toString()}),
            new ByteArrayInputStream(commands.getBytes(StandardCharsets.UTF_8)), false);
        String printed = output.toString(StandardCharsets.UTF_8);
        // Table names and query values are printed as cells of sqlline's table output, each after
        // "| ".
        assertTrue(printed.contains("| users") && printed.contains("| q1"), printed);
        assertTrue(printed.contains("| 10 ") && printed.contains("| 20 "), printed);
    }
}
