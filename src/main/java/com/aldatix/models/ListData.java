package com.aldatix.models;

/**
 * One entry of a list dialog: the text shown and the value it stands for.
 */
public class ListData {
    public String name;
    public String value;

    public ListData() {
    }

    public ListData(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
