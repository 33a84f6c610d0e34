/*
 * Builds HTML fragments for a printable record page: two page openings with GB2312 charset and a
 * centred title, a shared closing tag, signature paragraphs, and underlined read-only text fields.
 * Each field is assembled as inputStart + pixel width + inputMiddle + value + inputEnd, and
 * setInput chains up to three labelled fields into one paragraph.
 */
package com.welrinor.police;

public class PreViewHtm3 {
	public static String	setStart	= "<html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=GB2312\"></head><body><h1 align=\"center\">道路交通事故现场勘查笔录</h1>";

	public static String	setStart4	= "<html><head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=GB2312\"></head><body><h1 align=\"center\">现场勘验笔录</h1>";

	public static String	setEnd		= "</body></html>";

	/**
	 * Blurring on focus keeps the field from being edited, so the page stays a read-only display.
	 */
	public static String	inputStart	= "<input onfocus=this.blur() type=text style=\"width:";

	public static String	inputMiddle	= "px;border-left:0px;border-right:0px;border-top:0px;border-bottom:1px solid #000000 \" value=\"";

	public static String	inputEnd	= "\" ></input>";

	public static String	titeConStart= "<div>";

	public static String	titeConEnd	= "</div>";

	public static String	qianZiOne	= "<p>记录人签字：<img src=\"\"  height=\"80\" width=\"50%\" alt=\"记录人签字\" /></p>";

	public static String	qianZiTwo	= "<p>谈话人签字：<img src=\"\"  height=\"80\" width=\"50%\" alt=\"记录人签字\" /></p>";

	/**
	 * The path and width are inserted into the img tag exactly as given.
	 */
	public static String setImg(String onePath,String oneWidth)
	{
		return "<p>记录人签字：<img src=\""+onePath+"\"  height=\"80\" width=\""+oneWidth+"\" alt=\"记录人签字\" /></p>";
	}
	/**
	 * Labels nest: two is used only when one is non-null, and three only when two is too. A null
	 * one yields "<p></p>". Null values become empty, so setInput("A", null, null, null, null,
	 * null, 100, 0, 0) gives a paragraph with "A" and one 100px field whose value is empty.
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
		String set_p = "<p></p>";
		if (one != null) {
			if (two != null) {
				if (three != null) {
					set_p = "<p>" + one + inputStart + widthA + inputMiddle
							+ oneV + inputEnd + two + inputStart + widthB
							+ inputMiddle + twoV + inputEnd + three + inputStart
							+ widthC + inputMiddle + threeV + inputEnd + "</p>";
				}
				else {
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
