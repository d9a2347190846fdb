/*
 * Case-insensitive whole-word SQL pattern mixing built-in function names such as abs, avg and
 * count with reserved words and type names; every call compiles a new Pattern.
 */
package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

public class SqlPatterns extends GlobalPatterns {

    @Override
    public Pattern keywords() {
        // CASE_INSENSITIVE lets "SELECT", "select" and "Select" all match. Without UNICODE_CASE it
        // folds only ASCII letters, which covers every name here. Non-word characters satisfy \b,
        // so names are also found inside expressions such as "t.count" or "max(x)".
        return Pattern.compile("\\b(abs|avg|case|cast|coalesce|convert|count|current_timestamp|current_user|day|isnull|left" +
                "|lower|month|nullif|replace|right|session_user|space|substring|sum|system_user|upper|user|year|absolute|action|add" +
                "|after|alter|as|asc|at|authorization|begin|bigint|binary|bit|by|cascade|char|character|check|checkpoint|close" +
                "|collate|column|commit|committed|connect|connection|constraint|contains|continue|create|cube|current|current_date" +
                "|current_time|cursor|database|date|deallocate|dec|decimal|declare|default|delete|desc|distinct|double|drop" +
                "|dynamic|else|end|end-exec|escape|except|exec|execute|false|fetch|first|float|for|force|foreign|forward|free" +
                "|from|full|function|global|goto|grant|group|grouping|having|hour|ignore|index|inner|insensitive|insert|instead" +
                "|int|integer|intersect|into|is|isolation|key|last|level|load|local|max|min|minute|modify|move|name|national" +
                "|nchar|next|no|numeric|of|off|on|only|open|option|order|out|output|partial|password|precision|prepare|primary" +
                "|prior|privileges|procedure|public|read|real|references|relative|repeatable|restrict|return|returns|revoke" +
                "|rollback|rollup|rows|rule|schema|scroll|second|section|select|sequence|serializable|set|size|smallint" +
                "|static|statistics|table|temp|temporary|then|time|timestamp|to|top|transaction|translation|trigger|true" +
                "|truncate|uncommitted|union|unique|update|values|varchar|varying|view|when|where|with|work)\\b", Pattern.CASE_INSENSITIVE);
    }

}
