/*
 * Builds legacy .xls workbooks and streams them to an HTTP response as a download. exportExcel
 * writes an optional merged title row, a header row from the map's titles and one row per bean.
 * exportExcelByTemplate takes property names from a template's last non-blank row and styles the
 * data cells like that row. exportExcelByCustomTemplate fills a jXLS template and recalculates its
 * formulas. All three end in outputExcel, and the two bean paths share exportData, which reads
 * each property through its JavaBeans getter and writes it as text via addCellAndSetValue.
 */
package com.raltano.export.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.jxls.transformer.XLSTransformer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFFormulaEvaluator;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * <p>
 * Title:ExportExcelUtils.java
 * <p>
 * Description:导出excel文件，支持直接生成Excel和基于模板生成Excel两种方式
 * <p>
 */
public class ExportExcelUtils {
	
	private static Log LOG = LogFactory.getLog(ExportExcelUtils.class);
	
	/**
	 * 直接导出Excel的方法
	 * @param response
	 * @param fileName
	 * @param headTitle
	 * @param objs
	 * @param propertyNameAndTitleMap
	 * @param dateFormat
	 * @throws Exception
	 */
	public static void exportExcel(HttpServletResponse response, String fileName, String headTitle, List<?> objs, LinkedHashMap<String, String> propertyNameAndTitleMap, String dateFormat) throws Exception
	{
		// Every exception raised below, including the two validation ones, is caught, printed and
		// logged here. The caller never receives it, and nothing is written if it happens before
		// outputExcel.
		try
		{
			if (StringUtils.isBlank(fileName))
			{
				throw new Exception("导出文件名不能为空");
			}
			if (propertyNameAndTitleMap == null)
			{
				throw new Exception("Map不能为空");
			}
			int rownum = 0;
			Workbook wb = new HSSFWorkbook();
			Sheet sheet = wb.createSheet(fileName);
			
			//获取字段名或标题名
			List<String> propertyNames = new ArrayList<String>();
			List<String> titleList = new ArrayList<String>();
			// LinkedHashMap iteration keeps insertion order, so the i-th key and the i-th title
			// describe the same column i.
			Iterator<?> it = propertyNameAndTitleMap.keySet().iterator();
			while (it.hasNext())
			{
				String key = it.next().toString();
				String value = propertyNameAndTitleMap.get(key);
				propertyNames.add(key);
				titleList.add(value);
			}
			if (titleList == null || titleList.size() < 1)
			{
				throw new Exception("获取到表头title数组为空!");
			}
			
			//存在标题头
			if (StringUtils.isNotBlank(headTitle))
			{
				//添加表头头title
				addHeadRow(wb, sheet, headTitle, titleList.size() - 1);
				// The title occupies row 0, so headers move to row 1 and data to row 2; without a
				// title, headers use row 0 and data starts at row 1.
				rownum ++;
			}
			
			//创建列
			Row row0 = sheet.createRow(rownum);
			for (int i = 0; i < titleList.size(); i ++)
			{
				//设置列标题单元格的值
				addCellAndSetValue(row0, titleList.get(i), i, null);
			}
			
			//生成单元格内的数据
			if (objs != null && objs.size() > 0)
			{
				// Data starts just below the header row; no style row is passed, so data cells
				// keep the default style.
				exportData(objs, propertyNames, dateFormat, sheet, rownum + 1, null);
			}
			
			outputExcel(response, wb, fileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LOG.error(e.getMessage());
		}
	}
	
	/**
	 * 通过模板导出Excel的方法
	 * @param response
	 * @param filePath 模板文件绝对路径
	 * @param fileName
	 * @param objs
	 * @param dateFormat
	 * @throws Exception
	 */
	public static void exportExcelByTemplate(HttpServletResponse response, String filePath, String fileName, List<?> objs, String dateFormat) throws Exception
	{
		//模板读取配置
		File file = new File(filePath);
		if (!file.exists())
			throw new Exception("模板文件:" + filePath + "不存在!");
		if (StringUtils.isBlank(fileName))
			throw new Exception("导出文件名称为空！");
		// The workbook is fully built from this stream, which is closed before any sheet edits.
		FileInputStream is = new FileInputStream(file);
		//在相应的页获取相应的行
		Workbook workbook = new HSSFWorkbook(is);
		Sheet sheet = workbook.getSheetAt(0);
		//关闭输入流
		is.close();
		
		// Trailing rows with no cell text are dropped from rowNum, and row 0 is never tested. For
		// example, with names in row 3 and blank rows 4 and 5, rowNum goes 5, 4, 3 and stops at 3.
		int rowNum = sheet.getLastRowNum();//获取最后一行的行标
		//跳过末尾的空行
		for(int s = rowNum; s > 0; s--){
			Row tempRow = sheet.getRow(s);
			boolean tag = true;
			if (tempRow != null) for (Cell cell : tempRow) {
				if(StringUtils.isNotBlank(cell.getRichStringCellValue().toString())){
					tag = false;
					break;
				}
			}
			if(tag)
				rowNum--;
			else
				break;
		}
		//从模板的最后一个非空行读取字段名称
		Row row = sheet.getRow(rowNum);
		//从模板里读取到字段名只能和getter、setter 方法名相一致
		List<String> propertyNames = new ArrayList<String>();
		// Only cells that exist in the row are iterated; each one's text becomes the property name
		// for the next column index used by exportData.
		for (Cell cell : row)
		{
			propertyNames.add(cell.getRichStringCellValue().toString());
		}
		if(propertyNames.size()==0){
			throw new Exception("获取excel模板字段名为空!");
		}
		//删除字段名所在的行
		sheet.removeRow(row);
		
		//导出数据
		if (objs != null && objs.size() > 0)
		{
			// Data begins at the index of the removed names row, and that row's cells are passed
			// as the source of per-column styles.
			exportData(objs, propertyNames, dateFormat, sheet, rowNum, row);
		}
		outputExcel(response, workbook, fileName);
	}
	
	/**
	 * 通过自定义模板(jXLS)导出Excel的方法
	 * @param response
	 * @param filePath 模板文件绝对路径
	 * @param fileName
	 * @param beansMap 填充模板的数据
	 * @throws Exception
	 */
	public static void exportExcelByCustomTemplate(HttpServletResponse response, 
			String filePath, String fileName, Map<String,Object> beansMap) 
					throws Exception
	{
		File file = new File(filePath);
		if(!file.exists()){
			throw new Exception("模板文件:" + filePath + "不存在!");
		}
		FileInputStream is = new FileInputStream(file);
		XLSTransformer transformer = new XLSTransformer();
		// The result is cast to HSSFWorkbook because resetCellFormula takes that type.
		HSSFWorkbook wb = (HSSFWorkbook) transformer.transformXLS(is, beansMap);
		is.close();
		
		//公式重算
		resetCellFormula(wb);
		outputExcel(response, wb, fileName);
	}
	
	/**
	 * 添加表头
	 * @param wb
	 * @param sheet
	 * @param headTitle
	 * @param colNum 表头需要合并的列数
	 */
	public static void addHeadRow(Workbook wb, Sheet sheet, String headTitle, int colNum){
		// Row 0 is always used, so callers leave it free for the title; colNum is the last merged
		// column index, for example 5 for six columns.
		Row rowHead = sheet.createRow(0);
		Cell cellHead = rowHead.createCell(0);
		CellRangeAddress region = new CellRangeAddress(0, 0, 0, colNum);// 添加标题,指定合并区域
		sheet.addMergedRegion(region);
		cellHead.setCellValue(headTitle);
		
		// A new style and font are created on each call and apply only to the title cell.
		CellStyle headStyle = wb.createCellStyle();
		headStyle.setVerticalAlignment(CellStyle.VERTICAL_CENTER);
		headStyle.setAlignment(CellStyle.ALIGN_CENTER);
		Font font = wb.createFont();
		font.setFontHeightInPoints((short) 12);
		font.setBoldweight(Font.BOLDWEIGHT_BOLD);
		headStyle.setFont(font);
		cellHead.setCellStyle(headStyle);
	}
	
	/**
	 * 填充数据到单元格中
	 * @param objs
	 * @param propertyNames
	 * @param dateFormat
	 * @param sheet
	 * @param rowNum
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public static void exportData(List<?> objs, List<String> propertyNames, String dateFormat, Sheet sheet, int rowNum, Row styleRow) throws Exception{
		try
		{
			for (Object obj : objs)
			{
				// rowNum is a local copy advanced once per bean, so beans land on consecutive rows
				// from the starting index.
				Row sRow = sheet.createRow(rowNum);
				rowNum++;
				Class clazz = obj.getClass();
				if (propertyNames.size() > 0)
				{
					int i = 0;
					String cellValue = "";
					for (String filed : propertyNames)
					{
						// Each name takes column i even when it is blank, so cells stay aligned
						// with the names and with the style row.
						cellValue = "";
						CellStyle cellStyle = null;
						if (StringUtils.isNotBlank(filed))
						{
							filed = filed.trim();
							//调用getter方法获取属性值
							PropertyDescriptor pd = new PropertyDescriptor(filed, clazz);
							Method getMethod = pd.getReadMethod();
							if (pd != null)
							{
								Object o = getMethod.invoke(obj);
								
								// The getter's return type decides, so inherited and computed
								// Date properties are formatted too.
								if (getMethod.getReturnType()
										.toString().equals("class java.util.Date")
										&& StringUtils.isNotBlank(dateFormat)
										&& o != null && !"".equals(o))
								{
									// A formatter is built from the caller's pattern for each Date
									// value.
									DateFormat DATE_FORMAT = new SimpleDateFormat(
											dateFormat);
									o = DATE_FORMAT.format(o);
								}
								cellValue = StringUtils.toObjectString(o);
								// The style is copied from the style row's cell at the same column
								// index when one exists there; otherwise the cell keeps the
								// default style.
								if (styleRow != null
										&& styleRow.getCell(i) != null)
								{
									cellStyle = styleRow.getCell(i)
											.getCellStyle();
								}
							}
						}
						addCellAndSetValue(sRow, cellValue, i, cellStyle);
						i++;
					}
				}
			}
		}
		catch (SecurityException e)
		{
			// These handlers only print the trace, so the method returns normally with the rows
			// filled so far.
			e.printStackTrace();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IntrospectionException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建单元格，并为单元格赋值(如果cellStyle为空则使用默认样式)
	 * @param row
	 * @param value
	 * @param i
	 * @param cellStyle
	 */
	public static void addCellAndSetValue(Row row, String value, int i,
			CellStyle cellStyle)
	{
		// The value is always written as a string cell, so numbers and dates appear as text.
		Cell cell = row.createCell(i);
		if (value == null)
			value = "";
		//设置样式
		if(cellStyle != null)
			cell.setCellStyle(cellStyle);
		cell.setCellValue(value);
	}
	
	/**
	 *  输出Excel
	 * @param response
	 * @param wb
	 * @param fileName
	 */
	public static void outputExcel(HttpServletResponse response, Workbook wb, String fileName){
		OutputStream output = null;
		try
		{
			// outputExcel closes the servlet stream at the end, so nothing more can be written to
			// the response after it.
			output = response.getOutputStream();
			response.setContentType("application/vnd.ms-excel;charset=UTF-8");
			// The name's GB2312 bytes are repacked one per ISO-8859-1 character, so the header
			// carries those bytes unchanged; .xls is appended, so fileName is given without an
			// extension.
			response.setHeader("Content-Disposition", "attachment;filename=" + new String(fileName.getBytes("gb2312"), "ISO-8859-1") + ".xls");
			wb.write(output);
			output.flush();
		}
		catch (IOException ie)
		{
			// IO failures are only logged; the caller is not told that the download failed.
			LOG.error(ie.getMessage());
		}
		finally
		{
			try
			{
				if (output != null)
				{
					output.close();
				}
			}
			catch (IOException e)
			{
				LOG.error(e.getMessage());
			}
		}
	}
	
	/**
	 * 公式重算
	 * 与导出业务关联紧密，放此方法是否合适?
	 * @param wb
	 */
	public static void resetCellFormula(HSSFWorkbook wb){
		Cell cell = null;
		// One evaluator is shared across all sheets of the workbook.
		HSSFFormulaEvaluator e = new HSSFFormulaEvaluator(wb);
		int sheetNum = wb.getNumberOfSheets();
		for (int i = 0; i < sheetNum; i++) {
			Sheet sheet = wb.getSheetAt(i);
			int rows = sheet.getLastRowNum() + 1;
			for (int j = 0; j < rows; j++) {
				Row row = sheet.getRow(j);
				if(row != null){
					// getLastCellNum is one past the last cell index, so k covers every column;
					// missing cells are skipped.
					int cols = row.getLastCellNum();
					for (int k = 0; k < cols; k++) {
						cell = row.getCell(k);
						if(cell != null){
							if(Cell.CELL_TYPE_FORMULA == cell.getCellType()){
								// The formula is re-set from its own text before evaluateInCell,
								// which writes the result into the cell in place of the formula.
								cell.setCellFormula(cell.getCellFormula());
								cell = e.evaluateInCell(cell);
							}
						}
					}
				}
			}
		}
	}
}
