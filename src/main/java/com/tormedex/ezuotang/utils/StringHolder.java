/*
 * Wraps one mutable string that can be replaced, read back and compared by equality.
 */
package com.tormedex.ezuotang.utils;

public class StringHolder {

    private String value;

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Throws NullPointerException when the held value is null; a null argument gives false.
     */
    public boolean matches(String value) {
        return this.value.equals(value);
    }

    public static StringHolder of(String value) {
        return new StringHolder(value);
    }

}
