/*
 * Wraps an import strategy: inport2007 parses an .xlsx stream into a workbook and hands it, with
 * the column names, to the strategy's row-mapping execute.
 */
package com.raltano.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImportExcel{

	private InportStrategy strategy;

	public ImportExcel(InportStrategy strategy) {
		this.strategy = strategy;
	}

	public List<Map<String, String>> inport2007(InputStream inputStream,String[] headString)
			throws FileNotFoundException, IOException {
		// The stream is read to build the workbook but is not closed here; the caller owns it, as
		// main shows by closing it in its finally block.
		XSSFWorkbook wb = new XSSFWorkbook(inputStream);// 得到一个工作簿
		return strategy.execute(wb,headString);
	}
	
	public static void main(String[] arg) {
		// The names map to columns 0 through 5 in this order.
		String[] arr = {"name","phone","unit","sex","qq","email"};
		ImportExcel i = new ImportExcel(new DefaultInportStrategy());
		FileInputStream f = null;
		try {
			//------import excel 2007-------
			f = new FileInputStream(new File("E:\\会员导入模板.xlsx"));
			List<Map<String, String>> list = i.inport2007(f,arr);
			System.out.println(list.get(1));
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(f != null){
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
