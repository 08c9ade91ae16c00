/*
 * Writes an .xlsx workbook in memory and checks how ImportExcel with DefaultInportStrategy reads
 * it: one map per sheet row, each value stored under the HEAD name at the same column index. The
 * stdout helper captures System.out so that App.main and ImportExcel.main can be checked by what
 * they print. The main test writes the workbook to the fixed absolute path that ImportExcel.main
 * reads, and deletes it in finally.
 */
package com.raltano.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

public class ImportExcelTest {

	/**
	 * The order matters: the cell in column i is stored under HEAD[i].
	 */
	private static final String[] HEAD = { "name", "phone", "unit", "sex", "qq", "email" };

	/** A header row, one member (text, numbers, a blank, a boolean, a formula), an empty row, a member. */
	private static byte[] members() throws Exception {
		// XSSF produces the .xlsx format that inport2007 parses.
		XSSFWorkbook wb = new XSSFWorkbook();
		XSSFRow header = wb.createSheet().createRow(0);
		XSSFRow member = wb.getSheetAt(0).createRow(1);
		for (int i = 0; i < HEAD.length; i++) {
			header.createCell(i).setCellValue(HEAD[i]);
		}
		member.createCell(0).setCellValue("张三");
		member.createCell(1).setCellValue(13800000000d);
		member.createCell(2);
		member.createCell(3).setCellValue(true);
		member.createCell(4).setCellValue(5);
		member.createCell(5).setCellFormula("1+1");
		// Row 2 is never created, so the sheet has a gap between the two members, and row 3 holds
		// only a name.
		wb.getSheetAt(0).createRow(3).createCell(0).setCellValue("李四");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/**
	 * Restoring System.out in finally keeps a throwing main from leaving output redirected for
	 * later tests; the trim removes the trailing newline from println.
	 */
	private static String stdout(Runnable main) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString().trim();
	}

	@Test
	public void appGreets() {
		assertEquals("Hello World!", stdout(new Runnable() {
			public void run() {
				App.main(new String[0]);
			}
		}));
	}

	@Test
	public void importsEveryRowKeyedByHeadString() throws Exception {
		List<Map<String, String>> rows = new ImportExcel(new DefaultInportStrategy())
				.inport2007(new ByteArrayInputStream(members()), HEAD);
		// There are four maps (header, member, gap, second member), so the gap row is returned as
		// an empty map and not skipped.
		assertEquals(4, rows.size());
		assertEquals("email", rows.get(0).get("email"));
		Map<String, String> member = rows.get(1);
		assertEquals("张三", member.get("name"));
		// 13800000000 comes back as plain digits with no ".0" or exponent, while 5 comes back as
		// "5.0" (see the qq check).
		assertEquals("13800000000", member.get("phone"));
		assertEquals("", member.get("unit"));
		assertEquals("true", member.get("sex"));
		assertEquals("5.0", member.get("qq"));
		// The formula cell produces no entry at all, unlike the blank cell, which maps to "".
		assertFalse(member.containsKey("email"));
		assertTrue(rows.get(2).isEmpty());
		assertEquals("李四", rows.get(3).get("name"));
	}

	@Test
	public void mainPrintsTheFirstMemberOfTheTemplateFile() throws Exception {
		File file = new File("E:\\会员导入模板.xlsx");
		FileOutputStream out = new FileOutputStream(file);
		out.write(members());
		out.close();
		try {
			String printed = stdout(new Runnable() {
				public void run() {
					ImportExcel.main(new String[0]);
				}
			});
			// printed is passed as the message so that a failure shows the real output; the
			// leading "{" is the start of a Map's toString.
			assertTrue(printed, printed.startsWith("{") && printed.contains("name=张三") && printed.contains("qq=5.0"));
		} finally {
			file.delete();
		}
	}
}
