/*
 * Supplies the Perl keyword regex, listing built-in functions and control words such as my, sub
 * and foreach, in place of the GlobalPatterns one.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for Perl.
 */
public class PerlPatterns extends GlobalPatterns {

  @Override
  public Pattern keywords() {
    // A boundary lies between a sigil and a letter, so the name in "$index" or "@keys" is colored
    // as a keyword. For "lcfirst", "lc" is tried first, the \b after it fails, and the regex
    // backtracks to "lcfirst". "tr" followed by "/" matches, since "/" is not a word character.
    return Pattern.compile("\\b(abs|accept|alarm|atan2|bind|binmode|chdir|chmod|chomp|chop|chown|chr|chroot|close|closedir|connect|cos|crypt|defined|delete|each|endgrent|endhostent|endnetent|endprotoent|endpwent|endservent|eof|exec|exists|exp|fcntl|fileno|flock|fork|format|formline|getc|getgrent|getgrgid|getgrnam|gethostbyaddr|gethostbyname|gethostent|getlogin|getnetbyaddr|getnetbyname|getnetent|getpeername|getpgrp|getppid|getpriority|getprotobyname|getprotobynumber|getprotoent|getpwent|getpwnam|getpwuid|getservbyname|getservbyport|getservent|getsockname|getsockopt|glob|gmtime|grep|hex|index|int|ioctl|join|keys|kill|lc|lcfirst|length|link|listen|localtime|lock|log|lstat|map|mkdir|msgctl|msgget|msgrcv|msgsnd|oct|open|opendir|ord|pack|pipe|pop|pos|print|printf|prototype|push|quotemeta|rand|read|readdir|readline|readlink|readpipe|recv|rename|reset|reverse|rewinddir|rindex|rmdir|scalar|seek|seekdir|select|semctl|semget|semop|send|setgrent|sethostent|setnetent|setpgrp|setpriority|setprotoent|setpwent|setservent|setsockopt|shift|shmctl|shmget|shmread|shmwrite|shutdown|sin|sleep|socket|socketpair|sort|splice|split|sprintf|sqrt|srand|stat|study|substr|symlink|syscall|sysopen|sysread|sysseek|system|syswrite|tell|telldir|time|times|tr|truncate|uc|ucfirst|umask|undef|unlink|unpack|unshift|utime|values|vec|wait|waitpid|warn|write|bless|caller|continue|dbmclose|dbmopen|die|do|dump|else|elsif|eval|exit|for|foreach|goto|if|import|last|local|my|next|no|our|package|redo|ref|require|return|sub|tie|tied|unless|untie|until|use|wantarray|while)\\b");
  }

}
