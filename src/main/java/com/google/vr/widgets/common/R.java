package com.google.vr.widgets.common;

public final class R
{

    public static final class style
    {

        public static final int ControlButton = 2131361979;
    }

    public static final class layout
    {

        public static final int ui_view_embed = 2130968667;
    }

    public static final class id
    {

        public static final int cardboard_button = 2131624235;
        public static final int control_layout = 2131624234;
        public static final int fullscreen_back_button = 2131624232;
        public static final int fullscreen_button = 2131624236;
        public static final int info_button = 2131624233;
        public static final int vrwidget_inner_view = 2131623947;
    }

    public static final class drawable
    {

        public static final int quantum_ic_arrow_back_white_24 = 2130837602;
        public static final int quantum_ic_cardboard_white_24 = 2130837605;
        public static final int quantum_ic_fullscreen_white_24 = 2130837606;
        public static final int quantum_ic_info_white_24 = 2130837607;
    }

    public static final class dimen
    {

        public static final int button_padding = 2131296336;
    }


}
