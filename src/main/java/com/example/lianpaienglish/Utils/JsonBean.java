/*
 * Holds one province for the picker: its name as the picker text, and its cities, each with a name
 * and a list of area names.
 */
package com.example.lianpaienglish.Utils;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of assets/province.json: {"name":..,"city":[{"name":..,"area":[..]}]}.
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    //选择器显示的文字
    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * A city with its area names, readable but not settable from outside.
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
