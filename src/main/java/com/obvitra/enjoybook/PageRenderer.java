/*
 * Lays out and draws pages of a memory-mapped text file, tracking the page as byte offsets into
 * it. openFile must run before any paging call, because readNextLine and readPreviousLine read
 * through the mapping. buildPageLines walks forward from pageEndOffset and paginateBackward walks
 * back from pageStartOffset, both splitting paragraphs into rows that fit textWidth. The
 * navigation methods combine these two walks and keep the saved offsets as the bounds of the
 * settled page. draw paints the rows plus a footer with the time, the title and the read
 * percentage.
 */
package com.obvitra.enjoybook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvitra.enjoybook.storage.BookCatalog;
import com.obvitra.enjoybook.mingzhu.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class PageRenderer {
    private Context context;
    private String bookTitle;
    private File bookFile;
    private int width;
    private int height;
    private Paint textPaint;
    private Paint footerPaint;
    private MappedByteBuffer fileBuffer;
    public int fileLength;
    /**
     * pageStartOffset and pageEndOffset are working cursors moved by the paging loops.
     * savedStartOffset and savedEndOffset keep the bounds of the settled page, and isAtFirstPage
     * and isAtLastPage test only those.
     */
    public int pageStartOffset;
    public int pageEndOffset;
    public int savedStartOffset;
    public int savedEndOffset;
    /**
     * Decodes every read. Only UTF-16LE and UTF-16BE make the line scanners look for two-byte
     * newlines; any other value scans for a single newline byte (10).
     */
    private String charsetName;
    private Bitmap backgroundImage;
    /**
     * Set by restoreEnd. From then on refresh takes its backward path from the saved start.
     */
    private boolean reversed;
    private ArrayList pageLines;
    private int textSize;
    private int lineSpacing;
    private int textColor;
    private int backgroundColor;
    private int marginWidth;
    private int marginTop;
    private int linesPerPage;
	DecimalFormat percentFormat = new DecimalFormat("##.##");
    private float textWidth;
    private float textAreaHeight;
    private boolean atLastPage;
    private boolean atFirstPage;


    public PageRenderer(Context context, int width, int height,String bookTitle) {
        bookFile = null;
        fileBuffer = null;
        fileLength = 0;
        pageStartOffset = 0;
        pageEndOffset = 0;
        savedStartOffset = 0;
        savedEndOffset = 0;
        charsetName = "GBK";
        reversed = false;
        pageLines = new ArrayList();
        textSize = 24;
        lineSpacing = 30;
        textColor = Color.BLACK;
        backgroundColor = 0xffff9e85;
        marginWidth = 15;
        marginTop = 20;

        this.context = context;
        this.bookTitle = bookTitle;
        this.width = width;
        this.height = height;

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        // These dimension resources replace the defaults set above, so they decide the real text
        // size, spacing and margins.
        textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size);
		lineSpacing = context.getResources().getDimensionPixelSize(R.dimen.line_size);
		marginWidth = context.getResources().getDimensionPixelSize(R.dimen.margin_width);
		marginTop = context.getResources().getDimensionPixelSize(R.dimen.margin_top_height);
		int marginBottomHeight = context.getResources().getDimensionPixelSize(R.dimen.margin_bootom_height);
        
		textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        // Rows start at marginWidth, so taking one and a half margins off the width leaves a right
        // margin half as wide as the left.
        textWidth = (float)width - (float)marginWidth * 1.5F;
        
        textAreaHeight = height - marginTop - marginBottomHeight;
        // Only whole rows count: an 800 pixel height with margins of 20 and 40 and a spacing of 30
        // gives 740 / 30, which is 24 rows.
        linesPerPage = (int)((float)(height - marginTop - marginBottomHeight) / lineSpacing);
        
        footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setTextAlign(Paint.Align.LEFT);

        int footerSize = context.getResources().getDimensionPixelSize(R.dimen.foot_size);
        
        footerPaint.setTextSize(footerSize);
    }

    public void openFile(String filePath) throws IOException {
        bookFile = new File(filePath);
        long fileSize = bookFile.length();
        fileLength = (int)fileSize;
        // Every read below goes through this read-only mapping, which stays valid once the file is
        // closed.
        RandomAccessFile file = new RandomAccessFile(bookFile, "r");
        fileBuffer = file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, fileSize);
        file.close();
    }

    // reads the paragraph ending just before the given offset
    protected byte[] readPreviousLine(int offset) {
        int i;
        int lineOffset;
        if (charsetName.equals("UTF-16LE")) {
            for (i = offset - 2; i > 0; i--) {
                byte b1 = fileBuffer.get(i);
                byte b2 = fileBuffer.get(i + 1);
                if (b1 == 10 && b2 == 0 && i != offset - 2) {
                    i += 2;
                    break;
                }
            }
        } else if (charsetName.equals("UTF-16BE")) {
            for (i = offset - 2; i > 0; i--) {
                byte b1 = fileBuffer.get(i);
                byte b2 = fileBuffer.get(i + 1);
                if (b1 == 0 && b2 == 10 && i != offset - 2) {
                    i += 2;
                    break;
                }
            }

        } else {
            // A newline at offset minus one ends this paragraph and is skipped. The scan stops at
            // the newline before it and starts just after it, so for "ab\ncd\n" and offset 6 it
            // returns "cd\n". Byte 0 is never tested, so a paragraph that reaches the file start
            // begins at 0.
            for (i = offset - 1; i > 0; i--) {
                byte b = fileBuffer.get(i);
                if (b == 10 && i != offset - 1) {
                    i++;
                    break;
                }
            }

        }
        // i falls below zero only when offset leaves the loop nothing to scan, and clamping keeps
        // the copy inside the mapping.
        if (i < 0) {
            i = 0;
        }
        lineOffset = offset - i;
        byte paraBuffer[] = new byte[lineOffset];
        for (int j = 0; j < lineOffset; j++)
            paraBuffer[j] = fileBuffer.get(i + j);

        return paraBuffer;
    }

    // reads the paragraph starting at the given offset, including its line break
    protected byte[] readNextLine(int offset) {
        int i = offset;
		int lineOffset;
		if(charsetName.equals("UTF-16LE")){
		     do{
		     	 // Stopping one byte before the end keeps both two-byte reads in range, so an odd
		     	 // trailing byte is left out.
		     	 if(i >= fileLength-1){
					break;
				 }
				 byte b1 = fileBuffer.get(i++);
				 byte b2 = fileBuffer.get(i++);
				 if(b1==10&&b2==0){
				 	break;
				 }
		     } while(true);
		}else if(charsetName.equals("UTF-16BE")){
		     do{
		     	 if(i >= fileLength-1){
					break;
				 }
				 byte b1 = fileBuffer.get(i++);
				 byte b2 = fileBuffer.get(i++);
				 if(b1==0&&b2==10){
				 	break;
				 }
		     } while(true);
		}else{
			while(i<fileLength){
				byte b = fileBuffer.get(i++);
			    if(b==10){
				    break;
			    }
			}
		}
		// The result runs from offset through the newline, or to the file end when none follows.
		// For "ab\ncd", offset 0 gives 3 bytes, offset 3 gives 2, and an offset equal to
		// fileLength gives an empty array.
		lineOffset = i - offset;
		byte paraBuffer[] = new byte[lineOffset];
		for(i=0;i<lineOffset;i++){
			paraBuffer[i]=fileBuffer.get(i+offset);
		}
		return paraBuffer;
    }

    public ArrayList buildPageLines() {
        ArrayList rows;
        String lineBreak;
        String pageText;
		byte lineBuf[];
		pageText = "";
        rows = new ArrayList();
        // After each body run, pageEndOffset grows by the paragraph's full byte length, so the
        // page ends where the last consumed paragraph ended. The loop stops at linesPerPage rows
        // or at the end of the file.
        for (; rows.size() < linesPerPage && pageEndOffset < fileLength; pageEndOffset += lineBuf.length) {
	        lineBuf = readNextLine(pageEndOffset);
	        try{
	            pageText = new String(lineBuf,charsetName);
	        } catch (UnsupportedEncodingException e){
	            e.printStackTrace();
	        }
            lineBreak = "";
            if (pageText.indexOf("\r\n") != -1) {
	             pageText = pageText.replaceAll("\r\n", "");
	             lineBreak = "\r\n";
            } else if(pageText.indexOf("\n") != -1) {
	             pageText = pageText.replaceAll("\n", "");
	             lineBreak = "\n";
	        }
	        // A blank paragraph still takes one row, so empty lines in the text show as gaps.
	        if (pageText.length() == 0) {
	            rows.add(pageText);
	        }
            while (pageText.length() > 0) {
                int breakAt = textPaint.breakText(pageText,true,textWidth,null);
	            rows.add(pageText.substring(0, breakAt));
                pageText = pageText.substring(breakAt);
                if (rows.size() >= linesPerPage) {
                        break;
                }
            }
        	if (pageText.length() != 0) {
                // give back the part of the paragraph that did not fit on this page
                try{
                    // Example: if 60 bytes of a 100-byte paragraph ending in "\n" fit, this
                    // subtracts 39 leftover text bytes plus the 1-byte break. The loop's += 100
                    // then leaves pageEndOffset 60 bytes further on, at the first character not
                    // shown.
                    pageEndOffset =  pageEndOffset - (pageText + lineBreak).getBytes(charsetName).length;
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
	         }
        }
        return rows;
    }

    public void paginateBackward() {
        if (pageStartOffset < 0)
            pageStartOffset = 0;
        ArrayList sentenceList = new ArrayList();
        byte lineBuf[];
        String lineText = "";
        // Paragraphs are read backward and their rows are prepended, so sentenceList stays in
        // reading order. The loop stops once at least linesPerPage rows exist or the file start is
        // reached.
        for (; sentenceList.size() < linesPerPage && pageStartOffset > 0; pageStartOffset -= lineBuf.length) {
            ArrayList lineList = new ArrayList();
            lineBuf = readPreviousLine(pageStartOffset);
            try {
				lineText = new String(lineBuf,charsetName);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}            
            lineText = lineText.replaceAll("\r\n", "");
            lineText = lineText.replaceAll("\n", "");
            if (lineText.length() == 0) {
                lineList.add(lineText);
            }
            // Each paragraph is split in full because surplus rows are trimmed only from the top
            // afterwards.
            while (lineText.length() > 0) {
                    int breakAt = textPaint.breakText(lineText,true,textWidth,null);
                    lineList.add(lineText.substring(0, breakAt));
                    lineText = lineText.substring(breakAt);
            }
            sentenceList.addAll(0, lineList);
        }

        // drop surplus leading rows so the page holds exactly linesPerPage rows
        while (sentenceList.size() > linesPerPage) {
            try {
				// Example: with linesPerPage 24 and 27 rows gathered, the first 3 rows are dropped
				// and their encoded byte lengths are added to pageStartOffset.
				pageStartOffset = pageStartOffset + ((String)sentenceList.get(0)).getBytes(charsetName).length;
				sentenceList.remove(0);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}            
        }

        // pageEndOffset is set to the new start, so a following buildPageLines lays the page out
        // forward from there.
        pageEndOffset = pageStartOffset;
    }

    /**
     * Pages backward. With hasNext or reversed it starts from the saved bounds: for bounds 4000 to
     * 6000, paging back from 4000 might reach 2000, so the bounds become 2000 to 4000. Unless that
     * is the file start, it pages back once more and builds rows for the page before. Otherwise it
     * saves the current cursors and builds the page that precedes pageStartOffset.
     */
    public void refresh(boolean hasNext) throws IOException {
        if (hasNext || reversed) {
            pageStartOffset = savedStartOffset;
        } else {
            savedStartOffset = pageStartOffset;
            savedEndOffset = pageEndOffset;
        }
        pageLines.clear();
        paginateBackward();
        if (hasNext || reversed) {
            savedEndOffset = savedStartOffset;
            savedStartOffset = pageStartOffset;
            if (!isAtFirstPage()) {
                paginateBackward();
            }
        }
        pageLines = buildPageLines();
    }
    /**
     * Rebuilds the page that ends at savedStartOffset, the one before the saved bounds, and leaves
     * those bounds unchanged.
     */
    public void reloadPage() {
        pageStartOffset = savedStartOffset;
        pageLines.clear();
        paginateBackward();
        pageLines = buildPageLines();
    }

    /**
     * Negative offsets are ignored. Otherwise the page starts exactly at offset, even in the
     * middle of a paragraph, and the saved bounds become that page.
     */
    public void seekTo(int offset) {
        if (offset >= 0) {
            pageEndOffset = offset;
            pageStartOffset = offset;
            savedStartOffset = offset;
            pageLines = buildPageLines();
            savedEndOffset = pageEndOffset;
        }
    }

    /**
     * Builds rows from savedEndOffset, the page after the saved bounds, and sets reversed so later
     * refresh calls page back from the saved start.
     */
    public void restoreEnd() {
        pageEndOffset = savedEndOffset;
        pageLines.clear();
        pageStartOffset = pageEndOffset;
        pageLines = buildPageLines();
        reversed = true;
    }

    /**
     * Pages forward. With hasNext and saved bounds 0 to 2000, it builds from 2000, perhaps to
     * 4000, and makes 2000 to 4000 the saved bounds. Unless 4000 reaches fileLength it then builds
     * rows for the page after. Without hasNext it saves the current cursors and builds from
     * pageEndOffset.
     */
    public void movePage(boolean hasNext) throws IOException {
        if (hasNext)
            pageEndOffset = savedEndOffset;
        else {
            savedStartOffset = pageStartOffset;
            savedEndOffset = pageEndOffset;
        }
        pageLines.clear();
        pageStartOffset = pageEndOffset;
        pageLines = buildPageLines();
        if (hasNext) {
            savedStartOffset = savedEndOffset;
            savedEndOffset = pageEndOffset;
            pageStartOffset = pageEndOffset;
            if (!isAtLastPage())
                pageLines = buildPageLines();
        }
    }

    public void draw(Canvas canvas) {
        // An empty row list is filled on demand, so draw works before any navigation call. When no
        // rows come back, only the footer is drawn.
        if (pageLines.size() == 0)
            pageLines = buildPageLines();
        if (pageLines.size() > 0) {
            if (backgroundImage == null)
                canvas.drawColor(backgroundColor);
            else
                canvas.drawBitmap(backgroundImage, 0.0F, 0.0F, null);
            
			int marginHeight = marginTop;
            textPaint.setColor(textColor);
            for (Iterator iter = pageLines.iterator(); iter.hasNext();) {
            	String line = (String)iter.next();
            	marginHeight += lineSpacing;
            	canvas.drawText(line, marginWidth, marginHeight, textPaint);
            }
        }
        
        footerPaint.setColor(textColor);
        String currentDate = BookCatalog.timeFormat.format(new Date());
        // Progress is measured at the page end, so a page that reaches the end of the file gives a
        // ratio of 1.
        float currentOffset = (float)(pageEndOffset * 1D / fileLength);
        String percentage = BookCatalog.numberFormat.format(currentOffset * 100F) + "%";
        // The percentage sits at the right edge in a slot as wide as "999.9%" plus one pixel. The
        // time starts near the left margin and the title is centred.
        int packedWidth = (int)footerPaint.measureText("999.9%") + 1;
        int titleWidth = (int)footerPaint.measureText(bookTitle);
        canvas.drawText(currentDate, marginWidth + 10, height - 5, footerPaint);
        canvas.drawText(bookTitle, (width - titleWidth)/2, height - 5, footerPaint);
        canvas.drawText(percentage, width - packedWidth, height - 5, footerPaint);
    }

    public void setBackground(Bitmap bg) {
        backgroundImage = bg;
    }

    public boolean isAtFirstPage() {
        if (savedStartOffset <= 0) {
            savedStartOffset = 0;
            atFirstPage = true;
        } else {
            atFirstPage = false;
        }
        return atFirstPage;
    }

    public boolean isAtLastPage() {
        if (savedEndOffset >= fileLength)
            atLastPage = true;
        else
            atLastPage = false;
        return atLastPage;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void close() {
        pageEndOffset = pageStartOffset = savedStartOffset = savedEndOffset = 0;
        // clear() only resets position and limit. The mapping itself goes away once no reference
        // to it remains. It is null when the book was never opened.
        if (fileBuffer != null)
            fileBuffer.clear();
        fileBuffer = null;
    }

}
