/*
 * Shell-script patterns for the highlighter, plus a here-document pass over a String copy of the
 * Editable. highlightHereDocuments finds the next "<<", gets spans from parseHereDocument and
 * colors them. It then cuts the copy after the body and repeats, keeping an offset back to the
 * Editable. The other methods each compile one expression per call.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import android.text.Editable;

import com.jrummyapps.android.codeeditor.syntaxhighlight.highlighters.PatternHighlighter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShellPatterns extends GlobalPatterns {

    /**
     * Matches from the first "<<" through the rest of the text, so the parser sees everything
     * after it. It is the same expression as heredelim(), but compiled once.
     */
    private static final Pattern HERE_DELIM = Pattern.compile("<<([\r\n]|.)*");

    public void highlightHereDocuments(PatternHighlighter h, PatternHighlighter qh, Editable text) {
        String tempString = text.toString();

        int offset = 0;
        Matcher m;

        // A new matcher is built on each pass because tempString is replaced; the loop ends when
        // no "<<" remains.
        while ((m = HERE_DELIM.matcher(tempString)).find()) {
            HereDocument here;
            try {
                here = parseHereDocument(tempString, m.start(), m.end());
                if (here != null) {
                    // h colors the "<<" and its delimiter word, and qh colors the body through the
                    // closing delimiter. offset turns indices in the copy into Editable indices.
                    h.highlight(text, here.dStart + offset, here.dEnd + offset);
                    qh.highlight(text, here.qStart + offset, here.qEnd + offset);
                    // qEnd always lies past the "<<" found, so each pass shortens the copy and the
                    // same document is never revisited.
                    tempString = tempString.substring(here.qEnd);
                    offset += here.qEnd;
                }
            } catch (Exception e) {
                // Stop highlighting here documents on any failure.
                break;
            }

            // With no closing line the copy is unchanged, so continuing would find the same "<<"
            // forever.
            if (here == null) {
                break;
            }
        }
    }

    /**
     * Returns null when no line starts with the delimiter. Example: for "cat <<EOF\nhi\nEOF" with
     * start 4, name is "EOF", dEnd and qStart end at 9, indexOf gives 8, and qEnd = 8 + 4 + 3 + 1 =
     * 16, just past the closing "EOF".
     */
    public HereDocument parseHereDocument(String text, int start, int end) throws IndexOutOfBoundsException {
        String string = text.substring(start, end);

        // This is the rest of the first line after "<<", without its line break; it is empty when
        // "<<" ends its line.
        String name = string.split("\r?\n")[0].substring(2);

        StringBuilder delim = new StringBuilder();

        boolean containsLetter = false;
        boolean pastName = false;

        // dEnd counts every character up to the end of the name, including leading spaces, quotes
        // or a '-'. For "<<-EOF" it covers "-EOF" while the delimiter is "EOF".
        int dEnd = start + 2;
        int qStart = dEnd;

        // Search for a delimiter beginning with a letter and starting after
        // the "<<", ending at the first whitespace that follows it.
        for (char c : name.toCharArray()) {
            // Whitespace after the first letter closes the name. Later characters only advance
            // qStart, so qStart ends at the end of the first line while dEnd stops after the
            // name.
            if (Character.isWhitespace(c)) {
                if (containsLetter) {
                    pastName = true;
                }
            } else if (Character.isLetter(c) && !pastName) {
                delim.append(c);
                containsLetter = true;
            } else if (Character.isDigit(c) && containsLetter && !pastName) {
                // Only support delimiters that start with a letter.
                delim.append(c);
            }

            if (!pastName) {
                dEnd++;
            }

            qStart++;
        }

        // The index is within string, not text. If the first line had no letter, the delimiter is
        // empty and the first line break ends the body.
        int qEnd = string.indexOf("\n" + delim.toString());
        if (qEnd == -1) {
            return null;
        }

        // The "\n" and the name skip the closing line, e.g. 4 for "EOF".
        qEnd += start + delim.length() + 1;

        return new HereDocument(start, dEnd, qStart, qEnd);
    }

    public Pattern backticks() {
        // There are three forms. Backtick commands may cross a line break only after a character.
        // $((...)) runs greedily to the last "))" on its line. $(...) stops at the first ')', so
        // "$(a $(b))" yields "$(a $(b)".
        return Pattern.compile("`((.[\r\n])|(.))*?`|\\$\\(\\(.*\\)\\)|\\$\\(((.[\r\n])|(.))*?\\)");
    }

    @Override
    public Pattern comments() {
        // A '#' counts only after whitespace, which includes the newline ending the previous line,
        // or at the start of the input, so "${#x}" is not a comment. A ": '...'" no-op with a
        // quoted argument is also treated as a comment and may span lines.
        return Pattern.compile("\\s#.*|\\s: '([\r\n]|.)*?'|^#.*");
    }

    public Pattern heredelim() {
        return Pattern.compile("<<([\r\n]|.)*");
    }

    @Override
    public Pattern keywords() {
        return Pattern.compile("\\b(ash|awk|base64|basename|bash|bc|blkid|break|bunzip2|busybox|bzcat|bzip2" +
                "|cal|case|cat|cd|chat|chattr|chgrp|chmod|chown|chroot|chrt|cksum|clear|comm|continue" +
                "|cp|crond|crontab|cut|date|dd|depmod|devmem|df|diff|dirname|dmesg|dnsd|dnsdomainname" +
                "|do|done|dos2unix|du|echo|egrep|elif|else|endif|env|esac|exit|expand|export|expr|false" +
                "|fgrep|fi|find|fold|for|free|fsck|ftpget|ftpput|function|fuser|getopt|getopts|getprop" +
                "|grep|groups|gunzip|gzip|hd|head|hexdump|hostid|hostname|httpd|id|if|ifconfig|in|insmod" +
                "|install|ionice|iostat|ip|ipaddr|kill|killall|less|ln|ls|lsmod|lsof|md5sum|mkdir|mke2fs" +
                "|mkfifo|mknod|modprobe|more|mount|mv|nice|nslookup|pgrep|pidof|ping|pkill|pm|printenv|printf" +
                "|ps|pwd|rdev|read|readlink|reboot|renice|reset|return|rev|rm|rmdir|rmmod|run-parts|sed|seq|setprop" +
                "|sha1sum|sha256sum|shift|sleep|sort|split|stat|strings|sum|swapoff|swapon" +
                "|sync|sysctl|tail|tar|tee|telnet|test|then|time|timeout|toolbox|top|touch|tr|true" +
                "|tty|umount|uname|uniq|unix2dos|until|unzip|uptime|vconfig|wait|watch|wc|wget|which" +
                "|while|whoami|whois|xargs|yes|zcat)\\b");
    }

    @Override
    public Pattern numbers() {
        return Pattern.compile("\\b(\\d*[.]?\\d+)\\b");
    }

    @Override
    public Pattern operators() {
        return Pattern.compile("~|!|@|%|\\^|&|\\*|\\(|\\)|\\[|\\]|\\?|/| /|<|>|\\||\\.|,|:|;|\\+|=|\\-|\\{|\\}");
    }

    public Pattern scaler() {
        return Pattern.compile("\\$[a-zA-Z0-9_]+");
    }

    public Pattern shebang() {
        return Pattern.compile("#!/.*");
    }

    @Override
    public Pattern strings() {
        return Pattern.compile("\".*?\"|'.*?'");
    }

    @Override
    public Pattern variables() {
        // Lazy up to the first '}' with no whitespace inside: "${a:-x}" matches, "${a b}" does
        // not.
        return Pattern.compile("\\$\\{\\S+?\\}");
    }

    /**
     * Span indices are relative to the String passed to parseHereDocument. dStart is at the "<<",
     * dEnd after the delimiter word, qStart at the end of the "<<" line, and qEnd just past the
     * closing delimiter. The private constructor keeps creation inside ShellPatterns.
     */
    public static class HereDocument {
        public final int dStart;
        public final int dEnd;
        public final int qStart;
        public final int qEnd;

        private HereDocument(int dStart, int dEnd, int qStart, int qEnd) {
            this.dStart = dStart;
            this.dEnd = dEnd;
            this.qStart = qStart;
            this.qEnd = qEnd;
        }
    }

}
