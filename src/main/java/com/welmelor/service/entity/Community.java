package com.welmelor.service.entity;

/**
 * 社区. An empty id stands for all communities.
 */
public class Community {
    private String id;
    private String name;

    public Community(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
