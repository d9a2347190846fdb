/*
 * Parses one line of ToolBox-style ls -l output, which has no link-count column. The pattern
 * captures an optional inode, the ten-character mode, uid, gid, an optional size, an optional
 * extra number, the date, and the remainder as the filename. parse maps those groups through the
 * base helpers into an LsEntry. Any failure, including a non-matching line or a bad date, is
 * rethrown as LineParseError carrying the line text.
 */
package com.jrummyapps.android.roottools.commands;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses lines of output from running {@code ls -l} in ToolBox directory listings.
 */
public class LsCommandLineToolBoxParser extends LsCommandLineParser {

    /**
     * For a device line such as "crw-rw-rw- root root 1, 3 Mar 7 09:15 null", "1," fills the size
     * group and "3" the extra-number group. parseSize then returns 0 for 'c' anyway.
     */
    private static final Pattern TOOLBOX_LS_COMMAND_PATTERN = Pattern.compile(
        // Inode number
        "^\\s*(\\d+)?\\s?" +
        // Permissions
        "([rwxSTstdcb\\-lp?]{10})\\s+" +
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

    public LsCommandLineToolBoxParser(boolean isAbsolute) {
        super(TOOLBOX_LS_COMMAND_PATTERN, isAbsolute);
    }

    @Override
    public LsEntry parse(String absoluteContainerFolder, String line) throws LineParseError {
        try {
            Matcher matcher = pattern.matcher(line);
            if (matcher.matches()) {
                String inode = matcher.group(1);
                String permissions = matcher.group(2);
                String uid = matcher.group(3);
                String gid = matcher.group(4);
                String size = matcher.group(5);
                String lastModifiedAsString = matcher.group(7);
                String filename = matcher.group(8);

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
                        .setIsDirectory(isDirectoryEntry(target, typeChar))
                        .setIsSymlink(typeChar == 'l')
                        .setType(typeChar)
                        .build();
            } else throw new LineParseError(LineParseError.REGEX_DOES_NOT_MATCH);
        } catch (Exception e) {
            throw new LineParseError("Error parsing line: '" + line + "'" , e);
        }
    }
}
