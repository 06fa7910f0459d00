package ru.melvaza.rexl;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int alignments=0x7f040002;
        public static final int colors=0x7f040000;
        public static final int value_color=0x7f040003;
        public static final int value_colors=0x7f040001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int favorites=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int info=0x7f020002;
        public static final int other=0x7f020003;
        public static final int title=0x7f020004;
        public static final int tools=0x7f020005;
    }
    public static final class id {
        public static final int about_background=0x7f070000;
        public static final int author_name=0x7f070002;
        public static final int btn_save=0x7f070005;
        public static final int content=0x7f07000f;
        public static final int font_size=0x7f070007;
        public static final int font_size_text=0x7f070006;
        public static final int info=0x7f070010;
        public static final int inversion=0x7f07000e;
        public static final int left_margin=0x7f07000a;
        public static final int line_spacing=0x7f070008;
        public static final int name_book=0x7f070003;
        public static final int picture=0x7f070001;
        public static final int setting=0x7f070011;
        public static final int sp_align=0x7f07000d;
        public static final int sp_back_color=0x7f07000c;
        public static final int sp_font_color=0x7f07000b;
        public static final int text=0x7f070004;
        public static final int top_margin=0x7f070009;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int content=0x7f030001;
        public static final int content_item=0x7f030002;
        public static final int setting=0x7f030003;
    }
    public static final class menu {
        public static final int main_menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
