/*
 * Builds HTML preview pages for fill-in record forms by joining string fragments. Each labelled
 * field becomes a borderless text input whose value is HTML-encoded, placed one, two or three to a
 * table row. setToHtml and setToHtmlQianzi choose a layout by flag, assign the label arrays, slice
 * the caller's value arrays into groups and pass each group to a row builder. They then wrap the
 * rows in the page, heading, table and form. The label arrays and the widths width1 and width2 are
 * shared static state; text1 and text2 read their width and then restore its default, so a width
 * set beforehand applies only to the next call of that builder.
 */
package com.welrinor.police;

import android.text.TextUtils;
import android.util.Log;

public class PreViewHtm {
	/**
	 * Opens the page and an h1 element; each layout's heading string ends with its own </h1>.
	 */
	public static String setStart = "<html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=GB2312\"></head><body><h1 align=\"center\">";
	public static String setEnd = "</body></html>";
	public static String tablestart = "<table width=\"579\" height=\"494\" border=\"0\" align=\"center\" ><form action=\"\" method=\"post\">";
	public static String trstart = "<tr><td height=\"25\" colspan=\"2\">";
	/**
	 * Begins with a quote and angle bracket, which close the value attribute and input tag that
	 * inputMiddle leaves open, and then ends the cell and row.
	 */
	public static String trend = "\"></td></tr>";
	/**
	 * One input is inputStart + width + inputMiddle + value + inputEnd, and the width number lands
	 * directly before px.
	 */
	public static String inputStart = "<input type =\"text\"   style=\"border:0;border-bottom:1px solid black;font-size:16px;width:";
	public static String inputMiddle = "px;\"value=\"";
	public static String inputEnd = "\" ></input>";
	public static String tableend = "</form></table>";

	/**
	 * Label arrays shared by the builders; setToHtml and setToHtmlQianzi reassign them per layout,
	 * so their contents reflect the last call.
	 */
	static String[] txtnames3 = { "姓名", "曾用名", "性别", "出生年月", "文化程度", "政治面貌",
			"国籍", "民族", "户籍地", "现住址", "单位/职业", "联系电话" };

	static String[] txtnames2 = { "到案方式", "问话地址", "询问人工作单位", "记录人工作单位" };

	static String[] txtnames1 = { "案（事）件名称", "性质", "开始时间", "结束时间" };


	public static String titeConStart = "<div>";
	public static String titeConEnd = "</div>";
	public static String qianZiOne = "<p>记录人签字：<img src=\"\"  height=\"80\" width=\"50%\" alt=\"记录人签字\" /></p>";
	public static String qianZiTwo = "<p>谈话人签字：<img src=\"\"  height=\"80\" width=\"50%\" alt=\"记录人签字\" /></p>";

	/**
	 * Pixel widths for text1 (two fields per row) and text2 (one per row); after use, each builder
	 * sets its width back to 200 or 400.
	 */
	static int width1 = 200;
	static int width2 = 400;

	/**
	 * Returns only table rows, a centred heading row followed by one text2 row per HTMLID.ID4_4Str
	 * label, with no page or table wrapper.
	 */
	public static String setToHtml2(String[] values1) {
		String ss = "<tr><td><div align=\"center\" style=\" font-size:28px\">现场勘验检查情况分析报告</div><br></td></tr>";
		return ss + text2(HTMLID.ID4_4Str, values1);

	}

	/**
	 * Uses the same flag 0 layout as setToHtml, but the last row holds two name inputs filled from
	 * one and two instead of signature images; any other flag yields the wrapper with an empty
	 * heading.
	 */
	public static String setToHtmlQianzi(int flag, String[] values1,
			String[] values2, String[] values3, String title, String content,
			String one, String two) {
		String h1 = "";
		String str = "";
		String trend1 = "</td></tr>";
		String[] values4 = { one, two };
		if (flag == 0) {
			h1 = "询问笔录</h1>";
			txtnames1 = new String[] { "案（事）件名称", "性质", "开始时间", "结束时间" };
			txtnames2 = new String[] { "到案方式", "问话地址", "询问人工作单位", "记录人工作单位" };
			txtnames3 = new String[] { "姓名", "曾用名", "性别", "出生年月", "文化程度", "政治面貌", "国籍", "民族", "户籍地", "现住址", "单位/职业", "联系电话" };
			str = text1(txtnames1, values1) + text2(txtnames2, values2)
					+ text3(txtnames3, values3) + text4(title, content);
			str += trstart
					+ text1(new String[] { "记录人", "谈话人" }, values4) + trend1;
		}
		str = setStart + h1 + tablestart + str + tableend + setEnd;
		Log.i("Moyu", str);
		return str;
	}

	/**
	 * Picks one of six layouts by flag 0 to 5. A builder that receives a null array directly fills
	 * it with empty strings. Slicing a null or too-short array throws
	 * ArrayIndexOutOfBoundsException or NullPointerException; for example, flag 4 reads 14 entries
	 * of values1, 8 of values2 and 6 of values3.
	 */
	public static String setToHtml(int flag, String[] values1,
			String[] values2, String[] values3, String title, String content) {
		String h1 = "";
		String str = "";
		String trend1 = "</td></tr>";
		if (flag == 0) {
			h1 = "询问笔录</h1>";
			txtnames1 = new String[] { "案（事）件名称", "性质", "开始时间", "结束时间" };
			txtnames2 = new String[] { "到案方式", "问话地址", "询问人工作单位", "记录人工作单位" };
			txtnames3 = new String[] { "姓名", "曾用名", "性别", "出生年月", "文化程度", "政治面貌", "国籍", "民族", "户籍地", "现住址", "单位/职业", "联系电话" };
			str = text1(txtnames1, values1) + text2(txtnames2, values2)
					+ text3(txtnames3, values3) + text4(title, content);
			// Adds two signature image tags with empty src and width.
			str += trstart + setImg("", "", "", "") + trend1;

		} else if (flag == 1) {
			h1 = "刑事通用笔录</h1>";
			// values3 is split: entries 0-2 go to the three-per-row fields and entries 3-5 to
			// one-per-row fields, so it needs at least six entries.
			String[] valuesss3 = new String[3];
			Log.i("Moyu", values3.toString());

			for (int i = 0; i < valuesss3.length; i++) {
				valuesss3[i] = values3[i];
			}
			String[] valuess3 = new String[3];
			for (int i = 0; i < valuess3.length; i++) {
				valuess3[i] = values3[3 + i];
			}
			txtnames1 = new String[] { "案件名称", "性质", "开始时间", "结束时间", "侦查人姓名",
					"记录人姓名" };
			txtnames2 = new String[] { "侦查人员单位", "记录人员单位" };
			txtnames3 = new String[] { "当事人", "对象", "见证人" };
			String[] names4 = new String[] { "其他在场人员", "事由和目的", "地点" };

			str = text1(txtnames1, values1) + text2(txtnames2, values2)
					+ text3(txtnames3, valuesss3) + text2(names4, valuess3)
					+ text4(title, content);
		} else if (flag == 2) {
			h1 = "行政通用笔录</h1>";
			// Narrows the two-per-row inputs to 180px for the next text1 call only, after which
			// text1 restores 200.
			width1 = 180;

			txtnames1 = new String[] { "案件名称", "笔录格式", "开始时间", "结束时间" };
			txtnames2 = new String[] { "地点", "办案人员姓名", "办案人员单位",
					"当事人/辨认人", "检查或者辨认对象", "见证人", "事由和目的" };
			str = text1(txtnames1, values1) + text2(txtnames2, values2)
					+ text4(title, content);
		} else if (flag == 3) {
			h1 = "行政处罚告知笔录</h1>";
			// 360px applies to this single text2 call; text2 then restores 400.
			width2 = 360;
			txtnames2 = new String[] { "公安机关名称", "执行告知单位", "告知人", "被告知人",
					"法定代表人" };

			str = text2(txtnames2, values1) + text4(title, content);

		} else if (flag == 4) {
			width1 = 160;
			h1 = "交通事故现场勘查笔录</h1>";
			Log.i("Moyu", "jffffffffffffffffffffff");
			txtnames1 = new String[] { "地点", "单位" };
			txtnames2 = new String[] { "天气", "勘查人姓名", "开始时间", "结束时间",
					"道路走向", "道路行政等级", "影响视线的障碍物", "道路交通标志", "道路隔离设施名称",
					"路面性质", "路表情况", "照明情况" };
			txtnames3 = new String[] { "急救、医疗部门", "消防部门", "死亡人数", "受伤人数" };
			// values1 supplies two one-per-row fields (0-1) and then twelve two-per-row fields
			// (2-13); values2 is cut into 0-3, 4-5 and 6-7.
			String[] ss0 = new String[2];
			for (int i = 0; i < ss0.length; i++) {
				ss0[i] = values1[i];
			}
			String[] ss01 = new String[12];
			for (int i = 0; i < ss01.length; i++) {
				ss01[i] = values1[i + 2];
			}
			String[] ss1 = new String[4];
			for (int i = 0; i < ss1.length; i++) {
				ss1[i] = values2[i];
			}
			String[] ss2 = new String[2];
			for (int i = 0; i < ss2.length; i++) {
				ss2[i] = values2[i + 4];
			}
			String[] ss3 = new String[2];
			for (int i = 0; i < ss3.length; i++) {
				ss3[i] = values2[i + 6];
			}

			str = text2(txtnames1, ss0);
			str += text1(txtnames2, ss01);
			str += text5(values3[0]);

			// Set again because the text1 call above reset width1 to 200.
			width1 = 160;
			str += text1(txtnames3, ss1);
			str += text5(values3[1]);
			str += text5(values3[2]);
			str += text2(HTMLID.ID_6Str, ss2);
			str += text5(values3[3]);
			str += text5(values3[4], "痕迹物证分别为：");

			width1 = 160;
			str += text1(HTMLID.ID_7Str, ss3);

			str += text5(values3[5]);

			// The recorder field takes its value from content, not from the value arrays.
			str += trstart + (text2(new String[] { "记录人" },
					new String[] { content })) + trend1;
			Log.i("Moyu", "jffffffffffffffff333333333333333ffffff");

		} else if (flag == 5) {
			width1 = 160;
			h1 = "刑事现场勘验笔录</h1>";
			Log.i("Moyu", "jffffffffffffffffffffff");
			txtnames1 = new String[] { "现场勘验单位", "指派/报告单位", "时间", "勘验事由",
					"现场勘验开始时间", "现场勘验结束时间", "现场地点", "现场保护情况" };

			txtnames2 = new String[] { "天气", "温度", "湿度", "风向" };
			txtnames3 = new String[] { "急救、医疗部门", "消防部门", "死亡人数",
					"受伤人数" };
			String[] s2 = new String[] { "现场勘验制图数", "照相数", "录像分钟", "录音分钟",
					"笔录人", "制图人", "照相人", "录像人", "录音人" };

			// values1 is cut into 0-7, 8-11, 12-13, 14-15 and 16, so it needs 17 entries.
			String[] ss0 = new String[8];
			for (int i = 0; i < ss0.length; i++) {
				ss0[i] = values1[i];
			}
			String[] ss01 = new String[4];
			for (int i = 0; i < ss01.length; i++) {
				ss01[i] = values1[i + 8];
			}

			String[] ss1 = new String[2];
			for (int i = 0; i < ss1.length; i++) {
				ss1[i] = values1[i + 12];
			}

			String[] ss2 = new String[2];
			for (int i = 0; i < ss2.length; i++) {
				ss2[i] = values1[i + 14];
			}

			String[] ss3 = new String[1];
			for (int i = 0; i < ss3.length; i++) {
				ss3[i] = values1[i + 16];
			}
			Log.i("Moyu", "jffffffffffffffffffffff1122222222222222221");
			Log.i("Moyu", values2.length + "qqqqqqqqqqqqqqqqqqqqqqq");
			String[] ss20 = new String[4];
			for (int i = 0; i < ss20.length; i++) {
				ss20[i] = values2[i];
			}

			str = text2(txtnames1, ss0);
			Log.i("Moyu", "jffffffffffffffffffffff111");
			str += text1(txtnames2, ss01);
			str += text2(new String[] { "勘验前现场的条件", "现场勘验利用的光线" }, ss1);
			str += text1(new String[] { "现场勘验指挥人", "职务" }, ss2);
			str += text2(new String[] { "单位" }, ss3);
			str += text5(values3[0], "现场勘验情况：");
			// values2 is read against the nine labels in s2, so it needs at least nine entries.
			str += text1(s2, values2);
			str += text5(values3[1], "现场勘验检查人员：");
			str += text5(values3[2], "现场勘验见证人：");
			// title is appended as given, without encode.
			str += title;
			Log.i("Moyu", "jffffffffffffffff333333333333333ffffff");

		}
		// An unmatched flag leaves both h1 and str empty, giving a page with an empty table.
		str = setStart + h1 + tablestart + str + tableend + setEnd;
		Log.i("Moyu", str);
		return str;
	}

	/**
	 * Lays out fields two per row. An even index writes a field ended by inputEnd, and an odd
	 * index ends the row with trend and, unless it is last, opens the next row with trstart. With
	 * four names, the rows hold fields 0-1 and 2-3. A null values array becomes empty strings; a
	 * shorter one throws.
	 */
	public static String text1(String[] names, String[] values) {
		if (values == null) {
			values = new String[names.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = "";
			}
		}
		String str = "";
		for (int i = 0; i < names.length; i++) {
			if (i % 2 != 0) {
				if (i == names.length - 1) {
					str += names[i] + inputStart + width1 + inputMiddle
							+ encode(values[i]) + trend;
				} else {
					str += names[i] + inputStart + width1 + inputMiddle
							+ encode(values[i]) + trend + trstart;
				}
			} else {
				str += names[i] + inputStart + width1 + inputMiddle
						+ encode(values[i]) + inputEnd;
			}
		}
		// Restoring the default keeps a width set for one call from carrying into the next.
		width1 = 200;
		return trstart + str;
	}

	/**
	 * One labelled field per row at width2, with a null values array treated as empty strings.
	 */
	public static String text2(String[] names, String[] values) {
		if (values == null) {
			values = new String[names.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = "";
			}
		}
		String str = "";
		for (int i = 0; i < names.length; i++) {
			str += trstart + names[i] + inputStart + width2 + inputMiddle
					+ encode(values[i]) + trend;
		}
		width2 = 400;
		return str;
	}

	/**
	 * Same pattern as text1 with three fields per row at a fixed 120px; i starts at 1, so i % 3 ==
	 * 0 marks each third field. With three names, one row holds all three and is closed because i
	 * == names.length.
	 */
	public static String text3(String[] names, String[] values) {
		if (values == null) {
			values = new String[names.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = "";
			}
		}
		String str = "";
		for (int i = 1; i <= names.length; i++) {
			if (i % 3 == 0) {
				if (i == names.length) {
					str += names[i - 1] + inputStart + 120 + inputMiddle
							+ encode(values[i - 1]) + trend;
				} else {
					str += names[i - 1] + inputStart + 120 + inputMiddle
							+ encode(values[i - 1]) + trend + trstart;
				}
			} else {
				str += names[i - 1] + inputStart + 120 + inputMiddle
						+ encode(values[i - 1]) + inputEnd;
			}
		}
		return trstart + str;
	}

	/**
	 * Emits a header row, then a title input at 170px, then the content in a 540px block that
	 * breaks long words so the text wraps inside the table.
	 */
	public static String text4(String titil, String content) {
		String trend1 = "</td></tr>";
		return trstart + "谈话信息" + trend1 + trstart + "标题" + inputStart
				+ 170 + inputMiddle + encode(titil) + trend + trstart + "内容<br>"
				+ "<div style=\"width: 540px;"
				+ "display:block;word-break: break-all;word-wrap: break-word;"
				+ "\">" + encode(content) + "</div>" + trend1;
	}

	/**
	 * Free-text row in the same 540px wrapping block, with a br before the row closes.
	 */
	public static String text5(String content) {

		String trend1 = "<br></td></tr>";
		return trstart
				+ "<div style=\"width: 540px;"
				+ "display:block;word-break: break-all;word-wrap: break-word;"
				+ "\">" + encode(content) + "</div>" + trend1;
	}

	/**
	 * Same as the one-argument form, with the plain label strs placed before the block; strs is
	 * not encoded.
	 */
	public static String text5(String content, String strs) {
		String trend1 = "<br></td></tr>";
		return trstart
				+ strs
				+ "<div style=\"width: 540px;"
				+ "display:block;word-break: break-all;word-wrap: break-word;"
				+ "\">" + encode(content) + "</div>" + trend1;

	}

	/**
	 * String.valueOf turns null into the text "null", which is then shown. TextUtils.htmlEncode
	 * escapes characters such as <, >, & and quotes, which keeps a value inside the value
	 * attribute.
	 */
	private static String encode(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	/**
	 * setImg3 and setImg emit identical markup: two signature images 80px high, with paths and
	 * widths inserted unencoded.
	 */
	public static String setImg3(String onePath, String oneWidth,
			String twoPath, String twoWidth) {
		return "<p>记录人签字：<img src=\"" + onePath
				+ "\"  height=\"80\" width=\"" + oneWidth
				+ "\" alt=\"记录人签字\" /></p>" + "<p>谈话人签字：<img src=\""
				+ twoPath + "\"  height=\"80\" width=\"" + twoWidth
				+ "\" alt=\"记录人签字\" /></p>";

	}

	public static String setImg(String onePath, String oneWidth,
			String twoPath, String twoWidth) {
		return "<p>记录人签字：<img src=\"" + onePath
				+ "\"  height=\"80\" width=\"" + oneWidth
				+ "\" alt=\"记录人签字\" /></p>" + "<p>谈话人签字：<img src=\""
				+ twoPath + "\"  height=\"80\" width=\"" + twoWidth
				+ "\" alt=\"记录人签字\" /></p>";

	}

	/**
	 * Emits only the first signature image of the pair.
	 */
	public static String setImg2(String onePath, String oneWidth,
			String twoPath, String twoWidth) {
		return "<p>记录人签字：<img src=\"" + onePath
				+ "\"  height=\"80\" width=\"" + oneWidth + "\" alt=\"记录人签字\" /></p>";
	}

	/**
	 * Builds one paragraph of up to three label and input pairs. A label is used only when every
	 * earlier label is non-null, so one == null gives an empty paragraph and two == null drops the
	 * second and third pairs. Null values become empty strings before encoding.
	 */
	public static String setInput(String one, String oneV, String two,
			String twoV, String three, String threeV, int widthA, int widthB,
			int widthC) {
		if (oneV == null)
			oneV = "";
		if (twoV == null)
			twoV = "";
		if (threeV == null)
			threeV = "";
		oneV = encode(oneV);
		twoV = encode(twoV);
		threeV = encode(threeV);
		String set_p = "<p></p>";
		if (one != null) {
			if (two != null) {
				if (three != null) {
					set_p = "<p>" + one + inputStart + widthA + inputMiddle
							+ oneV + inputEnd + two + inputStart + widthB
							+ inputMiddle + twoV + inputEnd + three
							+ inputStart + widthC + inputMiddle + threeV
							+ inputEnd + "</p>";
				} else {
					set_p = "<p>" + one + inputStart + widthA + inputMiddle
							+ oneV + inputEnd + two + inputStart + widthB
							+ inputMiddle + twoV + inputEnd + "</p>";
				}
			} else {
				set_p = "<p>" + one + inputStart + widthA + inputMiddle + oneV
						+ inputEnd + "</p>";
			}
		}

		return set_p;
	}

}
