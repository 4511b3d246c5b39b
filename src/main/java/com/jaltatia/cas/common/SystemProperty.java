/*
 * Mutable holder of one parameter name and its value, both kept as text, with unchecked accessors;
 * both are null until set.
 */
package com.jaltatia.cas.common;

/**
 * One name/value row of the system parameters table.
 */
public class SystemProperty {

    private String parameterName;
    private String parameterValue;

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public void setParameterValue(String parameterValue) {
        this.parameterValue = parameterValue;
    }
}
