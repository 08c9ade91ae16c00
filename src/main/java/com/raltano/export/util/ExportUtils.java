/*
 * Writes a list of row lists into a new .xls sheet and streams it to an HTTP response as a
 * download, with an optional merged title row above the header row. It also reads single cells
 * from HSSF rows: getCellStringValue returns text with a numeric fallback, and getCellValue
 * returns a typed value. Every cell written holds text, because each value is either already a
 * string or passes through StringUtils.toObjectString.
 */
package com.raltano.export.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.util.CellRangeAddress;

public class ExportUtils {
	
	private static Log LOG = LogFactory.getLog(ExportUtils.class);
	
	public static void exportExcel(HttpServletResponse response,
			String FileName, String headTitle, List listTitle, List listData) throws Exception
	{
		int rownum = 0;
		HSSFWorkbook wb = new HSSFWorkbook();
		// FileName serves as the sheet name and, in the response header below, as the download
		// name.
		HSSFSheet sheet = wb.createSheet(FileName);
		
		// 添加标题
		if (StringUtils.isNotBlank(headTitle))
		{
			HSSFRow rowHead = sheet.createRow(rownum);
			HSSFCell cellHead = rowHead.createCell(0);
			// Subtracting 1 gives the last merged column. For example, 6 titles merge columns 0
			// through 5.
			CellRangeAddress region = new CellRangeAddress(0, 0, 0, listTitle.size() - 1);
			sheet.addMergedRegion(region);
			cellHead.setCellValue(headTitle);
			
			HSSFCellStyle headStyle = wb.createCellStyle();
			headStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
			headStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			HSSFFont font = wb.createFont();
			font.setFontHeightInPoints((short) 12);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			headStyle.setFont(font);
			cellHead.setCellStyle(headStyle);
			
			rownum ++;
		}
		
		//定义列
		HSSFRow row0 = sheet.createRow(rownum);
		
		// output the title
		if (listTitle != null && listTitle.size() > 0)// 判断集合不为空
		{
			for (int i = 0; i < listTitle.size(); i++)
			{
				HSSFCell cell = row0.createCell(i);
				String value = (String) listTitle.get(i);
				if (value == null)
					value = "";
				cell.setCellValue(value);
			}
		}
		
		// rownum is advanced before each row, so data starts under the header: with a title, the
		// header is row 1 and data fills rows 2, 3 and on. A null or empty inner list still yields
		// an empty row.
		for (int k = 0; k < listData.size(); k++)
		{
			// Each element of listData is a List holding one row's values in column order.
			List dataList = (List) listData.get(k);
			
			rownum++;
			HSSFRow row = sheet.createRow(rownum);
			
			// output the data

			if (dataList != null && dataList.size() > 0)// 判断集合不为空
			{
				for (int i = 0; i < dataList.size(); i++)
				{
					String object = StringUtils.toObjectString(dataList.get(i));
					addCellAndSetValue(wb, row, object, i);// 把对象 object 写
															// 入 HSSFCell 中 输出
					
				}
			}
		}
		OutputStream output = null;
		try
		{
			output = response.getOutputStream();
			response.setContentType("application/vnd.ms-excel;charset=UTF-8");
			// Same encoding as ExportExcelUtils.outputExcel: GB2312 bytes pass through as
			// ISO-8859-1 characters, and .xls is appended.
			response.setHeader("Content-Disposition", "attachment;filename=" + new String(FileName.getBytes("gb2312"), "ISO-8859-1") + ".xls");
			wb.write(output);
			output.flush();
		}
		catch (IOException ie)
		{
			// Write failures are only logged, after the workbook is fully built.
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
	
	private static final void addCellAndSetValue(HSSFWorkbook wb, HSSFRow row,
			String value, int i)
	{
		HSSFCell cell = row.createCell(i);
		if (value == null)
			value = "";

		cell.setCellValue(value);
	}
	
	/**
	 * Returns null when the row or cell is absent. defaultValue only replaces null or empty text.
	 * A numeric cell falls back to its plain decimal, so 12 gives "12.0" and 13800138000 stays whole.
	 */
	public static final String getCellStringValue(HSSFRow row, int i,
			String defaultValue) throws Exception
	{
		String value = null;
		if (row != null && row.getCell(i) != null)
		{
			try
			{
				// Reading a numeric cell as a string throws, which routes it to the numeric
				// branch.
				value = row.getCell(i).getStringCellValue();
			}
			catch (Exception e)
			{
				try
				{
					value = BigDecimal.valueOf(row.getCell(i)
							.getNumericCellValue()).toPlainString();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
					// Only the message is rethrown, so the original stack trace and cause are
					// dropped.
					throw new Exception(e1.getMessage());
				}
			}
			// This check applies to text and numeric results alike.
			if (value == null || value.length() < 1)
			{
				value = defaultValue;
			}
			return value;
		}
		return null;
	}
	
	public static final Object getCellValue(HSSFRow row, int i, Object defaultValue) throws Exception
	{
		Object value = null;
		if (row != null && row.getCell(i) != null)
		{
			try
			{
				HSSFCell cell = row.getCell(i);
				// The checks run in this order: string, boolean, then date before numeric, because
				// date cells are numeric cells with a date format.
				if (HSSFCell.CELL_TYPE_STRING == cell.getCellType())
				{
					return cell.getStringCellValue();
				}
				if (HSSFCell.CELL_TYPE_BOOLEAN == cell.getCellType())
				{
					return new Boolean(cell.getBooleanCellValue());
				}
				if (HSSFDateUtil.isCellDateFormatted(cell))
				{
					return cell.getDateCellValue();
				}
				if (HSSFCell.CELL_TYPE_NUMERIC == cell.getCellType())
				{
					return new Double(cell.getNumericCellValue());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}
			// value ==null 的情况
			if (value == null)
			{
				// Reached when none of the checks match, for example a blank cell without a date
				// format; an absent row or cell skips this and returns null.
				value = defaultValue;
			}
		}
		return value;
	}
}
