package com.welmelor.service.entity;

import java.util.List;

/**
 * One page of a paged list. rows is null when the server leaves it out.
 */
public class Rows<T> {
    private List<T> rows;

    public List<T> getRows() {
        return rows;
    }
}
