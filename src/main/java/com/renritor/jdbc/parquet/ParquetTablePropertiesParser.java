package com.renritor.jdbc.parquet;

import com.renritor.jdbc.files.FFTablePropertiesParser;

import java.util.Map;

/**
 * Table properties parser for Parquet tables: always returns empty table properties.
 */
public class ParquetTablePropertiesParser implements FFTablePropertiesParser<ParquetTableProperties> {

    @Override
    public ParquetTableProperties parseTableProperties(Map<String, String> properties) {
        // The input map is ignored; any external metadata yields the shared EMPTY instance.
        return ParquetTableProperties.EMPTY;
    }

}
