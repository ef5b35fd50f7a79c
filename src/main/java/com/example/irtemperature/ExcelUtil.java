/*
 * Keeps a per-day measurement workbook on disk through the jxl library. Each sheet is named with
 * the date as yyyy-MM-dd, starts with the header 编号, 姓名, 最近温度, and holds one row per user keyed by
 * the id text in column 0. Callers use the single shared instance and must first call
 * SaveToExcelUtil, which records the activity and path and opens the workbook. resetToUnmeasure
 * and writeToExcel reopen the file when wwb is null, edit today's sheet, then write, close and
 * null wwb. Failures are printed or shown as a toast rather than thrown.
 */
package com.example.irtemperature;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExcelUtil {

    public static int temperatureCount = 1;

    private static ExcelUtil instance;
    private Activity activity;
    private String excelPath;
    private File excelfile;
    /**
     * Set back to null by each close(), so the later null checks reopen the workbook.
     */
    private WritableWorkbook wwb;//新建excel对象
    public static ExcelUtil getInstance(){
        if (instance == null){
            instance = new ExcelUtil();
        }
        return instance;
    }
    /*
     * 保存测量数据到本地Excel中
     * */
    public void SaveToExcelUtil(Activity activity, String excelPath){
        this.activity = activity;
        this.excelPath = excelPath;
        excelfile = new File(excelPath);
        createExcel(excelfile);
    }
    //创建表格
    private void createExcel(File excelfile) {
        try {
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = df.format(d);
            if (!excelfile.exists()) {

                wwb = Workbook.createWorkbook(new File(excelPath));
                temperatureCount = 1;

                WritableSheet ws = wwb.createSheet(dateStr, 0);

                /****************创建单元格，并且设置单元格中的内容和格式****************/
                Label user_number = new Label(0, 0, "编号");//单元格位置xy坐标   单元格内容
                Label user_name = new Label(1, 0, "姓名");
                Label user_temperature = new Label(2, 0, "最近温度");

                ws.addCell(user_number);
                ws.addCell(user_name);
                ws.addCell(user_temperature);
            } else {
                Workbook readWorkbook = Workbook.getWorkbook(excelfile);
                wwb = Workbook.createWorkbook(excelfile,readWorkbook);
                readWorkbook.close();
                int sheetNum = wwb.getNumberOfSheets();
                // A new day has no sheet yet: it is appended at index sheetNum with the header
                // row, then moved to index 0 so the newest day comes first.
                if (wwb.getSheet(dateStr) == null) {
                    WritableSheet ws = wwb.createSheet(dateStr,sheetNum);
                    Label user_number0 = new Label(0, 0, "编号");//单元格位置xy坐标   单元格内容
                    Label user_name0 = new Label(1, 0, "姓名");
                    Label user_temperature0 = new Label(2, 0, "最近温度");
                    ws.addCell(user_number0);
                    ws.addCell(user_name0);
                    ws.addCell(user_temperature0);
                    wwb.moveSheet(sheetNum, 0);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    //重置表格至未测量状态
    public void resetToUnmeasure(){
        try {
            if (wwb == null) {
                createExcel(excelfile);
            }
            int sheetNum = wwb.getNumberOfSheets();//excel对象的表格数量
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String today = df.format(d); //当天日期
            if(sheetNum == 0){
            }else {
                WritableSheet sheet2 = wwb.getSheet(today);
                int column = sheet2.getColumns();
                int row = sheet2.getRows();
                //姓名列的背景改为黄色
                Cell[] b = sheet2.getColumn(1);
                WritableCellFormat wc = new WritableCellFormat();
                wc.setBackground(Colour.YELLOW);

                // Starts at 1 to skip the header; row counts the header too, so a sheet with a
                // header and 3 users rewrites rows 1 to 3.
                for(int i = 1;i < row;i++){
                    sheet2.addCell(new Label(1, i, b[i].getContents() ,wc));
                }
            }
            wwb.write();
            wwb.close();
            wwb = null;
        }catch (Exception e){
            Toast toast = Toast.makeText(activity, "重置失败", Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    public void deleteUser(int editId, String editName) {
        try {
            if (wwb == null) {
                createExcel(excelfile);
            }
            int sheetNum = wwb.getNumberOfSheets();//excel对象的表格数量
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String today = df.format(d); //当天日期
            if (sheetNum <= 0) {
                Toast.makeText(activity,"表格不存在",Toast.LENGTH_SHORT).show();
                return;
            }
            WritableSheet writableSheet = wwb.getSheet(today);
            int temperatureRow = writableSheet.getRows();
            writableSheet.getColumns();
            // Searches only column 0, rows 0 to the row count, top down, for a cell whose text
            // equals the id.
            Cell cell = writableSheet.findCell(editId+"",0,0,0,temperatureRow,false);
            if (cell == null) {
                Toast.makeText(activity,"用户不存在",Toast.LENGTH_SHORT).show();
                // Early returns skip write and close, so wwb stays open and the next call reuses
                // it without re-reading the file.
                return;
            }
            wwb.write();
            wwb.close();
            wwb = null;
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Records one reading for a user on today's sheet. A temp of 0 means no reading: a new user
     * row is still added with a yellow name, but no temperature cell is written.
     */
    public void writeToExcel(int editId, String editName, float temp) {
        try {
            if (wwb == null) {
                createExcel(excelfile);
            }
            int sheetNum = wwb.getNumberOfSheets();//excel对象的表格数量
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String today = df.format(d); //当天日期
            if(sheetNum ==0){

            }else {
                WritableCellFormat yellowBackgroundFormat = null;
                // readSheet and writableSheet are the same sheet for today's date; the read view
                // supplies the row and column counts and the id search.
                Sheet readSheet = wwb.getSheet(today);
                int temperatureRow = readSheet.getRows();
                int temperatureColumn = readSheet.getColumns();
                Cell cell = readSheet.findCell(editId + "",0,0,0,temperatureRow,false);
                WritableSheet writableSheet = wwb.getSheet(today);
                // New user: the row goes at temperatureRow, the first empty row. With only the 3
                // header columns, temperatureColumn - 1 is 2, so both temperature labels land in
                // the same 最近温度 cell; when a 温度N column exists, the reading also fills that last
                // column.
                if (cell == null) {
                    yellowBackgroundFormat = new WritableCellFormat();
                    yellowBackgroundFormat.setBackground(Colour.YELLOW);
                    Label temperature_number = new Label(0, temperatureRow, editId + "");
                    writableSheet.addCell(temperature_number);
                    Label temperature_name = new Label(1, temperatureRow, editName,yellowBackgroundFormat);
                    writableSheet.addCell(temperature_name);
                    if (temp != 0) {
                        Label temperature_recently = new Label(temperatureColumn - 1, temperatureRow, temp + " ℃");
                        writableSheet.addCell(temperature_recently);
                        Label temperature_add = new Label(2, temperatureRow, temp + " ℃");
                        writableSheet.addCell(temperature_add);
                        WritableCellFormat whiteFormat = new WritableCellFormat();
                        whiteFormat.setBackground(Colour.WHITE);
                        // Re-adding the name cell with a white background replaces the yellow one
                        // written above, marking the user as measured.
                        writableSheet.addCell(new Label(1, temperatureRow, editName, whiteFormat));
                    }
                    wwb.write();
                    wwb.close();
                    wwb = null;
                    return;
                }
                else if (cell != null){
                    int row = cell.getRow();
                    Cell lastTemperatureCell = readSheet.getCell(temperatureColumn - 1, row);
                    // The user already has a value in the last column, so the reading opens a new
                    // column: with 4 columns (up to 温度1) it adds 温度2 at column 4 and writes the
                    // reading there and in column 2.
                    if (lastTemperatureCell.getContents() != null && !lastTemperatureCell.getContents().equals("") && temperatureRow > 1) {
                        if (temp != 0) {
                            Label temperatureName = new Label(temperatureColumn, 0, "温度" + (temperatureColumn - 2));
                            writableSheet.addCell(temperatureName);
                            Label temperatureForRecent = new Label(2, row, temp + " ℃");
                            writableSheet.addCell(temperatureForRecent);
                            Label temperature_add = new Label(temperatureColumn, row, temp + " ℃");
                            writableSheet.addCell(temperature_add);
                            WritableCellFormat whiteBG = new WritableCellFormat();
                            whiteBG.setBackground(Colour.WHITE);
                            writableSheet.addCell(new Label(1, row, editName, whiteBG));
                        }
                    } else {
                        // The user's cell in the last column is empty. If that column is 2, no 温度N
                        // column exists yet, so 温度1 is added at column 3 even when temp is 0;
                        // otherwise the reading fills the existing last column, such as a 温度2 that
                        // another user's reading created.
                        if (lastTemperatureCell.getColumn()<=2){//不存在过温度数据时
                            Label temperatureName = new Label(temperatureColumn, 0, "温度" + (temperatureColumn - 2));
                            writableSheet.addCell(temperatureName);
                            temperatureColumn++;
                        }
                        if (temp != 0){
                            Label temperature_add = new Label(temperatureColumn-1,row,temp+" ℃");
                            writableSheet.addCell(temperature_add);
                            Label temperatureForRecent = new Label(2, row, temp +" ℃");
                            writableSheet.addCell(temperatureForRecent);
                            WritableCellFormat whiteBG = new WritableCellFormat();
                            whiteBG.setBackground(Colour.WHITE);
                            writableSheet.addCell(new Label(1, row, editName, whiteBG));
                        }
                    }
                }
            }
            wwb.write();
            wwb.close();
            wwb = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
