/*
 * Contract for workbook import strategies, with two execute overloads.
 */
package com.raltano.export;

import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public interface InportStrategy {
	
		/**
		 * Returns one map per row, keyed by headString.
		 */
		public List<Map<String,String>> execute(XSSFWorkbook wb,String[] headString);
		
		public void execute(XSSFWorkbook wb);
}
