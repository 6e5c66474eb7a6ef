// Stand-in for the framework the driver plugs into: only what the Parquet driver uses.
package com.renritor.jdbc.files;

import java.util.Map;

/**
 * Turns the properties that a metadata file gives one table into the driver's table properties.
 */
public interface FFTablePropertiesParser<P> {

    P parseTableProperties(Map<String, String> properties);
}
