/*
 * Turns the first sheet of an .xlsx workbook into one map per row, keying each cell's text by the
 * caller's column name at the same index, so list positions match sheet row indexes. The
 * workbook-only execute does nothing.
 */
package com.raltano.export;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class DefaultInportStrategy implements InportStrategy{

	public List<Map<String,String>> execute(XSSFWorkbook wb,String[] headString){
		List<Map<String,String>> list_map = new ArrayList<Map<String,String>>();
		// 取数第一个数据sheet也就是excel中第一个sheet里面的内容
		XSSFSheet sheet = wb.getSheetAt(0);

		// 获取sheet中最后一行行号
		int total = sheet.getLastRowNum() + 1;
		int i;//坐标后面的 i 为x坐标,即cell的序号
		// 循环获取当前sheet中每一行的所有单元格
		for (int j = 0; j < total; j++) {
			XSSFRow row = sheet.getRow(j);
			Map<String, String> data = new HashMap<String, String>();
			// A missing row yields zero cells, but an empty map is still added; a sheet with only
			// rows 0 and 2 gives three maps, the middle one empty.
			int last = row == null ? 0 : row.getLastCellNum();
			for (i = 0; i < last; i++) {
				XSSFCell cell = row.getCell(i);
				if (cell != null) {
					try {
						// Formula and error cells match no case, so their column is absent from
						// the map.
						switch (cell.getCellType()) {
						case Cell.CELL_TYPE_BOOLEAN: //Boolean类型
							data.put(headString[i],String.valueOf(cell.getBooleanCellValue()));
							break;
						case Cell.CELL_TYPE_BLANK: //空类型
							data.put(headString[i],"");
							break;
						// The plain decimal keeps the fraction, so a cell holding 5 is stored as
						// "5.0", and a phone number such as 13800138000 is not put in E notation.
						case Cell.CELL_TYPE_NUMERIC: 
							data.put(headString[i],BigDecimal.valueOf(cell.getNumericCellValue()).toPlainString());
							break;
						case Cell.CELL_TYPE_STRING:
							data.put(headString[i],cell.getStringCellValue());
							break;
						}
					} catch (Exception e) {
						// Any exception, such as a column index past the end of headString, ends
						// this row; the cells already read stay in its map.
						break;
					}
				}
			}
			list_map.add(data);
		}
		return list_map;
	}

	@Override
	public void execute(XSSFWorkbook wb) {
	}
}
