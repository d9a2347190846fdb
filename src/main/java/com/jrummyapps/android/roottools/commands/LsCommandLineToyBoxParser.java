/*
 * Parses one line of ToyBox-style ls -l output, which has a link count after the mode. The BusyBox
 * parser reuses this pattern and parse, overriding only parseDate. The captured inode, mode,
 * links, ids, size, date and name flow through the base helpers into an LsEntry. Every failure,
 * including a non-matching line, becomes a LineParseError that carries the line.
 */
package com.jrummyapps.android.roottools.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses lines of output from running {@code ls -l} in ToyBox directory listings.
 */
public class LsCommandLineToyBoxParser extends LsCommandLineParser {

    /**
     * Differs from the ToolBox pattern only by the optional link-count group after the mode. For
     * example, "-rw-r--r-- 1 root root 120 Mar 7 09:15 a.txt" gives links 1, size 120 and name
     * "a.txt".
     */
    private static final Pattern TOYBOX_LS_COMMAND_PATTERN = Pattern.compile(
        // Inode number
        "^\\s*(\\d+)?\\s?" +
        // Permissions
        "([rwxSTstdcb\\-lp?]{10})\\s+" +
        // Links
        "(\\d+)?\\s?" +
        // Uid
        "(\\S+)\\s+" +
        // Gid
        "(\\S+)\\s+" +
        // Size
        "([0-9,]+)?\\s+" +
        // Integer
        "(\\d+)?\\s?" +
        // Date (ISO Date + Time | Month + Day + Year | Month + Day + Time)
        "([0-9\\-]{10}\\s+[0-9:]{5}|[A-Z][a-z]{2}\\s+[0-9]{1,2}\\s+[0-9:]{4,5})\\s" +
        // Filename
        "(.*)"
    );

    public LsCommandLineToyBoxParser(boolean isAbsolute) {
        super(TOYBOX_LS_COMMAND_PATTERN, isAbsolute);
    }

    @Override
    public LsEntry parse(String absoluteContainerFolder, String line) throws LineParseError {
        try {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                String inode = matcher.group(1);
                String permissions = matcher.group(2);
                String links = matcher.group(3);
                String uid = matcher.group(4);
                String gid = matcher.group(5);
                String size = matcher.group(6);
                // Group 7, the extra number that holds a device's minor number, is captured but
                // never read.
                String lastModifiedAsString = matcher.group(8);
                String filename = matcher.group(9);

                char typeChar = permissions.charAt(0);

                String strippedName = stripSymlinkArrow(filename, typeChar);
                String target = getSymlinkTarget(absoluteContainerFolder, filename, typeChar);

                return LsEntry.newBuilder()
                        .setPath(resolvePath(absoluteContainerFolder, strippedName))
                        .setPermissions(permissions)
                        .setFilename(strippedName)
                        .setSymlink(target)
                        .setUid(uid)
                        .setGid(gid)
                        .setSize(parseSize(size, typeChar))
                        .setLastModified(parseDate(lastModifiedAsString))
                        .setInode(parseLongOrDefault(inode, -1L))
                        .setLinks(getLinks(links, -1))
                        .setIsDirectory(isDirectoryEntry(target, typeChar))
                        .setIsSymlink(typeChar == 'l')
                        .setType(typeChar)
                        .build();
            } else throw new LineParseError(LineParseError.REGEX_DOES_NOT_MATCH);
        } catch (Exception e) {
            throw new LineParseError("Error parsing line: '" + line + "'" , e);
        }
    }

    /**
     * A missing or non-numeric count falls back to the default, which parse passes as -1.
     */
    private int getLinks(String linksStr, int defaultValue) {
        if (linksStr == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(linksStr);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
