/*
 * Wraps one list of strings named fem, which stays null until setFem is called.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

public class SettingOp {

    private List<String> fem;

    public List<String> getFem() {
        return fem;
    }

    public void setFem(List<String> fem) {
        this.fem = fem;
    }
}
