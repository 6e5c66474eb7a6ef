/*
 * Wraps the connection Properties and declares one Parquet-specific setting, defaultSchema, whose
 * declared value is "default". ParquetJdbcDriver passes this value to the data source scanner.
 */
package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.api.FFDriverProperties;
import com.renritor.jdbc.model.DriverPropertyInfoBuilder;

import java.sql.DriverPropertyInfo;
import java.util.Properties;
import java.util.function.Function;

import org.jkiss.code.NotNull;

public class ParquetDriverProperties extends FFDriverProperties {

    public static final DriverPropertyInfo DEFAULT_SCHEMA_PROPERTY = new DriverPropertyInfoBuilder()
        .withName("defaultSchema")
        .withValue("default")
        .withDescription("Default schema name")
        .build();

    protected ParquetDriverProperties(@NotNull Properties properties) {
        super(properties);
    }

    String defaultSchema() {
        // Function.identity() returns the stored string unchanged; resolving an absent value is
        // left to the inherited getProperty.
        return getProperty(DEFAULT_SCHEMA_PROPERTY, Function.identity());
    }


    @Override
    protected @NotNull DriverPropertyInfo[] getDefaultProperties() {
        // defaultSchema is the only entry in this list.
        return new DriverPropertyInfo[]{
            DEFAULT_SCHEMA_PROPERTY
        };
    }

}
