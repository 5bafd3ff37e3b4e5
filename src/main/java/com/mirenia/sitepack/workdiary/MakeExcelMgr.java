/*
 * Writes a work-diary spreadsheet with the jxl library into a timestamped .xls file under external
 * storage. The constructor creates the workbook. Each makeSheet call adds a sheet and makes it
 * current, and writeTitle, writeFixData, writeLabel and writeData then place cells on that sheet.
 * close writes everything to disk, so nothing reaches the file before it runs. getFilePath returns
 * the path, or null once creating or writing the workbook has failed; callers should check it
 * before makeSheet, which needs a workbook.
 */
package com.mirenia.sitepack.workdiary;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.UnderlineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class MakeExcelMgr {

    /**
     * Point size for the header and value cells; the heading cell in addCellOnce uses 15 instead.
     */
    private static final int MPG_FONT_SIZE = 10;

    private static final String[] FILTER_EXT = {"xsl", "XLS"};
    /**
     * Evaluated once, when the class loads.
     */
    private static final String FOLDER_PATH = Environment.getExternalStorageDirectory() + "/SITEPACK/WorkDaily/";
    private static final Colour FIX_BG_COLOR = Colour.VERY_LIGHT_YELLOW;

    /**
     * writeLabel and writeData shift their row argument down by this much, so row 0 lands on sheet
     * row 6, below the title block at rows 1 to 4.
     */
    private static final int MPG_ADD_OFFSET = 6;

    private String path = null;
    /**
     * Index for the next sheet, incremented by each makeSheet call, so new sheets are appended
     * after earlier ones.
     */
    private int sheetIdx = 0;

    private WritableWorkbook workbook;
    /**
     * The sheet that every cell-writing method targets; each makeSheet call replaces it.
     */
    private WritableSheet sheet;

    /**
     * 엑셀파일 작성하기 초기화 함수
     * @param file_name : 프로젝트명
     */
    public MakeExcelMgr(Context context, String file_name) {

        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmm");
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            String date_fmt = fmt.format(c.getTime());

            // The name is the project name, an underscore, a yyyyMMdd_HHmm timestamp and .xls, so
            // the timestamp is precise only to the minute.
            path = FOLDER_PATH + file_name + "_" + date_fmt + ".xls";
            workbook = Workbook.createWorkbook(new File(path));
        } catch (IOException e) {
            // On failure workbook stays null, and path is cleared so callers see that no file was
            // made.
            path = null;
            e.printStackTrace();
        }
    }

    public void makeSheet(String date_fmt) {
        // The sheet count is used only in the log line.
        int sheetcount = workbook.getSheetNames().length;
        SLog.LogD("sheetcount:" + sheetcount + ", date_fmt:" + date_fmt);
        // Colons are removed because spreadsheet sheet names may not contain them.
        sheet = workbook.createSheet(date_fmt.replaceAll(":", ""), sheetIdx++);
        // Column widths are in characters: 20 for the label column and 80 for the value column.
        sheet.setColumnView(0, 20);
        sheet.setColumnView(1, 80);

        try {
            // Row 1 holds the 15-point heading from writeTitle, so it is made taller.
            sheet.setRowView(1, 500);
        } catch (RowsExceededException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * @return 생성된 파일의 path, or null when the file could not be created or written.
     */
    public String getFilePath() {
        return path;
    }

    /**
     * 엑셀 셀 형식 설정하기
     * @throws WriteException
     */
    private void addCell(int col, int row, String title, String data)
            throws WriteException {

        // Both formats are built fresh on every call. The label cell at col gets bold text on the
        // fixed yellow background, the value cell at col + 1 gets plain text, and both get thin
        // borders.
        WritableCellFormat textFormat_head = new WritableCellFormat(
                new WritableFont(WritableFont.ARIAL, MPG_FONT_SIZE,
                        WritableFont.BOLD, false,
                        UnderlineStyle.NO_UNDERLINE,
                        Colour.BLACK)
        );
        textFormat_head.setAlignment(Alignment.CENTRE);
        textFormat_head.setVerticalAlignment(VerticalAlignment.CENTRE);
        textFormat_head.setBorder(Border.ALL, BorderLineStyle.THIN);
        textFormat_head.setBackground(FIX_BG_COLOR);

        WritableCellFormat textFormat = new WritableCellFormat();
        textFormat.setAlignment(Alignment.GENERAL);
        textFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        textFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

        Label label1 = new Label(col, row, title, textFormat_head);
        sheet.addCell(label1);
        Label label2 = new Label(col + 1, row, data, textFormat);
        sheet.addCell(label2);
    }

    /**
     * Writes one bold 15-point cell with a medium border, used for the sheet heading.
     */
    private void addCellOnce(int col, int row, String data)
            throws WriteException {

        WritableCellFormat textFormat = new WritableCellFormat(
                new WritableFont(WritableFont.ARIAL, 15,
                        WritableFont.BOLD, false,
                        UnderlineStyle.NO_UNDERLINE,
                        Colour.BLACK)
        );
        textFormat.setAlignment(Alignment.CENTRE);
        textFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
        textFormat.setBorder(Border.ALL, BorderLineStyle.MEDIUM);

        Label label1 = new Label(col, row, data, textFormat);
        sheet.addCell(label1);
    }

    /**
     * 제목열에 레이블 쓰기
     */
    public void writeLabel(int row, String text) {
        WritableCellFormat textFormat_head = new WritableCellFormat(
                new WritableFont(WritableFont.ARIAL, MPG_FONT_SIZE,
                        WritableFont.BOLD, false,
                        UnderlineStyle.NO_UNDERLINE,
                        Colour.BLACK)
        );
        try {
            textFormat_head.setAlignment(Alignment.CENTRE);
            textFormat_head.setVerticalAlignment(VerticalAlignment.CENTRE);
            textFormat_head.setBackground(FIX_BG_COLOR);
            textFormat_head.setBorder(Border.ALL, BorderLineStyle.THIN);

            int header_col = 0;
            // Labels always go in column 0, shifted down by MPG_ADD_OFFSET: writeLabel(2, ...)
            // writes sheet row 8.
            Label label = new Label(header_col//col
                    , row + MPG_ADD_OFFSET//row
                    , text//contents
                    , textFormat_head);
            sheet.addCell(label);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 데이터열에 데이터 쓰기
     */
    public void writeData(int row, String text) {

        WritableCellFormat textFormat = new WritableCellFormat();
        try {

            textFormat.setAlignment(Alignment.GENERAL);
            textFormat.setVerticalAlignment(VerticalAlignment.CENTRE);
            textFormat.setBorder(Border.ALL, BorderLineStyle.THIN);

            int data_col = 1;
            // Pairs with writeLabel: the same row argument puts the value in column 1, beside its
            // label.
            Label label = new Label(data_col//col
                    , row + MPG_ADD_OFFSET//row
                    , text//contents
                    , textFormat);
            sheet.addCell(label);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 엑셀파일 닫기
     */
    public void close() {
        try {
            // write must come before close, because a closed jxl workbook can no longer be
            // written.
            workbook.write();
            workbook.close();

        } catch (WriteException e) {
            // Clearing path makes getFilePath report the failure to the caller.
            path = null;
            e.printStackTrace();
        } catch (IOException e) {
            path = null;
            e.printStackTrace();
        }
    }


    /**
     * 작성 기본정보 등록
     * @param title : 공사명
     * @param date : 작성일
     */
    public void writeTitle(String title, String date) {
        try {
            // Builds the title block: the heading in zero-based row 1, then the project name in
            // row 3 and the date in row 4, each label in column 0 with its value in column 1.
            addCellOnce(0, 1, "공사작업일지");
            addCell(0, 3, "공사명", title);
            addCell(0, 4, "작성일", date);

        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 작성자 정보등록
     * @param weather : 날씨
     * @param temp : 기온
     * @param user : 작성자
     */
    public void writeFixData(String weather, String temp, String user) {

        try {
            if (weather != null) {
                // Weather, temperature and author take fixed zero-based rows 6, 7 and 8.
                addCell(0, 6, "날씨", weather);
            } else {
                addCell(0, 6, "날씨", weather);
            }

            if (temp != null) {
                addCell(0, 7, "기온", temp);
            } else {
                addCell(0, 7, "기온", temp);
            }

            if (user != null) {
                addCell(0, 8, "작성자", user);
            } else {
                addCell(0, 8, "작성자", user);
            }
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

}
