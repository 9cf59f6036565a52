/*
 * Wraps the price answer. getData().getPrice() gives the price as text, so a caller must parse it
 * before any arithmetic.
 */
package com.example.lianpaienglish.Modle;

/**
 * Price of one paid question.
 */
public class QuesitonPriceModel {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String price;

        public String getPrice() {
            return price;
        }
    }
}
