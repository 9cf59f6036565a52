/*
 * Wraps the report-reason answer. getData returns the list itself, one DataBean per reason, each
 * exposing only its display text.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * The report reasons to choose from.
 */
public class ReportModle {

    private int status;
    private String message;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String report_type_content;

        public String getReport_type_content() {
            return report_type_content;
        }
    }
}
