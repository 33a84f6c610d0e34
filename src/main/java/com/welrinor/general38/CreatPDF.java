/*
 * Writes a PDF with one image per page from a list of local image paths. setPdfPath must be called
 * first because createPDF uses the path as both the folder to create and the prefix of the output
 * file. The method opens the document, adds each image scaled to A4 followed by a page break, and
 * then closes the document. It returns false when a file, document or IO error occurs.
 */
package com.welrinor.general38;

import android.util.Log;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreatPDF {

	/**
	 * Joined to the file name by plain concatenation, so it needs a trailing separator; for
	 * example "dir/" plus "a" gives "dir/a.pdf".
	 */
	private String mPdfPath;
	public void setPdfPath(String pdfPath){
		mPdfPath = pdfPath;
	}
	public boolean createPDF(String[] strs,String filename) {
			Document document = new Document();// 建立一个Document对象
			// 2.添加Document的一些信息--可选
			document.addTitle("审批文件");
			document.addSubject("主题");
			document.addKeywords("关键字");
			document.addAuthor("创建者---Kelan");
			document.setPageSize(PageSize.A4);

			try {
				// 3.给文档对象指定PdfWriter对象，将文档内容（写到文档中）
				// 创建一个文件夹
				File f = new File(mPdfPath);
				if (!f.exists()) {
					// mkdir creates only the last folder level, so the parent of mPdfPath must
					// already exist.
					f.mkdir();
				} 
				File fi = new File(mPdfPath + filename+".pdf");
				Image image;
				PdfWriter writer = PdfWriter.getInstance(document,
						new FileOutputStream(fi));
				// Keeps images in the given order instead of letting iText move a large image
				// after later content.
				writer.setStrictImageSequence(true);

				// 4.打开document
				document.open();

				// 5.添加内容
				BaseFont bfChinese = BaseFont.createFont("STSong-Light",
						"UniGB-UCS2-H", false);
				Font headFont = new Font(bfChinese, 18, Font.NORMAL);
				Font headFont1 = new Font(bfChinese, 22, Font.BOLD);
				Font FontChinese = new Font(bfChinese, 20, Font.NORMAL);
				PdfPCell cell = new PdfPCell(new Paragraph("1testPdf 中文字体",
						headFont));
				
				// Each path is loaded with Image.getInstance, and an unreadable path throws
				// IOException, which returns false.
				for ( int i = 0 ; i < strs.length ; i ++ ) {
					// 添加图片(路径是本地图片路径)
					image = Image.getInstance(strs[i]);
					// 图片在页面中居中显示
					image.setAlignment(Image.MIDDLE);
					// 图片缩放
					image.scaleAbsolute(595, 842);
					// 每张图片占一页
					document.add(image);
					document.newPage();
				}

			} catch (FileNotFoundException e) {
				// 当文件不存在时，抛出此异常
				e.printStackTrace();
				System.out.println("文件没有找到!");
				Log.i("Kelans", "文件没有找到!");
				return false;
			} catch (DocumentException de) {
				System.err.println("Document异常:" + de.getMessage());
				Log.i("Kelans", "Document异常:"+ de.getMessage());
				return false;
			} catch (IOException ioe) {
				System.err.println("IO流异常:" + ioe.getMessage());
				Log.i("Kelans", "IO流异常:"+ ioe.getMessage());
				return false;
			}

			// 6.关闭文档
			document.close();

			// Reached only after every image was added and the document was closed.
			return true;
		}
}
