package com.jrummyapps.android.roottools.commands;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * This class parses lines of output from running {@code ls -l} in Busybox directory listings.
 */
public class LsCommandLineBusyBoxParser extends LsCommandLineToyBoxParser {

    public LsCommandLineBusyBoxParser(boolean isAbsolute) {
        super(isAbsolute);
    }

    /**
     * Unlike the base parser, no ISO "yyyy-MM-dd HH:mm" form is tried. Only the two month-name
     * forms are accepted; anything else throws ParseException.
     */
    @Override
    protected long parseDate(String dateString) throws ParseException {
        final Matcher matcher = monthDayTimePattern.matcher(dateString);
        if (matcher.matches()) {
            final String month = matcher.group(1);
            final String day = matcher.group(2);
            final String time = matcher.group(3);
            final String shortDateFormatString = month + " " + day + " " + time;
            final Date result = shortDateFormat.parse(shortDateFormatString);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(result);
            // Month-day-time listings carry no year, so the year captured at class load is used,
            // or the year before when that date is still to come.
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

}
