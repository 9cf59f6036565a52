/*
 * Stand-in for pickerview's OnOptionsSelectListener (com.contrarywind:Android-PickerView, not
 * served here): told the chosen index of each level when the picker is confirmed (0 for a level the
 * picker does not have), with the view that confirmed it.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
