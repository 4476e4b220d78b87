/*
 * Pairs a string key with one payload, either a File, a string value or an arbitrary object, and
 * is Serializable so it can travel as one unit. Each constructor fills the key and at most one
 * payload, and every other field stays null.
 */
package com.zalderen.truewear.entity;

import java.io.File;
import java.io.Serializable;

public class Bean implements Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Only setObject fills this; no constructor touches it.
     */
    private Object object;
    private String key;
    private File file;

    public Bean() {
        super();
    }

    public Bean(String key, File file) {
        super();
        this.key = key;
        this.file = file;
    }

    private String values;

    public Bean(String key, String values) {
        super();
        this.key = key;
        this.values = values;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }



    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }
}
