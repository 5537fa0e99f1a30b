package com.welmelor.service.entity;

/**
 * 二级分类. The server sends only id and name; select is set when the device builds one.
 */
public class CategoryTwo {
    private String id;
    private String name;
    private boolean select;

    public CategoryTwo(boolean select, String name, String id) {
        this.select = select;
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
