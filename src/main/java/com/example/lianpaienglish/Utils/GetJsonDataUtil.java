/*
 * Reads a named asset as UTF-8 text and returns it as one string. On a missing or unreadable asset
 * it logs and returns what was read, possibly empty.
 */
package com.example.lianpaienglish.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file from assets (the province list for the city picker).
 */
public class GetJsonDataUtil {

    public String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped, which suits JSON but joins other text lines without a
                // separator.
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            LOG.E("getJson " + fileName + " " + e.getMessage());
        }
        return stringBuilder.toString();
    }
}
