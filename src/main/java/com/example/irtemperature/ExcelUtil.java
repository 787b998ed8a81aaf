package com.example.irtemperature;

import android.content.Context;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Keeps an .xls file of the babies and their temperature: a header row, then one row per baby
 * number with its number, name and temperature (-1 while unmeasured).
 */
public class ExcelUtil {
    private static ExcelUtil instance;
    private File file;

    public static ExcelUtil getInstance() {
        if (instance == null) {
            instance = new ExcelUtil();
        }
        return instance;
    }

    // Points the util at the file at path, and creates the file with its header row if missing.
    public void SaveToExcelUtil(Context context, String path) {
        file = new File(path);
        if (file.exists()) {
            return;
        }
        try {
            WritableWorkbook workbook = Workbook.createWorkbook(file);
            WritableSheet sheet = workbook.createSheet("temperature", 0);
            sheet.addCell(new Label(0, 0, "编号"));
            sheet.addCell(new Label(1, 0, "姓名"));
            sheet.addCell(new Label(2, 0, "温度"));
            workbook.write();
            workbook.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Updates the row of this number, or adds one at the end.
    public void writeToExcel(int number, String name, float temperature) {
        try {
            Workbook old = Workbook.getWorkbook(file);
            WritableWorkbook workbook = Workbook.createWorkbook(file, old);
            WritableSheet sheet = workbook.getSheet(0);
            int row = sheet.getRows();
            for (int i = 1; i < sheet.getRows(); i++) {
                if (sheet.getCell(0, i).getContents().equals("" + number)) {
                    row = i;
                    break;
                }
            }
            sheet.addCell(new Number(0, row, number));
            sheet.addCell(new Label(1, row, name));
            sheet.addCell(new Number(2, row, temperature));
            workbook.write();
            workbook.close();
            old.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Marks every baby unmeasured again.
    public void resetToUnmeasure() {
        try {
            Workbook old = Workbook.getWorkbook(file);
            WritableWorkbook workbook = Workbook.createWorkbook(file, old);
            WritableSheet sheet = workbook.getSheet(0);
            for (int i = 1; i < sheet.getRows(); i++) {
                sheet.addCell(new Number(2, i, -1));
            }
            workbook.write();
            workbook.close();
            old.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
