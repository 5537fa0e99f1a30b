/*
 * Holds one top-level category with its second-level children. id and name are read-only, and
 * secondTypeVos is returned as stored, so edits to that list change this object.
 */
package com.welmelor.service.entity;

import java.util.List;

/**
 * 一级分类. select is only used on the device and starts false.
 */
public class CategoryOne {
    private String id;
    private String name;
    private List<CategoryTwo> secondTypeVos;
    private boolean select;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CategoryTwo> getSecondTypeVos() {
        return secondTypeVos;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
