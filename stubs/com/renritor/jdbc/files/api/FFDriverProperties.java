// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files.api;

import com.renritor.jdbc.model.DriverPropertyInfoBuilder;

import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import java.util.Properties;
import java.util.function.Function;

import org.jkiss.code.NotNull;

/**
 * The properties a driver declares, with the values given to a connection.
 */
public abstract class FFDriverProperties {

    private final Properties properties;

    protected FFDriverProperties(@NotNull Properties properties) {
        this.properties = properties;
    }

    /**
     * @return the value given under the property's name, else the property's own, converted
     */
    protected <T> T getProperty(@NotNull DriverPropertyInfo property, @NotNull Function<String, T> converter) {
        return converter.apply(properties.getProperty(property.name, property.value));
    }

    /**
     * @return new objects for the declared properties, each with its given value where there is one
     */
    public DriverPropertyInfo[] properties() {
        return Arrays.stream(getDefaultProperties())
            .map(property -> new DriverPropertyInfoBuilder()
                .withName(property.name)
                .withValue(getProperty(property, Function.identity()))
                .withDescription(property.description)
                .build())
            .toArray(DriverPropertyInfo[]::new);
    }

    protected abstract @NotNull DriverPropertyInfo[] getDefaultProperties();
}
