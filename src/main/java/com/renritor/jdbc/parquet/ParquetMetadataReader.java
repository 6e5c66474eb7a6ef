/*
 * Turns a Parquet file's footer schema into one table description. The schema's message name
 * becomes the table name within the given schema. Each leaf column becomes a column whose SQL
 * type, nullability and value converter follow from its primitive type and logical annotation. The
 * converters receive the raw values that ParquetFileReader puts in each row, so INT64 timestamp
 * columns come out as Instant. The resulting FFTable points back to the file and to the shared
 * reader factory, which later reads its rows.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.base.ColumnInfo;
import com.renritor.jdbc.base.ValueReader;
import com.renritor.jdbc.files.FFDataFileMetadataReader;
import com.renritor.jdbc.files.database.FFSchemaName;
import com.renritor.jdbc.files.database.FFTable;
import com.renritor.jdbc.files.database.FFTableName;
import com.renritor.jdbc.files.database.FFTableSource;
import com.renritor.jdbc.files.database.FFTableStructure;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.DatabaseMetaData;
import java.sql.JDBCType;
import java.sql.SQLType;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.apache.parquet.column.ColumnDescriptor;
import org.apache.parquet.schema.LogicalTypeAnnotation;
import org.apache.parquet.schema.MessageType;
import org.apache.parquet.schema.PrimitiveType;
import org.apache.parquet.schema.Type;
import org.jkiss.code.NotNull;
import org.jkiss.utils.Pair;

/**
 * Parquet data file metadata reader
 */
public class ParquetMetadataReader extends FFDataFileMetadataReader<Object, ParquetTableProperties> {

    /**
     * Not used to read metadata; it is attached to each table built here so the table's rows can
     * be read later.
     */
    private final ParquetTableReaderFactory tableReaderFactory;

    public ParquetMetadataReader(ParquetTableReaderFactory tableReaderFactory) {
        this.tableReaderFactory = tableReaderFactory;
    }

    @Override
    @NotNull
    public List<FFTable<Object, ParquetTableProperties>> readMetadata(FFSchemaName schemaName, Path parquetPath) throws IOException {
        // The file is opened only for its footer; try-with-resources closes it before the table is
        // returned.
        try (ParquetFileReader parquetFileReader = new ParquetFileReader(parquetPath)) {

            MessageType tableSchema = parquetFileReader.getTableSchema();
            FFTableName tableName = new FFTableName(schemaName, tableSchema.getName());

            List<ColumnDescriptor> columns = tableSchema.getColumns();
            List<ColumnInfo<Object>> columnInfos = new ArrayList<>(columns.size());

            // Leaf column i is read as value i of each row; a nested leaf is named by its dotted
            // path.
            for (int i = 0; i < columns.size(); i++) {
                Type type = columns.get(i).getPrimitiveType();
                String columnName = String.join(".", columns.get(i).getPath());
                Pair<SQLType, ValueReader<Object>> sqlTypeToValueReader = getSqlTypeAndValueReader(type);
                // Only leaves that are REQUIRED, as are all groups above them, are reported as not
                // nullable; an OPTIONAL or REPEATED level on the path makes the column nullable.
                int nullable = columns.get(i).getMaxDefinitionLevel() == 0 ? DatabaseMetaData.columnNoNulls :
                    DatabaseMetaData.columnNullable;
                // Adding at index i to a list filled in order is the same as appending.
                columnInfos.add(i, new ColumnInfo<>(
                    null,
                    schemaName.name(),
                    tableSchema.getName(),
                    columnName,
                    columnName,
                    sqlTypeToValueReader.getFirst().getVendorTypeNumber(),
                    sqlTypeToValueReader.getFirst().getName(),
                    sqlTypeToValueReader.getSecond(),
                    nullable
                ));
            }
            // A file always maps to a single table, so the list has exactly one element.
            return List.of(
                new FFTable<>(
                    tableName,
                    new FFTableStructure<>(columnInfos, ParquetTableProperties.EMPTY),
                    new FFTableSource(List.of(parquetPath)),
                    tableReaderFactory
                )
            );
        }
    }

    /**
     * The logical annotation takes precedence over the primitive type. Only timestamp annotations
     * get their own mapping, and any other annotated column, such as DATE on INT32 or DECIMAL, is
     * typed VARCHAR with its raw value passed through.
     */
    private Pair<SQLType, ValueReader<Object>> getSqlTypeAndValueReader(Type type) {
        LogicalTypeAnnotation logicalTypeAnnotation = type.getLogicalTypeAnnotation();
        if (logicalTypeAnnotation != null) {
            if (logicalTypeAnnotation instanceof LogicalTypeAnnotation.TimestampLogicalTypeAnnotation timestampLogicalTypeAnnotation) {
                // UTC-adjusted timestamps are reported as TIMESTAMP_WITH_TIMEZONE, others as plain
                // TIMESTAMP.
                JDBCType jdbcType = timestampLogicalTypeAnnotation.isAdjustedToUTC()
                    ? JDBCType.TIMESTAMP_WITH_TIMEZONE
                    : JDBCType.TIMESTAMP;
                if (timestampLogicalTypeAnnotation.getUnit().equals(LogicalTypeAnnotation.TimeUnit.MICROS)) {
                    return Pair.of(jdbcType, value -> {
                        if (value == null) {
                            return null;
                        }
                        // Splits the value into seconds and nanoseconds. For example, 1_500_000
                        // micros gives 1 second and 500_000 * 1000 = 500_000_000 nanos. For
                        // -1_500_000, the parts are -1 and -500_000_000, and Instant normalizes
                        // them to -1.5 s.
                        return Instant.ofEpochSecond(
                            (long) value / 1_000_000,
                            ((long) value % 1_000_000) * 1000 // get only fractions of seconds in nanos
                        );
                    });
                } else if (timestampLogicalTypeAnnotation.getUnit().equals(LogicalTypeAnnotation.TimeUnit.NANOS)) {
                    return Pair.of(jdbcType, value -> {
                        if (value == null) {
                            return null;
                        }
                        // For example, 2_000_000_001 nanos gives 2 seconds plus 1 nanosecond.
                        return Instant.ofEpochSecond(
                            (long) value / 1_000_000_000,
                            ((long) value % 1_000_000_000)
                        );
                    });
                } else {
                    return Pair.of(jdbcType, value -> {
                        if (value == null) {
                            return null;
                        }
                        // Every remaining unit is treated as milliseconds since the epoch.
                        return Instant.ofEpochMilli((long) value);
                    });
                }
            }
            return Pair.of(JDBCType.VARCHAR, value -> value);
        }

        // Columns without an annotation map directly from their physical type.
        PrimitiveType.PrimitiveTypeName typeName = type.asPrimitiveType().getPrimitiveTypeName();
        return switch (typeName) {
            case BINARY -> Pair.of(JDBCType.VARCHAR, value -> value);
            case INT32 -> Pair.of(JDBCType.INTEGER, value -> value);
            case INT64 -> Pair.of(JDBCType.BIGINT, value -> value);
            case DOUBLE -> Pair.of(JDBCType.DOUBLE, value -> value);
            case FLOAT -> Pair.of(JDBCType.FLOAT, value -> value);
            case BOOLEAN -> Pair.of(JDBCType.BOOLEAN, value -> value);
            // Unlisted types such as INT96 are typed VARCHAR, but ParquetFileReader gives null for
            // them.
            default -> Pair.of(JDBCType.VARCHAR, value -> value);
        };
    }

}
