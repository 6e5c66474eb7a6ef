// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.model;

import java.sql.DriverPropertyInfo;

/**
 * Builds a {@link DriverPropertyInfo}.
 */
public class DriverPropertyInfoBuilder {

    private String name;
    private String value;
    private String description;

    public DriverPropertyInfoBuilder withName(String name) {
        this.name = name;
        return this;
    }

    public DriverPropertyInfoBuilder withValue(String value) {
        this.value = value;
        return this;
    }

    public DriverPropertyInfoBuilder withDescription(String description) {
        this.description = description;
        return this;
    }

    public DriverPropertyInfo build() {
        DriverPropertyInfo info = new DriverPropertyInfo(name, value);
        info.description = description;
        return info;
    }
}
