package com.jaltatia.cas.upgrade.step;

import com.datastax.driver.core.DataType;

/**
 * Name and CQL type of a column. T only documents the Java type of its values.
 */
public class ColumnDefinition<T> {

    private final String name;
    private final DataType type;

    /**
     * A text column.
     */
    public ColumnDefinition(String name) {
        this(name, DataType.text());
    }

    public ColumnDefinition(String name, DataType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public DataType getType() {
        return type;
    }
}
