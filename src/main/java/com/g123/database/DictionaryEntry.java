/*
 * Holds one result column: its name as key, its value as value.
 */
package com.g123.database;

public class DictionaryEntry {
    public String key;
    public Object value;
}
