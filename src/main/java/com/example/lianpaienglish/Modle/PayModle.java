package com.example.lianpaienglish.Modle;

/**
 * Alipay order for a translation: data is the order string handed to Alipay.
 */
public class PayModle {

    private int status;
    private String msg;
    private String data;

    public String getData() {
        return data;
    }
}
