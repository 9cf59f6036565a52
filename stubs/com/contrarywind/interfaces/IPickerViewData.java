/*
 * Stand-in for pickerview's IPickerViewData (com.contrarywind:wheelview, not served here): an
 * option that gives the picker the text to show for it.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
