/*
 * Tests ExportUtils in two ways. exportExcel turns a list of headings and a list of rows into a
 * sheet, and it is fetched through Download. The cell readers are checked directly on an in-memory
 * HSSF row. DATA covers a full row, an empty row and a row that starts with null.
 */
package com.raltano.export.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class ExportUtilsTest {

	private static final List<String> TITLES = Arrays.asList("name", "age");
	/**
	 * The empty list gives a row with no cells, and the null becomes an empty string.
	 */
	private static final List<List<Object>> DATA = Arrays.asList(
			Arrays.<Object>asList("Tom", 30), Collections.emptyList(), Arrays.<Object>asList(null, "x"));

	private static HSSFSheet export(final String headTitle, final List<?> data) throws Exception {
		return Download.workbook(new Download.Export() {
			public void to(HttpServletResponse response) throws Exception {
				ExportUtils.exportExcel(response, "list", headTitle, TITLES, data);
			}
		}).getSheet("list");
	}

	private static String text(HSSFSheet sheet, int row, int col) {
		return sheet.getRow(row).getCell(col).getStringCellValue();
	}

	@Test
	public void exportsListsWithAndWithoutMergedTitle() throws Exception {
		HSSFSheet titled = export("名单", DATA);
		assertEquals("名单", text(titled, 0, 0));
		assertEquals("A1:B1", titled.getMergedRegion(0).formatAsString());
		assertEquals(Arrays.asList("name", "age", "Tom", "30"),
				Arrays.asList(text(titled, 1, 0), text(titled, 1, 1), text(titled, 2, 0), text(titled, 2, 1)));
		// A last cell number of -1 means the row exists but has no cells.
		assertEquals(-1, titled.getRow(3).getLastCellNum());
		assertEquals(Arrays.asList("", "x"), Arrays.asList(text(titled, 4, 0), text(titled, 4, 1)));

		HSSFSheet plain = export(null, DATA);
		assertEquals(0, plain.getNumMergedRegions());
		assertEquals("name", text(plain, 0, 0));
		assertEquals("Tom", text(plain, 1, 0));
		// Without a title the headings take row 0 and the three data rows take rows 1 to 3.
		assertEquals(3, plain.getLastRowNum());

		// 40000 data rows plus the headings row give a last row index of 40000, which is still
		// under the 65536-row limit of the .xls format.
		HSSFSheet large = export(null, Collections.nCopies(40000, Arrays.asList("x")));
		assertEquals(40000, large.getLastRowNum());
	}

	@Test
	public void readsCellsAsTextOrTypedValues() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFRow row = wb.createSheet().createRow(0);
		Date date = new GregorianCalendar(2020, 4, 6).getTime();
		HSSFCellStyle dateStyle = wb.createCellStyle();
		dateStyle.setDataFormat(wb.createDataFormat().getFormat("yyyy-mm-dd"));
		row.createCell(0).setCellValue("abc");
		row.createCell(1).setCellValue(12);
		row.createCell(2).setCellValue(date);
		row.getCell(2).setCellStyle(dateStyle);
		row.createCell(3).setCellValue(true);
		row.createCell(4).setCellValue(false);
		row.createCell(5);
		// This value is large enough to test formatting that avoids an exponent.
		row.createCell(6).setCellValue(13800138000d);

		assertEquals("abc", ExportUtils.getCellStringValue(row, 0, "d"));
		// 12 reads as "12.0" while 13800138000 reads as plain digits; a blank cell returns the
		// default, but a cell that was never created returns null.
		assertEquals("12.0", ExportUtils.getCellStringValue(row, 1, "d"));
		assertEquals("13800138000", ExportUtils.getCellStringValue(row, 6, "d"));
		assertEquals("d", ExportUtils.getCellStringValue(row, 5, "d"));
		assertNull(ExportUtils.getCellStringValue(row, 9, "d"));

		assertEquals("abc", ExportUtils.getCellValue(row, 0, "d"));
		assertEquals(Double.valueOf(12), ExportUtils.getCellValue(row, 1, "d"));
		// A numeric cell with a date format comes back as a Date, equal to the one that was
		// written.
		assertEquals(date, ExportUtils.getCellValue(row, 2, "d"));
		assertEquals(Boolean.TRUE, ExportUtils.getCellValue(row, 3, "d"));
		assertEquals(Boolean.FALSE, ExportUtils.getCellValue(row, 4, "d"));
		assertEquals("d", ExportUtils.getCellValue(row, 5, "d"));
		assertNull(ExportUtils.getCellValue(row, 9, "d"));
	}
}
