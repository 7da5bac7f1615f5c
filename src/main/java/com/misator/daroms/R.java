package com.misator.daroms;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int letter_bottom_blue=0x7f050000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static final int drawer_shadow=0x7f020000;
        public static final int dreamcast=0x7f020001;
        public static final int gameboy=0x7f020002;
        public static final int gameboy_advance=0x7f020003;
        public static final int ic_action_download=0x7f020004;
        public static final int ic_action_search=0x7f020005;
        public static final int ic_drawer=0x7f020006;
        public static final int ic_launcher=0x7f020007;
        public static final int mame=0x7f020008;
        public static final int nes=0x7f020009;
        public static final int nintendo_64=0x7f02000a;
        public static final int nintendo_ds=0x7f02000b;
        public static final int playstation=0x7f02000c;
        public static final int sega_game_gear=0x7f02000d;
        public static final int sega_genesis=0x7f02000e;
        public static final int sega_master_system=0x7f02000f;
        public static final int super_nintendo=0x7f020010;
    }
    public static final class id {
        public static final int category_browse_fragment=0x7f0a0003;
        public static final int category_browse_menu_search=0x7f0a002a;
        public static final int category_description=0x7f0a000a;
        public static final int category_image=0x7f0a0009;
        public static final int category_list=0x7f0a0020;
        public static final int category_title=0x7f0a000b;
        public static final int category_view_fragment=0x7f0a0000;
        public static final int category_view_header_border=0x7f0a0013;
        public static final int category_view_header_bottom=0x7f0a0014;
        public static final int category_view_header_description=0x7f0a000d;
        public static final int category_view_header_emulator_content=0x7f0a000f;
        public static final int category_view_header_emulator_title=0x7f0a000e;
        public static final int category_view_header_image=0x7f0a000c;
        public static final int category_view_header_info_content=0x7f0a0011;
        public static final int category_view_header_info_title=0x7f0a0010;
        public static final int category_view_header_letters=0x7f0a0012;
        public static final int category_view_layout=0x7f0a0021;
        public static final int category_view_list=0x7f0a0022;
        public static final int category_view_loading=0x7f0a0024;
        public static final int category_view_menu_search=0x7f0a002b;
        public static final int category_view_no_sd=0x7f0a0023;
        public static final int category_view_row_dls=0x7f0a0017;
        public static final int category_view_row_name=0x7f0a0015;
        public static final int category_view_row_progress=0x7f0a0018;
        public static final int category_view_row_size=0x7f0a0016;
        public static final int category_view_row_status=0x7f0a0019;
        public static final int download_row_category=0x7f0a001c;
        public static final int download_row_name=0x7f0a001a;
        public static final int download_row_progress=0x7f0a001d;
        public static final int download_row_size=0x7f0a001b;
        public static final int download_row_status=0x7f0a001e;
        public static final int drawer_layout=0x7f0a0001;
        public static final int left_drawer=0x7f0a0002;
        public static final int letter_bottom=0x7f0a0008;
        public static final int letter_button=0x7f0a0007;
        public static final int main_layout=0x7f0a001f;
        public static final int menu_downloads=0x7f0a0029;
        public static final int search_header_border=0x7f0a0028;
        public static final int search_header_description=0x7f0a0026;
        public static final int search_header_for=0x7f0a0027;
        public static final int search_header_margin=0x7f0a0025;
        public static final int search_layout=0x7f0a0004;
        public static final int search_list=0x7f0a0005;
        public static final int search_no_sd=0x7f0a0006;
    }
    public static final class layout {
        public static final int activity_category_view=0x7f030000;
        public static final int activity_download_list=0x7f030001;
        public static final int activity_main=0x7f030002;
        public static final int activity_search=0x7f030003;
        public static final int category_letter=0x7f030004;
        public static final int category_row=0x7f030005;
        public static final int category_view_header=0x7f030006;
        public static final int category_view_row=0x7f030007;
        public static final int download_row=0x7f030008;
        public static final int drawer_item=0x7f030009;
        public static final int fragment_category_browse=0x7f03000a;
        public static final int fragment_category_view=0x7f03000b;
        public static final int search_header=0x7f03000c;
    }
    public static final class menu {
        public static final int activity_category_browse=0x7f090000;
        public static final int activity_category_view=0x7f090001;
        public static final int activity_download_list=0x7f090002;
        public static final int main=0x7f090003;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int category_description_text=0x7f070001;
        public static final int category_header_emulator_title=0x7f070004;
        public static final int category_header_information_title=0x7f070005;
        public static final int download_list_no_downloads=0x7f070007;
        public static final int gateway_url=0x7f070003;
        public static final int loading=0x7f07000e;
        public static final int menu_settings=0x7f070009;
        public static final int no_extract_text=0x7f07000f;
        public static final int no_sd_access=0x7f070008;
        public static final int search_header_searching=0x7f07000d;
        public static final int search_widget_hint=0x7f07000c;
        public static final int title_activity_category_view=0x7f070002;
        public static final int title_activity_download_list=0x7f070006;
        public static final int title_activity_main=0x7f07000a;
        public static final int title_activity_search=0x7f07000b;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
    }
}
