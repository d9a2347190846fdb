/*
 * Shared base for the ls -l line parsers. Each subclass matches a line against its own pattern and
 * passes the captured fields through these helpers to build an LsEntry. The date formats, patterns
 * and year are static, so every parser instance uses the same objects. The helpers fall back to
 * defaults on missing or malformed numbers, but parseDate throws on an unknown date string.
 */
package com.jrummyapps.android.roottools.commands;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LsCommandLineParser {

    static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MMM d HH:mm", Locale.ENGLISH);
    static final SimpleDateFormat shortDateYearFormat = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);

    static final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    /**
     * Matches listings such as "Mar  7 09:15". Runs of spaces are allowed because ls pads
     * single-digit days.
     */
    static final Pattern monthDayTimePattern = Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{1,2}:[0-9]{1,2})");
    static final Pattern monthDayYearPattern = Pattern.compile("([A-Z][a-z]{2})\\s+([0-9]{1,2})\\s+([0-9]{4})");
    static final Pattern isoDateTimePattern = Pattern.compile("([0-9]{4}-[0-9]{2}-[0-9]{2})\\s+([0-9]{2}:[0-9]{2})");
    /**
     * Read once when the class loads, so a long-running process keeps using that year after the
     * calendar year changes.
     */
    static final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    final Pattern pattern;
    /**
     * When true, resolvePath returns the container folder unchanged. This suits d listings, where
     * the line describes the listed path itself.
     */
    final boolean isAbsolute;

    public LsCommandLineParser(Pattern pattern, boolean isAbsolute) {
        this.pattern = pattern;
        this.isAbsolute = isAbsolute;
    }

    public abstract LsEntry parse(String directory, String line) throws LineParseError;

    /**
     * Only for 'l' entries, the name is cut at the last " -> ", so "sh -> mksh" becomes "sh".
     * Other types are returned untouched even if the name contains an arrow.
     */
    protected String stripSymlinkArrow(String filename, char typeChar) {
        if (typeChar != 'l') {
            return filename;
        }
        int symlinkArrowPosition = filename.lastIndexOf(" -> ");
        return (symlinkArrowPosition != -1) ? filename.substring(0, symlinkArrowPosition) : filename;
    }

    /**
     * The order matters. ISO is tried first, then "MMM d HH:mm" with the current year, then "MMM d
     * yyyy". "Mar 7 09:15" becomes 09:15 on March 7 of the current year, in the default time zone,
     * or of the year before when that is still to come: ls gives the time only for recent files.
     */
    protected long parseDate(String dateString) throws ParseException {
        Matcher isoDateTimeMatcher = isoDateTimePattern.matcher(dateString);
        if (isoDateTimeMatcher.matches()) {
            Date result = isoDateFormat.parse(dateString);
            return result.getTime();
        }
        final Matcher matcher = monthDayTimePattern.matcher(dateString);
        if (matcher.matches()) {
            final String month = matcher.group(1);
            final String day = matcher.group(2);
            final String time = matcher.group(3);
            final String shortDateFormatString = month + " " + day + " " + time;
            // The format has no year field, so the parsed date lands in 1970. The next steps
            // replace that year, stepping back one year when the result would lie in the future.
            final Date result = shortDateFormat.parse(shortDateFormatString);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(result);
            calendar.set(Calendar.YEAR, currentYear);
            if (calendar.after(Calendar.getInstance())) {
                calendar.add(Calendar.YEAR, -1);
            }
            return calendar.getTime().getTime();
        } else {
            final Matcher yearDateTimeMatcher = monthDayYearPattern.matcher(dateString);
            if (yearDateTimeMatcher.matches()) {
                final String month = yearDateTimeMatcher.group(1);
                final String day = yearDateTimeMatcher.group(2);
                final String year = yearDateTimeMatcher.group(3);
                final String shortDateWithYearString = month + " " + day + " " + year;
                final Date result = shortDateYearFormat.parse(shortDateWithYearString);
                return result.getTime();
            } else {
                throw new ParseException("Unknown date string: " + dateString, 0);
            }
        }
    }

    /**
     * For example, "/sdcard" and "a.txt" give "/sdcard/a.txt", while "/" and "etc" give "/etc"
     * with no doubled separator.
     */
    protected String resolvePath(String absoluteContainerFolder, String filename) {
        if (isAbsolute) {
            return absoluteContainerFolder;
        }

        String fileSeparator = File.separator;
        if (absoluteContainerFolder.endsWith(fileSeparator)) {
            return absoluteContainerFolder + filename;
        }

        return absoluteContainerFolder + fileSeparator + filename;
    }

    /**
     * Takes the text after the last " -> ". A relative target is joined to the container with "/"
     * and is not normalized, so "x -> ../y" in "/system" gives "/system/../y". In d mode the
     * container is the link's own path.
     */
    protected String getSymlinkTarget(String absoluteContainerFolder, String filename, char typeChar) {
        if (typeChar != 'l') {
            return null;
        }

        int targetPosition = filename.lastIndexOf(" -> ");
        if (targetPosition != -1) {
            String target = filename.substring(targetPosition + 4);
            if (!target.startsWith("/")) {
                target = absoluteContainerFolder + "/" + target;
            }
            return target;
        }

        return null;
    }

    /**
     * A symlink counts as a directory only if File, following the link with this process's own
     * access, sees a directory. Targets the app cannot reach therefore count as non-directories.
     */
    protected boolean isDirectoryEntry(String symlinkTarget, char typeChar) {
        if (typeChar == 'd') {
            return true;
        }

        if (typeChar == 'l' && symlinkTarget != null) {
            File file = new File(symlinkTarget);
            return !file.isFile() && file.isDirectory();
        }

        return false;
    }

    protected long parseLongOrDefault(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Returns 0 for null and for any text Long.parseLong rejects, including comma-grouped values
     * such as "1,024", which the subclass patterns can capture.
     */
    protected long parseSize(String sizeStr, char typeChar) {
        if (sizeStr == null) {
            return 0;
        }
        if (typeChar == 'c' || typeChar == 'd' || typeChar == 's') {
            // No size is taken for character devices, directories and sockets
            return 0;
        }
        try {
            return Long.parseLong(sizeStr);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checked exception that the subclasses use to wrap every parse failure. LsCommand.list logs
     * it and skips the line.
     */
    public static class LineParseError extends Exception {

        public static final String REGEX_DOES_NOT_MATCH = "The line does not match the regex";

        public LineParseError(String detailMessage) {
            super(detailMessage);
        }

        public LineParseError(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }
    }

}
