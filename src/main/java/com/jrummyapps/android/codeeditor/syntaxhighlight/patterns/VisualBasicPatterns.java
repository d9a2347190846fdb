package com.jrummyapps.android.codeeditor.syntaxhighlight.patterns;

import java.util.regex.Pattern;

/**
 * Regular expression patterns for Visual Basic and VBScript, whose keywords ignore case.
 */
public class VisualBasicPatterns extends GlobalPatterns {

  @Override
  public Pattern comments() {
    // A comment starts with an apostrophe or REM and runs to the end of the line.
    return Pattern.compile("'.*|(?i)\\bREM\\b.*");
  }

  @Override
  public Pattern keywords() {
    return Pattern.compile("(?i)\\b(AddHandler|And|AndAlso|As|Boolean|ByRef|Byte|ByVal|Call|Case|Catch|Class|Const|Date|Decimal|Declare|Dim|Do|Double|Each|Else|ElseIf|End|Enum|Erase|Error|Event|Exit|False|Finally|For|Friend|Function|Get|GoTo|Handles|If|Implements|Imports|In|Inherits|Integer|Interface|Is|Let|Like|Long|Loop|Me|Mod|Module|MustOverride|MyBase|Namespace|New|Next|Not|Nothing|Object|Of|On|Option|Optional|Or|OrElse|Overloads|Overrides|ParamArray|Private|Property|Protected|Public|RaiseEvent|ReDim|Resume|Return|Select|Set|Shared|Short|Single|Static|Step|Stop|String|Structure|Sub|Then|Throw|To|True|Try|TypeOf|Until|Variant|Wend|When|While|With|WithEvents|Xor)\\b");
  }

  @Override
  public Pattern strings() {
    // Only double quotes make a string; a doubled quote stands for one quote inside it.
    return Pattern.compile("\"(?:\"\"|[^\"\\n])*\"");
  }

}
