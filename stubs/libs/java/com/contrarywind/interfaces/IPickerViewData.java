package com.contrarywind.interfaces;

/**
 * Stand-in for Android-PickerView's IPickerViewData: a picker item that gives its own label
 * (other items show their toString()).
 */
public interface IPickerViewData {
    String getPickerViewText();
}
