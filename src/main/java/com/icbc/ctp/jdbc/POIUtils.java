/*
 * Copies Excel templates between POI workbooks cell by cell, carrying styles, fonts, comments, row
 * heights, column widths and merged regions, and reads sheet rows back as strings. Each row copier
 * passes every cell present in the source row to copyCell. copyCell builds a fresh target style
 * through copyCellStyle and copyFont, and its variable form sets the value through
 * setCellValueByDataFormat. The index-based row copiers read the source's first sheet and write to
 * the target's last sheet, while DeleteAndCopyRow writes to the target's first sheet. Merged
 * regions are collected with getMergerRegion and shifted with mergerRow as rows are laid out.
 */
package com.icbc.ctp.jdbc;

import com.icbc.ctp.channel.flow.exceptions.HandlerException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * POI处理Excel数据的工具类，提供了单元格/行/列/sheet样式的复制
 */
public class POIUtils {

	/**
	 * 复制单元格样式
	 * 
	 * @param fromWb
	 * @param toWb
	 * @param fromStyle
	 * @param toStyle
	 */
	public static void copyCellStyle(Workbook fromWb, Workbook toWb,
			CellStyle fromStyle, CellStyle toStyle) {
		// 对齐
		toStyle.setAlignment(fromStyle.getAlignment());
		toStyle.setVerticalAlignment(fromStyle.getVerticalAlignment());
		// 边框和边框颜色
		toStyle.setBorderBottom(fromStyle.getBorderBottom());
		toStyle.setBorderLeft(fromStyle.getBorderLeft());
		toStyle.setBorderRight(fromStyle.getBorderRight());
		toStyle.setBorderTop(fromStyle.getBorderTop());
		toStyle.setTopBorderColor(fromStyle.getTopBorderColor());
		toStyle.setBottomBorderColor(fromStyle.getBottomBorderColor());
		toStyle.setRightBorderColor(fromStyle.getRightBorderColor());
		toStyle.setLeftBorderColor(fromStyle.getLeftBorderColor());

		// 背景和前景
		toStyle.setFillBackgroundColor(fromStyle.getFillBackgroundColor());
		toStyle.setFillForegroundColor(fromStyle.getFillForegroundColor());

		// Data format indexes differ between workbooks, so the format travels as its pattern
		// string. The string is resolved in the source, then looked up or added in the target to
		// get the target's own index.
		DataFormat fromFormat = fromWb.createDataFormat();
		DataFormat format = toWb.createDataFormat();

		toStyle.setDataFormat(format.getFormat(fromFormat.getFormat(fromStyle
				.getDataFormat())));
		toStyle.setFillPattern(fromStyle.getFillPattern());
		// 隐藏
		toStyle.setHidden(fromStyle.getHidden());
		// 缩进
		toStyle.setIndention(fromStyle.getIndention());
		// 锁定
		toStyle.setLocked(fromStyle.getLocked());
		// 旋转角度
		toStyle.setRotation(fromStyle.getRotation());
		// 自动换行
		toStyle.setWrapText(fromStyle.getWrapText());

		// 复制字体
		org.apache.poi.ss.usermodel.Font orifont = fromWb
				.getFontAt(fromStyle.getFontIndex());
		// A font index only has meaning in its own workbook, so a new target font is created and
		// filled from the source font. Each call adds one more font to the target.
		org.apache.poi.ss.usermodel.Font font = toWb.createFont();
		copyFont(orifont, font);

		toStyle.setFont(font);
	}

	/**
	 * 复制行
	 * 
	 * @param fromWb
	 * @param fromRow
	 * @param toWb
	 * @param toRow
	 */
	public static void copyRow(Workbook fromWb, Row fromRow, Workbook toWb,
			Row toRow, boolean copyValueFlag) {

		// Only cells that exist in the source row are visited, each going to the same column of
		// toRow; unlike the index-based overloads, row height is not copied.
		Iterator ccit = fromRow.cellIterator();
		Cell tmpCell, newCell;

		while (ccit.hasNext()) {
			tmpCell = (Cell) ccit.next();
			newCell = toRow.createCell(tmpCell.getColumnIndex());
			copyCell(fromWb, tmpCell, toWb, newCell, copyValueFlag);
		}
	}

	/**
	 * 获取行高和自定义格式的cell
	 * 
	 * @param fromWb
	 * @param fromIndex
	 * @param toWb
	 * @param toIndex
	 * @param copyValueFlag
	 */
	public static void copyRow(Workbook fromWb, int fromIndex, Workbook toWb,
			int toIndex, boolean copyValueFlag) {

		// Reads the source's first sheet and adds to the target's last sheet, so the sheet to fill
		// must exist before this call.
		Row fromRow = fromWb.getSheetAt(0).getRow(fromIndex);
		Row toRow = toWb.getSheetAt(toWb.getNumberOfSheets() - 1).createRow(
				toIndex);

		// 设置行高
		toRow.setHeight(fromRow.getHeight());
		toRow.setHeightInPoints(fromRow.getHeightInPoints());

		Iterator<Cell> ccit = fromRow.cellIterator();
		Cell tmpCell, newCell;

		while (ccit.hasNext()) {
			tmpCell = (Cell) ccit.next();
			newCell = toRow.createCell(tmpCell.getColumnIndex());
			POIUtils.copyCell(fromWb, tmpCell, toWb, newCell, copyValueFlag);

		}

	}

	/**
	 * 获取行高和自定义格式的cell
	 * 
	 * @param fromWb
	 * @param fromIndex
	 * @param toWb
	 * @param toIndex
	 * @param rowvalues
	 * @param isVariable
	 */
	public static void copyRow(Workbook fromWb, int fromIndex, Workbook toWb,
			int toIndex, List<String> rowvalues, List<Boolean> isVariable) {

		Row fromRow = fromWb.getSheetAt(0).getRow(fromIndex);
		Row toRow = toWb.getSheetAt(toWb.getNumberOfSheets() - 1).createRow(
				toIndex);

		// 设置行高
		toRow.setHeight(fromRow.getHeight());
		toRow.setHeightInPoints(fromRow.getHeightInPoints());

		Iterator<Cell> ccit = fromRow.cellIterator();
		Cell tmpCell, newCell;
		// index counts the cells present, not column numbers. For a template row with cells only
		// in columns A and C, entries 0 and 1 of rowvalues and isVariable belong to A and C. Both
		// lists need an entry for every such cell.
		int index = 0;

		while (ccit.hasNext()) {
			tmpCell = (Cell) ccit.next();
			newCell = toRow.createCell(tmpCell.getColumnIndex());
			// Variable cells take the supplied text, typed by their format; the others copy the
			// template's own value.
			if (isVariable.get(index))
				POIUtils.copyCell(fromWb, tmpCell, toWb, newCell,
						rowvalues.get(index));
			else
				POIUtils.copyCell(fromWb, tmpCell, toWb, newCell, true);
			index++;
		}

	}

	/**
	 * 将源工作簿第一个sheet中的行复制到目标工作簿第一个sheet中
	 * 
	 * @param ofromWb
	 * @param slcount
	 * @param otoWb
	 * @param ortoIndex
	 * @param copyValueFlag
	 */
	public static void DeleteAndCopyRow(Workbook ofromWb, int slcount,
			Workbook otoWb, int ortoIndex, boolean copyValueFlag) {
		// Copies row slcount of the source's first sheet into a new row ortoIndex of the target's
		// first sheet, with styles and, if asked, values.
		Row fromRow1 = ofromWb.getSheetAt(0).getRow(slcount);

		Row toRow1 = otoWb.getSheetAt(0).createRow(ortoIndex);

		ofromWb.getSheetAt(0).getRow(ortoIndex);

		// 拷贝行
		Iterator<Cell> ccit1 = fromRow1.cellIterator();
		Cell tmpCell1, newCell1;
		while (ccit1.hasNext()) {
			tmpCell1 = (Cell) ccit1.next();
			newCell1 = toRow1.createCell(tmpCell1.getColumnIndex());
			POIUtils.copyCell(ofromWb, tmpCell1, otoWb, newCell1, copyValueFlag);
		}

	}

	/**
	 * 合并单元格
	 * 
	 * @param fromSheet
	 * @param toSheet
	 */
	public static void mergerRegion(Sheet fromSheet, Sheet toSheet) {
		int sheetMergerCount = fromSheet.getNumMergedRegions();

		org.apache.poi.ss.util.CellRangeAddress mergedRegionAt;

		for (int i = 0; i < sheetMergerCount; i++) {
			mergedRegionAt = fromSheet.getMergedRegion(i);

			// Regions keep the same rows and columns as in fromSheet, which matches only a copy
			// made without row shifts.
			toSheet.addMergedRegion(mergedRegionAt);
		}
	}

	public static List<CellRangeAddress> getMergerRegion(Sheet fromSheet) {
		int sheetMergerCount = fromSheet.getNumMergedRegions();
		CellRangeAddress mergedRegionAt;
		// Returns a new list, so mergerRow can remove regions from it as they are placed.
		List<CellRangeAddress> mergers = new ArrayList<CellRangeAddress>();

		for (int i = 0; i < sheetMergerCount; i++) {
			mergedRegionAt = fromSheet.getMergedRegion(i);
			mergers.add(mergedRegionAt);
		}

		return mergers;
	}

	/**
	 * Finds the region whose top-left cell is at row x, column y, and removes it from the list, so
	 * a later call for the same cell finds nothing. Regions are found only through their top-left
	 * cell.
	 */
	private static CellRangeAddress getCellRangeAddress(
			List<CellRangeAddress> mergers, int x, int y) {
		for (int i = 0; i < mergers.size(); i++) {
			CellRangeAddress addr = mergers.get(i);
			if (addr.getFirstRow() == x && addr.getFirstColumn() == y) {
				mergers.remove(i);
				return addr;
			}
		}
		return null;
	}

	/**
	 * 合并单元格
	 * 
	 * @param colNum
	 * @param index
	 * @param oriIndex
	 * @param mergers
	 * @param toSheet
	 */
	public static void mergerRow(int colNum, int index, int oriIndex,
			List<CellRangeAddress> mergers, Sheet toSheet) {

		// For each of the first colNum columns of template row oriIndex, a region starting there
		// is moved to start at row index, keeping its height and columns. Example: a region over
		// rows 3-4, with oriIndex 3 and index 10, is added over rows 10-11.
		for (int j = 0; j < colNum; j++) {
			CellRangeAddress merger = getCellRangeAddress(mergers, oriIndex, j);

			if (merger != null) {
				int rows = merger.getLastRow() - merger.getFirstRow();
				// The CellRangeAddress from the list is changed in place before it is added to
				// toSheet.
				merger.setFirstRow(index);
				merger.setLastRow(index + rows);
				toSheet.addMergedRegion(merger);
			}
		}
	}

	/**
	 * Copy cell
	 *@param fromWb
	 *@param srcCell
	 *@param toWb
	 *@param distCell
	 *@param copyValueFlag
	 */
	public static void copyCell(Workbook fromWb, Cell srcCell, Workbook toWb,
			Cell distCell, boolean copyValueFlag) {
		// Each copied cell gets a new target style, even when source cells share one style.
		CellStyle newstyle = toWb.createCellStyle();
		copyCellStyle(fromWb, toWb, srcCell.getCellStyle(), newstyle);
		distCell.setCellStyle(newstyle);
		if (srcCell.getCellComment() != null) {
			// The source cell's comment object is handed to the target cell as it is.
			distCell.setCellComment(srcCell.getCellComment());
		}
		int srcCellType = srcCell.getCellType();
		// With copyValueFlag false, only style and comment are copied and the target cell stays
		// blank.
		if (copyValueFlag) {

			if (srcCellType == Cell.CELL_TYPE_NUMERIC) {
				// Date-formatted numbers are copied as a Date, so the target stores a date value.
				if (DateUtil.isCellDateFormatted(srcCell)) {
					distCell.setCellValue(srcCell.getDateCellValue());
				} else {
					distCell.setCellValue(srcCell.getNumericCellValue());
				}
			} else if (srcCellType == Cell.CELL_TYPE_STRING) {
				// A rich text fits only a workbook of its own kind: the text of an xls template
				// goes into an xlsx workbook as plain text.
				if (fromWb instanceof HSSFWorkbook == toWb instanceof HSSFWorkbook) {
					distCell.setCellValue(srcCell.getRichStringCellValue());
				} else {
					distCell.setCellValue(srcCell.getStringCellValue());
				}
			} else if (srcCellType == Cell.CELL_TYPE_BLANK) {
				// 空白单元格无需复制值
			} else if (srcCellType == Cell.CELL_TYPE_BOOLEAN) {
				distCell.setCellValue(srcCell.getBooleanCellValue());
			} else if (srcCellType == Cell.CELL_TYPE_ERROR) {
				distCell.setCellErrorValue(srcCell.getErrorCellValue());
			} else if (srcCellType == Cell.CELL_TYPE_FORMULA) {
				// Only the formula text is copied, not its cached result.
				distCell.setCellFormula(srcCell.getCellFormula());
			}
		}
	}

	/**
	 * 带变量的copy cell，配置的中的变量采用配置的数值
	 *@param fromWb
	 *@param srcCell
	 *@param toWb
	 *@param distCell
	 *@param value
	 */
	public static void copyCell(Workbook fromWb, Cell srcCell, Workbook toWb,
			Cell distCell, String value) {

		CellStyle newstyle = toWb.createCellStyle();
		copyCellStyle(fromWb, toWb, srcCell.getCellStyle(), newstyle);
		distCell.setCellStyle(newstyle);
		if (srcCell.getCellComment() != null) {
			distCell.setCellComment(srcCell.getCellComment());
		}
		// Runs after the style copy because the value's type is chosen from the data format just
		// set on distCell's style.
		setCellValueByDataFormat(toWb, distCell, value);

	}

	/**
	 * 复制sheet的列宽
	 * 
	 * @param orisheet
	 * @param tosheet
	 * @param columncount
	 */
	public static void copySheet(Sheet orisheet, Sheet tosheet, int columncount) {
		// 复制宽度
		for (int i = 0; i < columncount; i++) {
			// Copies columns 0 to columncount - 1 only; later target columns are left as they are.
			tosheet.setColumnWidth(i, orisheet.getColumnWidth(i));
		}
	}

	/**
	 * 根据单元格数据格式设置单元格数据
	 * 
	 * @param wb
	 * @param distCell
	 * @param value
	 */
	public static void setCellValueByDataFormat(Workbook wb, Cell distCell,
			String value) {
		DataFormat format = wb.createDataFormat();
		// A format pattern containing 0, such as 0.00 or #,##0, marks a numeric cell. The text is
		// parsed as a double, and text that does not parse, such as N/A, is stored as a string.
		// Under General, which has no 0, 12.5 stays the string 12.5.
		if (format.getFormat(distCell.getCellStyle().getDataFormat())
				.contains("0")) {
			try {
				double f = Double.parseDouble(value);
				distCell.setCellValue(f);
			} catch (Exception e) {
				distCell.setCellValue(value);
			}
		} else
			distCell.setCellValue(value);

	}

	/**
	 *获取Excel表格行的列表 
	 * @param sheet 表格Sheet
	 * @param rowNum 行 (从0开始)
	 * @param totalColNum 总的列数 
	 * @return 返回行列表
	 * @throws HandlerException 异常对象
	 */
	public static List<String> getRowList(Sheet sheet, int rowNum, int totalColNum) throws HandlerException {
		// removeEmptyRow is false, so nullCellNum never grows. The method always returns the full
		// list of totalColNum values, with blank cells as empty strings.
		boolean removeEmptyRow = false;
		List<String> rowList = new ArrayList<String>();
		int nullCellNum = 0;
		Row row = sheet.getRow(rowNum);
		Cell cell;
		int i = 0;
		while (i < totalColNum) {
			try
			{
				// 读取指定列的数值
				cell = row.getCell((short) i);
				String cellValue = getCellValue(cell);

				// 如果是去除空行：如果该行的所有列的值都为空
				if(removeEmptyRow && (cellValue == null || "".equals(cellValue.trim())) ) {
					nullCellNum++;
				}
				rowList.add(cellValue);
				i = i + 1;
			}
			catch (Exception e) 
			{
				throw new HandlerException("file4ctp-0032", "parsing Excel file cell(" + rowNum +" , " + i + ")exceptionally", e);
			}
		}
		if(removeEmptyRow && totalColNum == nullCellNum) {
			return null;
		} else {
			return rowList;
		}
	}

	/**
	 * copyfont
	 * 
	 * @param orifont
	 * @param newfont
	 */
	private static void copyFont(Font orifont, Font newfont) {
		// Every attribute is copied one by one onto a font owned by the target workbook.
		newfont.setBoldweight(orifont.getBoldweight());
		newfont.setColor(orifont.getColor());
		newfont.setFontHeight(orifont.getFontHeight());
		newfont.setFontHeightInPoints(orifont.getFontHeightInPoints());
		newfont.setFontName(orifont.getFontName());
		newfont.setItalic(orifont.getItalic());
		newfont.setStrikeout(orifont.getStrikeout());
		newfont.setTypeOffset(orifont.getTypeOffset());
		newfont.setUnderline(orifont.getUnderline());
	}

	/**
	 * 获取Cell cell的值
	 * 对于日期型的数据，需要自定义格式化日期的表达形式，否则，得到的值很可能会是浮点数
	 * @param cell 单元格对象
	 * @return 返回cell中的值
	 */
	private static String getCellValue(Cell cell) {
		String cellValue = null;
		double num = 0.0;

		// A missing cell, or a type not handled below such as blank or error, gives an empty
		// string, never null.
		if (cell != null) {
			// 依照cell中的类型，获取该cell的值
			switch (cell.getCellType()) {
			// 当cell中的值为NUMERIC类型的数时
			case Cell.CELL_TYPE_NUMERIC:
				// 如果是日期类型
				if (DateUtil.isCellDateFormatted(cell)) {
					// toLocaleString uses the JVM's default locale, so the date text can differ
					// between servers.
					cellValue = cell.getDateCellValue().toLocaleString();
				} 
				// 否则，格式化cell中的数据，最多保留小数点后九位
				else {
					num = cell.getNumericCellValue();
					// Shows at most nine decimals, with no grouping and no trailing zeros: 3.0
					// gives 3, and 0.1234567891 gives 0.123456789.
					DecimalFormat df = new DecimalFormat("#.#########");
					cellValue = df.format(num);
				}
				break;
			case Cell.CELL_TYPE_STRING:
				// 对字符串中的'进行转义（替换为''）
				cellValue = cell.getStringCellValue().replaceAll("'", "''");
				break;
			case Cell.CELL_TYPE_FORMULA:
				// Formulas are not evaluated. The result cached in the file decides both the type
				// and the value.
				switch (cell.getCachedFormulaResultType()) {
				case Cell.CELL_TYPE_NUMERIC:
					// 如果是日期类型
					if (DateUtil.isCellDateFormatted(cell)) {
						cellValue = cell.getDateCellValue().toLocaleString();
					} 
					// 否则，格式化cell中的数据，最多保留小数点后九位
					else {
						num = cell.getNumericCellValue();
						DecimalFormat df = new DecimalFormat("#.#########");
						cellValue = df.format(num);
					}
					break;
				case Cell.CELL_TYPE_STRING:
					cellValue = cell.getRichStringCellValue().toString();
					break;
				case Cell.CELL_TYPE_BOOLEAN:
					cellValue = String.valueOf(cell.getBooleanCellValue());
					break;
				default:
					cellValue = "";
				}
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				cellValue = String.valueOf(cell.getBooleanCellValue());
				break;

			default:
				cellValue = "";
			}
		} else {
			cellValue = "";
		}
		return cellValue;
	}

}
