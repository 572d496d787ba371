package com.cymetec.game.channel.sdk;

public final class R {
    public static final class anim {
        public static final int fade_in = 2130968589;
        public static final int fade_out = 2130968590;
        public static final int nothing = 2130968591;
    }

    public static final class color {
        public static final int BackgroundGray = 2131558400;
        public static final int BackgroundWhite = 2131558401;
        public static final int SpinnerBroder = 2131558402;
        public static final int TabNotSelectedTextColor = 2131558403;
        public static final int TabSelectedTextColor = 2131558404;
        public static final int WordWhite = 2131558405;
        public static final int background_orange = 2131558418;
        public static final int press_orange = 2131558472;
        public static final int tab_text_selector = 2131558534;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131230825;
        public static final int activity_vertical_margin = 2131230826;
    }

    public static final class drawable {
        public static final int BackgroundTransparentBlack = 2130837772;
        public static final int TabBackgroundColor = 2130837773;
        public static final int arrow_left_2 = 2130837563;
        public static final int arrow_right = 2130837564;
        public static final int arrow_right_2 = 2130837565;
        public static final int bg_sec_menu = 2130837567;
        public static final int dash_line = 2130837636;
        public static final int gobottom = 2130837659;
        public static final int ic_launcher = 2130837664;
        public static final int orange_button_shape = 2130837708;
        public static final int radio_selector = 2130837734;
        public static final int radiobox_off = 2130837735;
        public static final int radiobox_on = 2130837736;
        public static final int right_top_tag_1 = 2130837737;
        public static final int right_top_tag_2 = 2130837738;
        public static final int right_top_tag_3 = 2130837739;
        public static final int right_top_tag_4 = 2130837740;
        public static final int right_top_tag_5 = 2130837741;
        public static final int spinner_arrow_down = 2130837759;
        public static final int spinner_shape = 2130837760;
        public static final int status_button_1 = 2130837761;
        public static final int status_button_2 = 2130837762;
        public static final int status_button_3 = 2130837763;
    }

    public static final class id {
        public static final int FooterLoadingMoreTextView = 2131624124;
        public static final int FooterProgressBar = 2131624123;
        public static final int container = 2131624200;
        public static final int customListView = 2131624216;
        public static final int description_textView = 2131624206;
        public static final int download_button = 2131624205;
        public static final int head_contentLayout = 2131624125;
        public static final int icon_imageView = 2131624174;
        public static final int imageView = 2131624219;
        public static final int lvHeaderArrowIv = 2131624126;
        public static final int lvHeaderLastUpdatedTv = 2131624129;
        public static final int lvHeaderProgressBar = 2131624127;
        public static final int lvHeaderTipsTv = 2131624128;
        public static final int more_imageView = 2131624207;
        public static final int name_textView = 2131624166;
        public static final int next_imageView = 2131624091;
        public static final int other_imageView1 = 2131624208;
        public static final int other_imageView2 = 2131624210;
        public static final int other_imageView3 = 2131624212;
        public static final int other_imageView4 = 2131624214;
        public static final int other_textView1 = 2131624209;
        public static final int other_textView2 = 2131624211;
        public static final int other_textView3 = 2131624213;
        public static final int other_textView4 = 2131624215;
        public static final int pre_imageView = 2131624089;
        public static final int price_textView = 2131624203;
        public static final int progressBar1 = 2131624122;
        public static final int right_top_imageView = 2131624218;
        public static final int scrollView = 2131624032;
        public static final int size_textView = 2131624204;
        public static final int spinner = 2131624220;
        public static final int status_imageView = 2131624217;
        public static final int tabFrameLayout = 2131624202;
        public static final int tabhost = 2131624072;
        public static final int tabs = 2131624201;
        public static final int textView = 2131624143;
        public static final int title_textView = 2131624175;
        public static final int view_pager = 2131624062;
        public static final int viewpager = 2131624090;
    }

    public static final class layout {
        public static final int activity_game_view_pager = 2130903066;
        public static final int activity_main = 2130903068;
        public static final int custom_dialog = 2130903087;
        public static final int custom_listview_footer = 2130903088;
        public static final int custom_listview_header = 2130903089;
        public static final int fragment_game = 2130903124;
        public static final int fragment_game_channel = 2130903125;
        public static final int fragment_game_detail = 2130903126;
        public static final int fragment_game_list = 2130903127;
        public static final int fragment_game_list_base_item = 2130903128;
        public static final int fragment_game_list_image_item = 2130903129;
        public static final int fragment_game_list_spinner = 2130903130;
        public static final int fragment_game_list_spinner_pop = 2130903131;
        public static final int fragment_game_list_top = 2130903132;
        public static final int tabhost_tab = 2130903202;
    }

    public static final class string {
        public static final int action_settings = 2131165263;
        public static final int app_name = 2131165308;
        public static final int hello_world = 2131165386;
        public static final int str_Loading = 2131165529;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296303;
        public static final int AppTheme = 2131296304;
        public static final int LodingDialog = 2131296426;
    }
}
