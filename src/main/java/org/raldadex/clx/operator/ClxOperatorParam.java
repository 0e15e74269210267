package org.raldadex.clx.operator;

/**
 * A parameter of an operator call, its value the raw attribute text.
 */
public class ClxOperatorParam {
    private final String name;
    private final String value;

    public ClxOperatorParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
