/*
 * Serialises each library item with Gson into a JSON object and builds the column list as the
 * union of all items' keys, in first-seen order. It then writes a header row and one row per item
 * with jxl. Any failure is only logged, so the caller gets no signal.
 */
package com.example.lianpaienglish.Utils;

import android.os.Environment;

import com.example.lianpaienglish.Modle.AllCollectListModle;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

/**
 * Writes the downloaded sentence library to a spreadsheet, lianpai/句子库.xls on external
 * storage (the folder the Library screen checks). The first row names the columns, which are the
 * fields (JSON keys) of the library's rows; each sentence is one row below it. A new download
 * replaces the file.
 */
public class ExcelUtil {
    private static final String FILE_NAME = "句子库.xls";

    public static void createExcel(AllCollectListModle.DataBeanX library) {
        File dir = new File(Environment.getExternalStorageDirectory(), "lianpai");
        // The result of mkdirs is ignored; if the folder cannot be made, createWorkbook fails and
        // the error is logged.
        dir.mkdirs();
        File file = new File(dir, FILE_NAME);
        Gson gson = new Gson();
        List<JsonObject> rows = new ArrayList<>();
        List<String> columns = new ArrayList<>();
        for (Object item : library.getData()) {
            // Each item must serialise to a JSON object, or getAsJsonObject throws before any file
            // is opened.
            JsonObject row = gson.toJsonTree(item).getAsJsonObject();
            rows.add(row);
            // Items with keys {a, b} and {b, c} give columns a, b, c.
            for (String key : row.keySet()) {
                if (!columns.contains(key)) {
                    columns.add(key);
                }
            }
        }
        WritableWorkbook workbook = null;
        try {
            workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("句子库", 0);
            for (int c = 0; c < columns.size(); c++) {
                sheet.addCell(new Label(c, 0, columns.get(c)));
            }
            for (int r = 0; r < rows.size(); r++) {
                for (int c = 0; c < columns.size(); c++) {
                    JsonElement value = rows.get(r).get(columns.get(c));
                    String text = "";
                    // Absent keys and JSON null become empty cells; primitives are written
                    // unquoted, and nested objects and arrays as their JSON text.
                    if (value != null && !value.isJsonNull()) {
                        text = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                    }
                    // Data rows start at 1 because row 0 holds the column names.
                    sheet.addCell(new Label(c, r + 1, text));
                }
            }
            workbook.write();
            LOG.E("createExcel " + file.getAbsolutePath() + " " + rows.size());
        } catch (IOException | WriteException e) {
            LOG.E("createExcel " + e.getMessage());
        } finally {
            if (workbook != null) {
                try {
                    workbook.close();
                } catch (IOException | WriteException e) {
                    LOG.E("createExcel close " + e.getMessage());
                }
            }
        }
    }
}
