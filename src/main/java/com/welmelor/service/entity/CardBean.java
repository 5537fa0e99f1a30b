package com.welmelor.service.entity;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * One picker item: the wheel shows the name, the id is what gets sent.
 */
public class CardBean implements IPickerViewData {
    private String id;
    private String name;

    public CardBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
