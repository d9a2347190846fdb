package com.jrummyapps.android.codeeditor;

/**
 * Wrapper class for the library's resources
 */
public final class R {

    private R() {
    }

    /**
     * Wrapper class for the library's attribute resources
     */
    public final static class attr {
        public static final int codeeditor_auto_indent = 2130772154;
        public static final int codeeditor_file_extension = 2130772155;
        public static final int codeeditor_fill_viewport = 2130772156;
        public static final int codeeditor_font_family = 2130772157;
        public static final int codeeditor_history = 2130772158;
        public static final int codeeditor_line_numbers = 2130772159;
        public static final int codeeditor_max_history = 2130772160;
        public static final int codeeditor_syntax_highlight = 2130772161;
        public static final int codeeditor_syntax_highlight_theme = 2130772162;
        public static final int codeeditor_text_size = 2130772163;
        public static final int codeeditor_wrap_lines = 2130772164;

        private attr() {
        }
    }

    /**
     * Wrapper class for the library's attribute styleable
     */
    public static final class styleable {

        public static final int[] CodeEditor = {
                attr.codeeditor_auto_indent,
                attr.codeeditor_file_extension,
                attr.codeeditor_fill_viewport,
                attr.codeeditor_font_family,
                attr.codeeditor_history,
                attr.codeeditor_line_numbers,
                attr.codeeditor_max_history,
                attr.codeeditor_syntax_highlight,
                attr.codeeditor_syntax_highlight_theme,
                attr.codeeditor_text_size,
                attr.codeeditor_wrap_lines
        };

        public static final int CodeEditor_codeeditor_auto_indent = 0;
        public static final int CodeEditor_codeeditor_file_extension = 1;
        public static final int CodeEditor_codeeditor_fill_viewport = 2;
        public static final int CodeEditor_codeeditor_font_family = 3;
        public static final int CodeEditor_codeeditor_history = 4;
        public static final int CodeEditor_codeeditor_line_numbers = 5;
        public static final int CodeEditor_codeeditor_max_history = 6;
        public static final int CodeEditor_codeeditor_syntax_highlight = 7;
        public static final int CodeEditor_codeeditor_syntax_highlight_theme = 8;
        public static final int CodeEditor_codeeditor_text_size = 9;
        public static final int CodeEditor_codeeditor_wrap_lines = 10;

        private styleable() {
        }
    }

    /**
     * Wrapper class for the library's id resources
     */
    public static final class id {
        public static final int codeeditor = 2131361990;
        public static final int codescroller = 2131361991;
        public static final int redo = 2131362500;
        public static final int undo = 2131362951;

        private id() {
        }
    }
}
