/*
 * Sends a LocalFile to the Android print framework along one of three paths chosen by its file
 * type. Text-like files go through DocumentAdapter, whose reader callback decides lazily whether
 * to print the content as text lines or as a hex dump. PDFs are copied byte for byte to the print
 * output. Bitmaps are decoded and drawn, scaled, onto a one-page PDF. When a file exists but
 * cannot be read, FileReadTask.makeReadable is used before reading and ShellCommand.chmod puts the
 * saved mode back afterwards. Arbitrary strings can also be printed through the same
 * DocumentAdapter path.
 */
package com.jrummyapps.texteditor.printer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.print.pdf.PrintedPdfDocument;
import android.text.TextUtils;

import com.jrummyapps.android.app.App;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.roottools.commands.ShellCommand;
import com.jrummyapps.android.util.IoUtils;
import com.jrummyapps.android.util.MimeTypes;
import com.jrummyapps.android.util.Toasts;
import com.jrummyapps.texteditor.R;
import com.jrummyapps.texteditor.helpers.FileReadTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintHelper {

    private static final String TAG = "PrintHelper";
    /**
     * These octal escapes are space, tab, carriage return and line feed, which TextUtils.isGraphic
     * would reject but which are normal in text files.
     */
    private static final char[] VALID_NON_PRINTABLE_CHARS = {'\040', '\011', '\015', '\012'};

    /**
     * Throwing here also blocks creating an instance through reflection, so the class stays a
     * holder of static methods.
     */
    private PrintHelper() {
        throw new AssertionError("no instances");
    }

    /**
     * Checks a text file to see if there are any non-printable, non-valid characters
     *
     * @param file the file to check
     * @return true if non-printable characters found
     */
    static boolean hasNonPrintableChars(LocalFile file) {
        // Only one read of up to 50 characters is checked, so binary content later in the file is
        // not seen; an empty file (read returns -1) or any exception leaves found false, and the
        // file is then treated as text.
        BufferedReader reader = null;
        boolean found = false;
        try {
            reader = new BufferedReader(new FileReader(file));
            char[] cbuf = new char[50];
            int read = reader.read(cbuf);
            for (int i = 0; i < read; i++) {
                if (!isPrintableCharacter(cbuf[i])) {
                    found = true;
                    break;
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return found;
    }

    /**
     * Reads text lines from the file
     *
     * @param file  the file to read
     * @param lines list to store text lines
     */
    static void readTextLines(LocalFile file, List<String> lines) {
        FilePermission set = null;
        boolean needsChange = false;
        // Permissions are touched only for a file that exists but is unreadable; if the mode
        // cannot be fetched the method returns with the list unchanged.
        if (!file.canRead() && file.exists()) {
            set = file.getFilePermission();
            if (set == null) return;
            // needsChange is true only when makeReadable reports that it changed the mode, so the
            // chmod in finally restores the saved mode only in that case, even when reading fails.
            needsChange = FileReadTask.makeReadable(file, set);
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            for (String line; ((line = reader.readLine()) != null); ) {
                lines.add(line);
            }
        } catch (IOException ignored) {
            // A failed read drops any lines already added, so the caller gets either the whole
            // file or an empty list.
            lines.clear();
        } finally {
            IoUtils.closeQuietly(reader);
            if (needsChange) {
                //noinspection ConstantConditions
                ShellCommand.chmod(set.mode, new File[]{file});
            }
        }
    }

    /**
     * Reads the file and returns the hex dump lines. If there is a fatal error on read, the returned
     * list will be empty (list.size() == 0)
     *
     * @param file  the file to read
     * @param lines the text lines list that the file will be written to
     * @return a copy of the hex dump lines; the lines parameter is cleared
     */
    static List<String> readHexDumpLines(LocalFile file, List<String> lines) {
        // The whole file is buffered in memory before conversion; running out of memory is caught
        // like an I/O error and gives a new empty list, leaving the caller's list untouched.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        {
            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file));
                byte[] buffer = new byte[8192];
                int read;
                // A read may return fewer bytes than the buffer holds before the end, so reading
                // goes on until it returns -1.
                do {
                    read = bis.read(buffer);
                    if (read > 0) {
                        baos.write(buffer, 0, read);
                    }
                }
                while (read != -1);
            } catch (IOException | OutOfMemoryError ignore) {
                return new ArrayList<>();
            } finally {
                IoUtils.closeQuietly(bis);
            }
        }
        byte[] bytes = baos.toByteArray();
        IoUtils.closeQuietly(baos);
        // The dump is built as one string and then split back into lines, so every line of the
        // returned list is one 16-byte row.
        String converted = toHexPrintableString(bytes);
        {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new StringReader(converted));
                for (String line; ((line = reader.readLine()) != null); ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                lines.clear();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        }
        // The returned list is a separate copy, and the caller's list ends up empty on every path
        // that reaches here.
        List<String> lineCopies = new ArrayList<>(lines);
        lines.clear(); // free up memory only from our object
        return lineCopies;
    }

    /**
     * Returns true if {@code c} is in {@link #VALID_NON_PRINTABLE_CHARS} or is printable according
     * to {@link TextUtils#isGraphic(char)}
     *
     * @param c the character to check
     * @return see above rules
     */
    private static boolean isPrintableCharacter(char c) {
        // Checks the four whitespace exceptions first, because TextUtils.isGraphic returns false
        // for them.
        for (char nonPrintableChar : VALID_NON_PRINTABLE_CHARS) {
            if (c == nonPrintableChar) return true;
        }
        return TextUtils.isGraphic(c);
    }

    /**
     * Prints a document (i.e., file)
     *
     * @param context any context
     * @param file    the file to print
     */
    public static void printDocument(Context context, LocalFile file) {
        // These cases are the same five types that isPrintedAllowed accepts; any other type only
        // shows a toast and starts no print job.
        switch (file.getFileType()) {
            case DOCUMENT:
                // fall through
            case TEXT:
                // fall through
            case SOURCE:
                printTextDocument(context, file);
                break;

            case PDF:
                printPdfDocument(context, file);
                break;

            case BITMAP:
                printImage(context, file);
                break;

            default:
                Toasts.show(R.string.unsupported_document_format);
                break;
        }
    }

    /**
     * Prints an image file
     *
     * @param context any context
     * @param file    the image file
     */
    private static void printImage(Context context, final LocalFile file) {
        Bitmap bitmap = null;
        try {
            if (file.isFile() && file.canRead()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores two bytes per pixel instead of four, which halves the bitmap's
                // memory but drops transparency.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(file.path, options);
            }
        } catch (Exception ignore) {
        }
        // The bitmap is null when the path is not a readable regular file, when decoding fails or
        // when an exception was thrown.
        if (bitmap == null) {
            Toasts.show(R.string.unsupported_image_format);
            return;
        }

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Orientation follows the image's aspect: a 4000x3000 image gets landscape, while a square
        // or tall one stays portrait.
        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            mediaSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
        }

        final Bitmap pageBitmap = bitmap;

        PrintAttributes attributes = new PrintAttributes.Builder()
            .setMediaSize(mediaSize)
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .build();
        printManager.print(file.getName(), new PrintDocumentAdapter() {

            private PrintAttributes mAttributes;

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }
                // Saved because onWrite builds its PrintedPdfDocument from these attributes, so it
                // relies on the framework calling onLayout first.
                mAttributes = newAttributes;

                PrintDocumentInfo printDocumentInfo = new PrintDocumentInfo.Builder(file.getName())
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO)
                    .setPageCount(1)
                    .build();
                // The layout is reported as changed whenever the new attributes differ from the
                // previous ones, which makes the framework ask for a fresh write.
                callback.onLayoutFinished(printDocumentInfo, !newAttributes.equals(oldAttributes));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Recycling frees the pixel memory once the job is over; after this the bitmap can
                // no longer be drawn, so no further onWrite may use it.
                if (pageBitmap != null) {
                    pageBitmap.recycle();
                }
            }

            @Override
            public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor fileDescriptor, CancellationSignal cancellationSignal, final WriteResultCallback writeResultCallback) {
                PrintedPdfDocument pdfDocument = new PrintedPdfDocument(context, mAttributes);
                try {
                    // Only one page is ever created, matching the page count of 1 declared in
                    // onLayout.
                    PdfDocument.Page page = pdfDocument.startPage(1);

                    RectF content = new RectF(page.getInfo().getContentRect());
                    // The content rect comes from the page built from the saved media size, so the
                    // image is fitted to whatever paper the user picked.
                    Matrix matrix = getMatrix(pageBitmap.getWidth(), pageBitmap.getHeight(), content);

                    page.getCanvas().drawBitmap(pageBitmap, matrix, null);
                    pdfDocument.finishPage(page);

                    try {
                        pdfDocument.writeTo(new FileOutputStream(fileDescriptor.getFileDescriptor()));
                        // ALL_PAGES is reported whatever ranges were requested, since the document
                        // only has a single page.
                        writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (IOException e) {
                        writeResultCallback.onWriteFailed("Failed to print image");
                    }
                } finally {
                    // Runs on success and on failure, so the PDF document and the output
                    // descriptor are closed exactly once here.
                    pdfDocument.close();
                    IoUtils.closeQuietly(fileDescriptor);
                }
            }

            private Matrix getMatrix(int imageWidth, int imageHeight, RectF content) {
                Matrix matrix = new Matrix();

                // Taking the larger ratio makes the image cover the whole area, cropping the
                // overflow: for a 500x700 area and a 1000x1000 image the ratios are 0.5 and 0.7,
                // so scale is 0.7.
                float scale = Math.max(content.width() / imageWidth,
                    content.height() / imageHeight);
                matrix.postScale(scale, scale);
                // Centres the scaled image; in the same example it is 700x700, so the x offset is
                // (500 - 700) / 2 = -100 and 100 units are cut from each side.
                matrix.postTranslate((content.width() - imageWidth * scale) / 2,
                    (content.height() - imageHeight * scale) / 2);
                return matrix;
            }

        }, attributes);
    }

    /**
     * Prints a PDF document
     *
     * @param context any context
     * @param file    the pdf file
     */
    private static void printPdfDocument(Context context, final LocalFile file) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // PDFs always start as portrait; the file's own page sizes are passed through unchanged
        // because onWrite copies bytes without re-rendering.
        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
        PrintAttributes attributes = new PrintAttributes.Builder()
            .setMediaSize(mediaSize)
            .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            .build();

        printManager.print(file.name, new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                 CancellationSignal cancellationSignal, LayoutResultCallback callback,
                                 Bundle metadata) {
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                // No page count is set, so the framework must learn the count from the written PDF
                // itself.
                PrintDocumentInfo information = new PrintDocumentInfo.Builder(file.name)
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build();

                callback.onLayoutFinished(information, !newAttributes.equals(oldAttributes));
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    FilePermission set = null;
                    // Same permission handling as readTextLines: only an existing but unreadable
                    // file has its mode saved and changed.
                    if (file.exists() && !file.canRead()) {
                        set = file.getFilePermission();
                        FileReadTask.makeReadable(file, set);
                    }

                    in = new FileInputStream(file);
                    out = new FileOutputStream(destination.getFileDescriptor());
                    byte[] buf = new byte[8192];
                    // The loop ends when read returns -1 at end of file; with an 8192-byte buffer
                    // a FileInputStream does not return 0 before then.
                    for (int len; (len = in.read(buf)) > 0; ) {
                        out.write(buf, 0, len);
                    }
                    if (set != null) {
                        ShellCommand.chmod(set.mode, new File[]{file});
                    }
                    // The whole source file is written, so all pages are reported whatever ranges
                    // were asked for.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (Exception ignore) {
                    // Any exception, from permission changes, opening or copying, reports the
                    // write as failed.
                    callback.onWriteFailed("Failed to print image");
                } finally {
                    IoUtils.closeQuietly(in);
                    IoUtils.closeQuietly(out);
                }
            }
        }, attributes);
    }

    /**
     * Prints a string as a document
     *
     * @param context  any context
     * @param fileName the file name
     * @param string   the string to print
     */
    public static void printStringDocument(Context context, String fileName,
                                           String string) {
        // The string's length is passed as the count, and the string is wrapped in a new
        // StringBuilder; a null string throws NullPointerException from length().
        printStringDocument(context, fileName, string.length(), new StringBuilder(string));
    }

    /**
     * Prints a text file
     *
     * @param context any context
     * @param file    the text file
     */
    private static void printTextDocument(Context context, final LocalFile file) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        // Text output is requested in monochrome, unlike the colour setting used for images and
        // PDFs.
        PrintAttributes attributes = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT)
            .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
            .build();
        DocumentAdapter.DocumentAdapterReader reader = new DocumentAdapter.DocumentAdapterReader() {
            // -1 marks the mode as not computed yet; once set, the MIME lookup and character scan
            // are not repeated.
            private int mDocumentMode = -1;

            @Override
            public int getDocumentMode() {
                if (mDocumentMode == -1) {
                    String type = MimeTypes.getInstance().getType(file);
                    if (type == null) {
                        // unknown type: nothing to print
                        mDocumentMode = 0;
                    } else {
                        // determine if it is text (1) or binary (2, printed as a hex dump)
                        mDocumentMode = hasNonPrintableChars(file) ? 2 : 1;
                    }
                }
                return mDocumentMode;
            }

            @Override
            public void read(List<String> lines, List<String> lineCopies) {
                // determine the mode here in case it was not done yet
                int mode = mDocumentMode = getDocumentMode();
                // Mode 0 (unknown MIME type) clears the list, so nothing is printed for that file.
                if (mode <= 0) {
                    lines.clear();
                } else if (mode == 2) {
                    // readHexDumpLines clears lines and returns the dump rows, so in hex mode the
                    // content reaches the adapter through lineCopies.
                    lineCopies.addAll(readHexDumpLines(file, lines));
                } else {
                    // In text mode only lines is filled and lineCopies is left as it was.
                    readTextLines(file, lines);
                }
            }
        };
        // The adapter is given the file and the reader; the reader's methods decide the mode and
        // supply the lines.
        printManager.print(file.getName(), new DocumentAdapter(file, reader), attributes);
    }

    /**
     * Each row holds 16 bytes: the offset from HexDump.toHexString(index), a space, the hex column
     * padded to 32 characters, a space, the raw bytes as text, and the separator.
     */
    private static String toHexDump(byte[] bytes, String lineSeparator) {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[16];
        int val;
        int index = 0;
        // ByteArrayInputStream returns fewer than 16 bytes only on the last row and -1 once it is
        // used up, so an empty array gives an empty string.
        while ((val = bais.read(buf, 0, 16)) != -1) {
            // The raw bytes are decoded with the platform default charset; control characters in
            // this column are replaced later in toHexPrintableString.
            String asText = new String(buf, 0, val);
            sb.append(HexDump.toHexString(index)).append(' ');
            String hexString = HexDump.toHexString(buf, 0, val);
            // Pads a short last row so its text column lines up with full rows: a 10-character hex
            // string for 5 bytes gets 22 spaces.
            if (hexString.length() != 32) {
                char[] fill = new char[32 - hexString.length()];
                Arrays.fill(fill, ' ');
                hexString += new String(fill);
            }
            sb.append(hexString)
                .append(' ')
                .append(asText)
                .append(lineSeparator);
            // The offset grows by 16 per row, so the rows show 0, 16, 32 and so on, formatted by
            // HexDump.
            index += 16;
        }
        return sb.toString();
    }

    private static String toHexPrintableString(byte[] bytes) {
        // Rows are joined with this random string instead of a real newline, so newline bytes in
        // the file's text column become dots like other control characters while real row breaks
        // survive; its hex digits and hyphens contain no regex metacharacters, so replaceAll
        // matches it literally.
        String randomDelimiter = UUID.randomUUID().toString() + UUID.randomUUID().toString(); // unlikely to appear in the dump
        String val = toHexDump(bytes, randomDelimiter);
        String ls = System.getProperty("line.separator");
        // The three passes turn control, non-printable and other-category characters into dots,
        // and only after that is the delimiter turned into the system line separator.
        return val
            .replaceAll("\\p{Cntrl}", ".")
            .replaceAll("[^\\p{Print}]", ".")
            .replaceAll("\\p{C}", ".")
            .replaceAll(randomDelimiter, ls);
    }

    /**
     * Prints a string as a document
     *
     * @param context  any context
     * @param fileName the file name
     * @param count    the length of the text
     * @param builder  the string to print
     */
    public static void printStringDocument(Context context, String fileName,
                                           long count, final StringBuilder builder) {
        // The text is not read here; it is read from the builder each time the adapter calls read,
        // so the builder's contents at that moment are what gets printed.
        PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        PrintAttributes attributes = new PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT)
            .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
            .build();
        DocumentAdapter.DocumentAdapterReader reader = new DocumentAdapter.DocumentAdapterReader() {
            @Override
            public void read(List<String> lines, List<String> lineCopies) {
                BufferedReader reader = null;
                try {
                    // An 8192-character buffer is used to split the builder's text into lines.
                    reader = new BufferedReader(new StringReader(builder.toString()), 8192);
                    for (String line; ((line = reader.readLine()) != null); ) {
                        lines.add(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    lines.clear();
                } finally {
                    IoUtils.closeQuietly(reader);
                }
            }

            @Override
            public int getDocumentMode() {
                // Always text mode, so strings are never shown as a hex dump.
                return 1;
            }
        };
        boolean headerProvided;
        // A null name is replaced by the app label plus ":PrintJob" as the job name, and
        // setHasHeader receives false; a given name gives true.
        if (fileName == null) {
            fileName = App.getAppLabel() + ":PrintJob";
            headerProvided = false;
        } else {
            headerProvided = true;
        }
        // The adapter gets the name, the caller's count and the reader, and the header flag is set
        // on it before the job starts.
        manager.print(fileName, new DocumentAdapter(fileName, count, reader).setHasHeader(headerProvided), attributes);
    }

    /**
     * Determines if the {@code file} can be printed using printing tools provided in this application
     *
     * @param file the file to check
     * @return true if it can be printed
     */
    public static boolean isPrintedAllowed(LocalFile file) {
        // Accepts the same five types that printDocument sends to a print path, so a true result
        // always leads to an actual print job rather than the unsupported-format toast.
        switch (file.getFileType()) {

            case DOCUMENT:
                // fall through
            case PDF:
                // fall through
            case BITMAP:
                // fall through
            case TEXT:
                // fall through
            case SOURCE:
                return true;

            // nothing else supported
            default:
                return false;
        }
    }
}
