/*
 * Tests ExportExcelUtils end to end through Download. The cases cover bean export with and without
 * a merged title, a blank file name, template export where a row of property names is replaced by
 * styled bean rows, template failures, and a jxls template whose formulas end up as values. Every
 * case uses the same two users: Tom is an anonymous subclass, so his values come from inherited
 * getters, and Ann has a null birthday.
 */
package com.raltano.export.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.raltano.export.User;

public class ExportExcelUtilsTest {

	/**
	 * A new folder is created for each test and deleted afterwards, and it holds the template
	 * files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	// Tom is a subclass, so his properties are inherited.
	private final List<User> users = Arrays.asList(
			new User("Tom", 30, new GregorianCalendar(1990, 0, 2).getTime()) {},
			new User("Ann", 25, null));

	/**
	 * birthday is put before age, unlike the field order in User, so the expected column order can
	 * only come from the map.
	 */
	private static LinkedHashMap<String, String> columns() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("name", "姓名");
		map.put("birthday", "生日");
		map.put("age", "年龄");
		return map;
	}

	private static String text(HSSFSheet sheet, int row, int col) {
		return sheet.getRow(row).getCell(col).getStringCellValue();
	}

	@Test
	public void exportsBeansUnderAMergedTitleWithDatesFormatted() throws Exception {
		HSSFSheet sheet = Download.workbook(new Download.Export() {
			public void to(HttpServletResponse response) throws Exception {
				ExportExcelUtils.exportExcel(response, "users", "会员", users, columns(), "yyyy-MM-dd");
			}
		}).getSheet("users");
		assertEquals("会员", text(sheet, 0, 0));
		// The title in row 0 is merged across the three mapped columns, so A1:C1; the headings
		// then take row 1 and the two beans take rows 2 and 3.
		assertEquals("A1:C1", sheet.getMergedRegion(0).formatAsString());
		assertEquals(Arrays.asList("姓名", "生日", "年龄"), Arrays.asList(text(sheet, 1, 0), text(sheet, 1, 1), text(sheet, 1, 2)));
		assertEquals(Arrays.asList("Tom", "1990-01-02", "30"), Arrays.asList(text(sheet, 2, 0), text(sheet, 2, 1), text(sheet, 2, 2)));
		// A null date becomes an empty string, and age is read as text ("30") because every cell
		// is written as a string.
		assertEquals(Arrays.asList("Ann", "", "25"), Arrays.asList(text(sheet, 3, 0), text(sheet, 3, 1), text(sheet, 3, 2)));
		assertEquals(3, sheet.getLastRowNum());
	}

	@Test
	public void withoutTitleColumnTitlesTakeRowZero() throws Exception {
		HSSFSheet sheet = Download.workbook(new Download.Export() {
			public void to(HttpServletResponse response) throws Exception {
				// A title of one space counts as no title, so nothing is merged and the headings
				// move to row 0; a null pattern leaves dates unformatted.
				ExportExcelUtils.exportExcel(response, "users", " ", users, columns(), null);
			}
		}).getSheetAt(0);
		assertEquals(0, sheet.getNumMergedRegions());
		assertEquals("姓名", text(sheet, 0, 0));
		assertEquals("Tom", text(sheet, 1, 0));
		// Without a pattern the cell holds Date.toString(), which depends on the default time
		// zone, so both sides are built the same way.
		assertEquals(new GregorianCalendar(1990, 0, 2).getTime().toString(), text(sheet, 1, 1));
	}

	@Test
	public void blankFileNameIsLoggedAndNothingIsWritten() throws Exception {
		assertEquals(0, Download.body(new Download.Export() {
			public void to(HttpServletResponse response) throws Exception {
				// A blank file name produces a response with an empty body.
				ExportExcelUtils.exportExcel(response, " ", null, users, columns(), "");
			}
		}).length);
	}

	@Test
	public void templateNamesRowIsReplacedByStyledBeanRows() throws Exception {
		// 标题, a blank spacer row, headings, the property names, an absent row, then a blank row.
		HSSFWorkbook template = new HSSFWorkbook();
		HSSFSheet sheet = template.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("Users");
		sheet.createRow(1).createCell(0);
		HSSFRow headings = sheet.createRow(2);
		headings.createCell(0).setCellValue("Name");
		headings.createCell(1).setCellValue("Age");
		// Row 3 holds the property names that become the first data row; row 4 is left absent, and
		// the spacer in row 5 comes after it.
		HSSFRow names = sheet.createRow(3);
		HSSFCellStyle style = template.createCellStyle();
		style.setAlignment(HSSFCellStyle.ALIGN_RIGHT);
		names.createCell(0).setCellValue("name");
		// The spaces around "age" still match the property (Ann's "25" lands under it), and the
		// right alignment belongs to this column.
		names.createCell(1).setCellValue(" age ");
		names.getCell(1).setCellStyle(style);
		names.createCell(2).setCellValue("birthday");
		sheet.createRow(5).createCell(0);
		final File file = folder.newFile("tpl.xls");
		FileOutputStream out = new FileOutputStream(file);
		template.write(out);
		out.close();

		HSSFSheet result = Download.workbook(new Download.Export() {
			public void to(HttpServletResponse response) throws Exception {
				ExportExcelUtils.exportExcelByTemplate(response, file.getPath(), "tpl", users, "yyyy-MM-dd");
			}
		}).getSheetAt(0);
		assertEquals("Users", text(result, 0, 0));
		assertEquals("", text(result, 1, 0));
		assertEquals("Name", text(result, 2, 0));
		assertEquals(Arrays.asList("Tom", "30", "1990-01-02", "Ann", "25"), Arrays.asList(text(result, 3, 0),
				text(result, 3, 1), text(result, 3, 2), text(result, 4, 0), text(result, 4, 1)));
		// The second bean row gets the style of the names-row cell in the same column: right
		// alignment in column 1, general in column 0.
		assertEquals(HSSFCellStyle.ALIGN_RIGHT, result.getRow(4).getCell(1).getCellStyle().getAlignment());
		assertEquals(HSSFCellStyle.ALIGN_GENERAL, result.getRow(4).getCell(0).getCellStyle().getAlignment());
		// The last row stays 5 because the two beans fill rows 3 and 4 and the spacer is not
		// moved.
		assertEquals(5, result.getLastRowNum());
	}

	@Test
	public void templateExportThrowsOnMissingTemplateOrBlankName() throws Exception {
		// Each pair is a template path and a file name: the first path does not exist, and the
		// second is a zero-byte file paired with a blank name.
		String[][] calls = { { "nothing/here.xls", "tpl" }, { folder.newFile("empty.xls").getPath(), " " } };
		for (String[] call : calls) {
			try {
				// Any Exception passes; fail throws an AssertionError, which is not an Exception,
				// so the catch below cannot swallow it.
				ExportExcelUtils.exportExcelByTemplate(null, call[0], call[1], users, "");
				fail("no exception for " + Arrays.toString(call));
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void jxlsTemplateIsFilledAndFormulasBecomeValues() throws Exception {
		HSSFWorkbook template = new HSSFWorkbook();
		HSSFSheet sheet = template.createSheet("users");
		// After processing, the forEach tag rows are gone, so Tom lands in row 0, Ann in row 1 and
		// the total in row 2.
		sheet.createRow(0).createCell(0).setCellValue("<jx:forEach items=\"${users}\" var=\"u\">");
		HSSFRow row = sheet.createRow(1);
		row.createCell(0).setCellValue("${u.name}");
		row.createCell(1).setCellValue("${u.age}");
		sheet.createRow(2).createCell(0).setCellValue("</jx:forEach>");
		HSSFRow total = sheet.createRow(3);
		total.createCell(0).setCellValue("Total");
		// After expansion B2 covers both age rows, so the sum is 30 + 25 = 55, and the check below
		// expects a numeric cell instead of a formula.
		total.createCell(1).setCellValue("$[SUM(B2)]");
		final File file = folder.newFile("jxls.xls");
		FileOutputStream out = new FileOutputStream(file);
		template.write(out);
		out.close();

		final Map<String, Object> beans = new HashMap<String, Object>();
		// The key "users" is the name the ${users} expression in the template resolves.
		beans.put("users", users);
		HSSFSheet result = Download.workbook(new Download.Export() {
			public void to(HttpServletResponse response) throws Exception {
				ExportExcelUtils.exportExcelByCustomTemplate(response, file.getPath(), "users", beans);
			}
		}).getSheet("users");
		assertEquals("Tom", text(result, 0, 0));
		assertEquals(25, result.getRow(1).getCell(1).getNumericCellValue(), 0);
		Cell sum = result.getRow(2).getCell(1);
		assertEquals(Cell.CELL_TYPE_NUMERIC, sum.getCellType());
		assertEquals(55, sum.getNumericCellValue(), 0);
	}
}
