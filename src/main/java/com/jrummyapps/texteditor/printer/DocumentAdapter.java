/*
 * Renders a text document's lines as a paginated PDF for the Android print framework. onStart must
 * run first: it builds a paint from a bundled monospace font, measures one character cell into
 * textBounds and has the reader fill the line lists. onLayout turns the media size and minimum
 * margins into a content rectangle, folds lines to the row width and reports the page count.
 * onWrite reuses the attributes stored by onLayout and draws the folded lines row by row, starting
 * a new page whenever rowsPerPage rows are full. An optional header (document name) and footer
 * (page number) frame each page.
 */
package com.jrummyapps.texteditor.printer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.ResUtils;
import com.jrummyapps.texteditor.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class DocumentAdapter extends PrintDocumentAdapter {

    /**
     * Converts mils (thousandths of an inch) to PDF points, e.g. 11000 mils / 1000 * 72 = 792
     * points.
     */
    private static final int MILS_PER_INCH = 1000;
    private static final int POINTS_IN_INCH = 72;

    /**
     * Minimum inset from the 5dp value, applied on each side when the printer's minimum margin is
     * smaller.
     */
    private final int margin;
    private final DocumentAdapterReader reader;

    private boolean hasHeader = true;
    private boolean hasFooter = true;
    private String header;
    /**
     * Byte size handed to PrintDocumentInfo through setDataSize in onLayout.
     */
    private long length;

    private PrintAttributes printAttributes;
    private List<String> lines;
    /**
     * Lines after folding; these are what get counted into pages and drawn.
     */
    private List<String> adjustedLines;
    /**
     * Width of one 'A' and the height of one text line; the font is monospaced, so one character
     * width gives the characters per row.
     */
    private RectF textBounds;
    private Paint paint;


    public DocumentAdapter(String header, long length, DocumentAdapterReader reader) {
        super();
        this.reader = reader;
        this.header = header;
        this.length = length;
        margin = ResUtils.dpToPx(5);
    }

    public DocumentAdapter(LocalFile file, DocumentAdapterReader reader) {
        this(file.getName(), file.length(), reader);
    }

    public DocumentAdapter setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        return this;
    }

    public DocumentAdapter setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        return this;
    }


    private int calculatePageCount(int rowsPerPage) {
        // Rounds up, e.g. 130 lines at 60 rows per page gives 3 pages; an empty list gives 0,
        // which is reported as PAGE_COUNT_UNKNOWN.
        int numberOfPages = (int) Math.ceil(adjustedLines.size() / (double) rowsPerPage);
        if (numberOfPages <= 0) {
            numberOfPages = PrintDocumentInfo.PAGE_COUNT_UNKNOWN;
        }
        return numberOfPages;
    }

    private void adjustLines(int charsPerRow) {
        if (reader.getDocumentMode() == 2) {
            // Documents in mode 2 are printed without folding
            return;
        }

        // break/fold long lines
        adjustedLines = new ArrayList<>(lines);
        // The remainder is inserted right after the current index, so the loop visits it next and
        // splits it again if still too long. With charsPerRow 10, "hello world again" becomes
        // "hello " and "world again", then "world " and "again".
        for (int index = 0; index < adjustedLines.size(); index++) {
            String line = adjustedLines.get(index);
            if (line.length() > charsPerRow) {
                int indexOfSpace = line.lastIndexOf(" ", charsPerRow);
                if (indexOfSpace != -1) {
                    // the char is ' ', so we'll put
                    // everything up to it in one String and
                    // everything after in another
                    String endOfLine = line.substring(0, indexOfSpace + 1);
                    String startOfNewLine = line.substring(indexOfSpace + 1);

                    adjustedLines.set(index, endOfLine);
                    adjustedLines.add(index + 1, startOfNewLine);
                } else {
                    // No space within reach, so the line is cut hard at exactly charsPerRow
                    // characters.
                    String endOfLine = line.substring(0, charsPerRow);
                    String startOfNewLine = line.substring(charsPerRow);
                    adjustedLines.set(index, endOfLine);
                    adjustedLines.add(index + 1, startOfNewLine);
                }
            }
        }
    }

    private int rowsPerPage(Rect contentRect) {
        // Subtracts 4 rows for the space above the first text row (it sits three line heights
        // below the top) and the footer line, e.g. 770 / 10 - 4 = 73 rows.
        return (int) ((contentRect.height() / textBounds.height()) - 4);
    }

    /**
     * Gets the rectangle describing the printable region of the page.
     */
    private Rect getContentRect(PrintAttributes printAttributes) {
        int pageHeight = (int) (printAttributes.getMediaSize().getHeightMils() / (float) MILS_PER_INCH * POINTS_IN_INCH);
        int pageWidth = (int) (printAttributes.getMediaSize().getWidthMils() / (float) MILS_PER_INCH * POINTS_IN_INCH);

        int insetTop = (int) (printAttributes.getMinMargins().getTopMils() / (float) MILS_PER_INCH * POINTS_IN_INCH);
        int insetLeft = (int) (printAttributes.getMinMargins().getLeftMils() / (float) MILS_PER_INCH * POINTS_IN_INCH);
        int insetRight = (int) (printAttributes.getMinMargins().getRightMils() / (float) MILS_PER_INCH * POINTS_IN_INCH);
        int insetBottom = (int) (printAttributes.getMinMargins().getBottomMils() / (float) MILS_PER_INCH * POINTS_IN_INCH);

        Rect contentRect = new Rect();
        // Each side takes the larger of the printer's minimum margin and margin; Letter (612x792
        // points) with zero minimum margins and margin 10 gives 10..602 by 10..782.
        contentRect.top = Math.max(insetTop, margin);
        contentRect.bottom = pageHeight - Math.max(insetBottom, margin);
        contentRect.left = Math.max(insetLeft, margin);
        contentRect.right = pageWidth - Math.max(insetRight, margin);

        return contentRect;
    }

    private void printHeader(Context context, PdfDocument.Page page, Rect contentRect, int charsPerRow) {
        if (hasHeader) {
            String firstLine = context.getString(R.string.document_s, header);
            if (firstLine.length() >= charsPerRow) {
                // Trims to exactly charsPerRow characters including the "..."; Math.max keeps the
                // cut at 0 when charsPerRow is below 3.
                firstLine = firstLine.substring(0, Math.max(0, charsPerRow - 3)) + "...";
            }
            // Centred on the content width, with its baseline one line height below the content
            // top.
            page.getCanvas().drawText(firstLine, contentRect.width() / 2 - paint.measureText(firstLine) / 2,
                                      contentRect.top + textBounds.height(), paint);
        }
    }

    private void printFooter(Context context, PdfDocument.Page page, Rect contentRect, int pageNumber) {
        if (hasFooter) {
            String footer = context.getString(R.string.page_s, pageNumber);
            // Centred like the header, with its baseline one line height above the content bottom.
            page.getCanvas().drawText(footer, contentRect.width() / 2 - paint.measureText(footer) / 2,
                                      contentRect.bottom - textBounds.height(), paint);
        }
    }

    @Override
    public void onLayout(PrintAttributes oldPrintAttributes, PrintAttributes newPrintAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {

        // Mode 0 from the reader ends layout with a failure before any measuring.
        if (reader.getDocumentMode() == 0) {
            callback.onLayoutFailed("Failed to read document");
            return;
        }

        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        printAttributes = newPrintAttributes;

        Rect contentRect = getContentRect(newPrintAttributes);
        // Monospaced text, so the width divided by one character's width gives the row length,
        // e.g. 592 / 3.6 → 164.
        int charsPerRow = (int) (contentRect.width() / textBounds.width());
        int rowsPerPage = rowsPerPage(contentRect);
        adjustLines(charsPerRow);
        int pageCount = calculatePageCount(rowsPerPage);

        System.out.println(pageCount);
        // With no lines the count is PAGE_COUNT_UNKNOWN, so the footer is switched off and the
        // blank page drawn in onWrite shows no page number.
        if (pageCount <= 0 && hasFooter) {
            hasFooter = false;
        }

        PrintDocumentInfo info = new PrintDocumentInfo.Builder(header)
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount)
                .build();

        try {
            // setDataSize is looked up and invoked by reflection; if that fails, the exception is
            // swallowed and the info is sent without a size.
            Method m = PrintDocumentInfo.class.getMethod("setDataSize", long.class);
            m.setAccessible(true);
            m.invoke(info, length);
        } catch (ReflectiveOperationException ignored) {
        }

        // Passes true when the attributes changed, signalling that previously written content is
        // out of date.
        callback.onLayoutFinished(info, !newPrintAttributes.equals(oldPrintAttributes));
    }

    @Override
    public void onStart() {
        super.onStart();

        AssetManager assets = App.getContext().getAssets();
        // Text is drawn in a monospaced font from the app assets, which the fixed per-character
        // width math relies on.
        Typeface typeface = Typeface.createFromAsset(assets, "fonts/Courier-Prime.ttf");

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(ResUtils.dpToPx(6));
        paint.setColor(Color.BLACK);

        textBounds = new RectF();
        textBounds.right = paint.measureText(new char[]{'A'}, 0, 1);
        // Line height is descent minus ascent (ascent is negative) plus leading.
        textBounds.bottom = paint.getFontMetrics().descent - paint.getFontMetrics().ascent + paint.getFontMetrics().leading;

        lines = new ArrayList<>();
        adjustedLines = new ArrayList<>();
        // The reader fills both lists; in mode 2 adjustLines returns early, so adjustedLines stays
        // as the reader filled it.
        reader.read(lines, adjustedLines);
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        PrintedPdfDocument document = new PrintedPdfDocument(App.getContext(), printAttributes);
        try {
            // Geometry is recomputed exactly as in onLayout, so rows per page match the page count
            // that was reported.
            Rect contentRect = getContentRect(printAttributes);
            int charsPerRow = (int) (contentRect.width() / textBounds.width());
            int rowsPerPage = rowsPerPage(contentRect);

            int currentPage = 0;
            PdfDocument.Page page = null;
            // A first page (index 0) is opened only when there are lines to draw; otherwise page
            // stays null for the blank-page branch below.
            if (adjustedLines.size() > 0) {
                page = document.startPage(currentPage);
                currentPage++;
                printHeader(App.getContext(), page, contentRect, charsPerRow);
            }

            // Row n is drawn at y + n * height, so the first text row lands three line heights
            // below the top, clear of the header at one line height.
            float y = contentRect.top + (textBounds.height() * 2);
            int currentRow = 0;
            for (String line : adjustedLines) {
                currentRow++;
                page.getCanvas().drawText(line, contentRect.left, y + (currentRow * textBounds.height()), paint);

                // When a page is full and lines remain, it gets its footer (1-based number) and is
                // finished. The next page starts at the 0-based index equal to the pages already
                // produced. The last page is finished below.
                if (currentRow >= rowsPerPage && currentPage * rowsPerPage < adjustedLines.size()) {
                    // With 130 lines and 60 rows: after row 60, 60 < 130 opens page index 1; after
                    // row 120, 120 < 130 opens index 2. With exactly 120 lines, 120 < 120 fails,
                    // so no empty trailing page is started.
                    currentRow = 0;
                    printFooter(App.getContext(), page, contentRect, currentPage);
                    document.finishPage(page);
                    page = document.startPage(currentPage);
                    printHeader(App.getContext(), page, contentRect, charsPerRow);
                    currentPage++;
                }
            }

            if (page != null) {
                // currentPage now equals the number of pages started, which is the 1-based number
                // of this last page.
                printFooter(App.getContext(), page, contentRect, currentPage);
                document.finishPage(page);
            } else {
                // Print at least one blank page since no text was provided. Print a page
                // with header and footer without text
                page = document.startPage(1);
                printHeader(App.getContext(), page, contentRect, charsPerRow);
                printFooter(App.getContext(), page, contentRect, currentPage);
                document.finishPage(page);
            }

            try {
                // The whole document is written to the destination descriptor, and all pages are
                // reported as written.
                document.writeTo(new FileOutputStream(destination.getFileDescriptor()));
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e) {
                callback.onWriteFailed("Failed to print image");
            }
            // Every page is finished by now, so the document can be closed whether or not the
            // write succeeded.
            document.close();
        } finally {
            // Runs even if drawing throws, so the destination descriptor is always closed.
            IoUtils.closeQuietly(destination);
        }
    }

    /**
     * Supplies the document text and a mode. read is called once from onStart to fill both lists,
     * and getDocumentMode is checked in onLayout and adjustLines: 0 fails the layout, 2 skips line
     * folding, and any other value folds lines.
     */
    public static abstract class DocumentAdapterReader {

        public abstract void read(List<String> lines, List<String> adjustedLines);

        public abstract int getDocumentMode();

    }

}
