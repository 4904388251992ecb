package com.google.vr.internal.widgets.video;

public final class R
{

    public static final class style
    {

        public static final int CardboardDialogTheme = 2131361915;
        public static final int ControlButton = 2131361979;
        public static final int UiButton = 2131362061;
    }

    public static final class string
    {

        public static final int got_it = 2131165204;
        public static final int place_your_phone_into_cardboard = 2131165205;
        public static final int place_your_viewer_into_viewer_format = 2131165206;
        public static final int switch_viewer_action = 2131165207;
        public static final int switch_viewer_prompt = 2131165208;
        public static final int viewer_configured_dialog_title = 2131165209;
        public static final int viewer_configured_message_format = 2131165210;
    }

    public static final class layout
    {

        public static final int back_button = 2130968617;
        public static final int transition_view = 2130968663;
        public static final int ui_layer = 2130968665;
        public static final int ui_layer_with_portrait_support = 2130968666;
        public static final int ui_view_embed = 2130968667;
    }

    public static final class id
    {

        public static final int back_button = 2131624221;
        public static final int cardboard_button = 2131624235;
        public static final int control_layout = 2131624234;
        public static final int divider = 2131624227;
        public static final int fullscreen_back_button = 2131624232;
        public static final int fullscreen_button = 2131624236;
        public static final int info_button = 2131624233;
        public static final int transition_bottom_frame = 2131624225;
        public static final int transition_frame = 2131624220;
        public static final int transition_icon = 2131624223;
        public static final int transition_question_text = 2131624226;
        public static final int transition_switch_action = 2131624228;
        public static final int transition_text = 2131624224;
        public static final int transition_top_frame = 2131624222;
        public static final int ui_alignment_marker = 2131624230;
        public static final int ui_back_button = 2131624229;
        public static final int ui_settings_icon = 2131624231;
        public static final int vrwidget_inner_view = 2131623947;
    }

    public static final class drawable
    {

        public static final int ic_settings_48dp = 2130837596;
        public static final int quantum_ic_arrow_back_white_24 = 2130837602;
        public static final int quantum_ic_arrow_downward_white_24 = 2130837603;
        public static final int quantum_ic_arrow_upward_white_24 = 2130837604;
        public static final int quantum_ic_cardboard_white_24 = 2130837605;
        public static final int quantum_ic_fullscreen_white_24 = 2130837606;
        public static final int quantum_ic_info_white_24 = 2130837607;
        public static final int quantum_ic_settings_white_24 = 2130837608;
        public static final int transition = 2130837616;
    }

    public static final class dimen
    {

        public static final int alignment_marker_margin = 2131296334;
        public static final int alignment_marker_thickness = 2131296335;
        public static final int button_padding = 2131296336;
        public static final int transition_bottom_bar_height = 2131296281;
    }

    public static final class color
    {

        public static final int alignment_marker_color = 2131558416;
    }


}
