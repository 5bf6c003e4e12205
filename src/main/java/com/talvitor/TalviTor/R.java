package com.talvitor.TalviTor;

public final class R {
    private R() {}

    public static final class array {
        public static int PositionIdsTest = 2130903040;
        public static int PositionTest = 2130903041;
        public static int RaceIDs = 2130903042;
        public static int RaceIdsTest = 2130903043;
        public static int Races = 2130903044;
        public static int RacesTest = 2130903045;
        public static int TimingPointIDs = 2130903046;
        public static int TimingPoints = 2130903047;

        private array() {}
    }

    public static final class color {
        public static int AliceBlue = 2131099648;
        public static int AntiqueWhite = 2131099649;
        public static int Aqua = 2131099650;
        public static int Aquamarine = 2131099651;
        public static int Azure = 2131099652;
        public static int Beige = 2131099653;
        public static int Bisque = 2131099654;
        public static int Black = 2131099655;
        public static int BlanchedAlmond = 2131099656;
        public static int Blue = 2131099657;
        public static int BlueViolet = 2131099658;
        public static int Brown = 2131099659;
        public static int BurlyWood = 2131099660;
        public static int CadetBlue = 2131099661;
        public static int Chartreuse = 2131099662;
        public static int Chocolate = 2131099663;
        public static int Coral = 2131099664;
        public static int CornflowerBlue = 2131099665;
        public static int Cornsilk = 2131099666;
        public static int Crimson = 2131099667;
        public static int Cyan = 2131099668;
        public static int DarkBlue = 2131099669;
        public static int DarkCyan = 2131099670;
        public static int DarkGoldenrod = 2131099671;
        public static int DarkGray = 2131099672;
        public static int DarkGreen = 2131099673;
        public static int DarkKhaki = 2131099674;
        public static int DarkMagenta = 2131099675;
        public static int DarkOliveGreen = 2131099676;
        public static int DarkOrange = 2131099677;
        public static int DarkOrchid = 2131099678;
        public static int DarkRed = 2131099679;
        public static int DarkSalmon = 2131099680;
        public static int DarkSeaGreen = 2131099681;
        public static int DarkSlateBlue = 2131099682;
        public static int DarkSlateGray = 2131099683;
        public static int DarkTurquoise = 2131099684;
        public static int DarkViolet = 2131099685;
        public static int DeepPink = 2131099686;
        public static int DeepSkyBlue = 2131099687;
        public static int DimGray = 2131099688;
        public static int DodgerBlue = 2131099689;
        public static int FireBrick = 2131099690;
        public static int FloralWhite = 2131099691;
        public static int ForestGreen = 2131099692;
        public static int Fuchsia = 2131099693;
        public static int Gainsboro = 2131099694;
        public static int GhostWhite = 2131099695;
        public static int Gold = 2131099696;
        public static int Goldenrod = 2131099697;
        public static int Gray = 2131099698;
        public static int Green = 2131099699;
        public static int GreenYellow = 2131099700;
        public static int Honeydew = 2131099701;
        public static int HotPink = 2131099702;
        public static int IndianRed = 2131099703;
        public static int Indigo = 2131099704;
        public static int Ivory = 2131099705;
        public static int Khaki = 2131099706;
        public static int Lavender = 2131099707;
        public static int LavenderBlush = 2131099708;
        public static int LawnGreen = 2131099709;
        public static int LemonChiffon = 2131099710;
        public static int LightBlue = 2131099711;
        public static int LightCoral = 2131099712;
        public static int LightCyan = 2131099713;
        public static int LightGoldenrodYellow = 2131099714;
        public static int LightGreen = 2131099715;
        public static int LightGrey = 2131099716;
        public static int LightPink = 2131099717;
        public static int LightSalmon = 2131099718;
        public static int LightSeaGreen = 2131099719;
        public static int LightSkyBlue = 2131099720;
        public static int LightSlateGray = 2131099721;
        public static int LightSteelBlue = 2131099722;
        public static int LightYellow = 2131099723;
        public static int Lime = 2131099724;
        public static int LimeGreen = 2131099725;
        public static int Linen = 2131099726;
        public static int Magenta = 2131099727;
        public static int Maroon = 2131099728;
        public static int MediumAquamarine = 2131099729;
        public static int MediumBlue = 2131099730;
        public static int MediumOrchid = 2131099731;
        public static int MediumPurple = 2131099732;
        public static int MediumSeaGreen = 2131099733;
        public static int MediumSlateBlue = 2131099734;
        public static int MediumSpringGreen = 2131099735;
        public static int MediumTurquoise = 2131099736;
        public static int MediumVioletRed = 2131099737;
        public static int MidnightBlue = 2131099738;
        public static int MintCream = 2131099739;
        public static int MistyRose = 2131099740;
        public static int Moccasin = 2131099741;
        public static int NavajoWhite = 2131099742;
        public static int Navy = 2131099743;
        public static int OldLace = 2131099744;
        public static int Olive = 2131099745;
        public static int OliveDrab = 2131099746;
        public static int Orange = 2131099747;
        public static int OrangeRed = 2131099748;
        public static int Orchid = 2131099749;
        public static int PaleGoldenrod = 2131099750;
        public static int PaleGreen = 2131099751;
        public static int PaleTurquoise = 2131099752;
        public static int PaleVioletRed = 2131099753;
        public static int PapayaWhip = 2131099754;
        public static int PeachPuff = 2131099755;
        public static int Peru = 2131099756;
        public static int Pink = 2131099757;
        public static int Plum = 2131099758;
        public static int PowderBlue = 2131099759;
        public static int Purple = 2131099760;
        public static int Red = 2131099761;
        public static int RosyBrown = 2131099762;
        public static int TalviTorBlue = 2131099763;
        public static int RoyalBlue = 2131099764;
        public static int SaddleBrown = 2131099765;
        public static int Salmon = 2131099766;
        public static int SandyBrown = 2131099767;
        public static int SeaGreen = 2131099768;
        public static int Seashell = 2131099769;
        public static int Sienna = 2131099770;
        public static int Silver = 2131099771;
        public static int SkyBlue = 2131099772;
        public static int SlateBlue = 2131099773;
        public static int SlateGray = 2131099774;
        public static int Snow = 2131099775;
        public static int SpringGreen = 2131099776;
        public static int SteelBlue = 2131099777;
        public static int Tan = 2131099778;
        public static int Teal = 2131099779;
        public static int Thistle = 2131099780;
        public static int Tomato = 2131099781;
        public static int Turquoise = 2131099782;
        public static int Violet = 2131099783;
        public static int Wheat = 2131099784;
        public static int White = 2131099785;
        public static int WhiteSmoke = 2131099786;
        public static int Yellow = 2131099787;
        public static int YellowGreen = 2131099788;

        private color() {}
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165266;
        public static int activity_vertical_margin = 2131165267;
        public static int dot = 2131165332;

        private dimen() {}
    }

    public static final class drawable {
        public static int border = 2131230807;
        public static int roundshapebutton = 2131230871;
        public static int roundshapebuttonred = 2131230872;

        private drawable() {}
    }

    public static final class id {
        public static int action_emergency_email_timings = 2131296317;
        public static int action_settings = 2131296324;
        public static int action_stored_results = 2131296325;
        public static int action_timing = 2131296327;
        public static int amPm = 2131296336;
        public static int buttonCancel = 2131296360;
        public static int buttonClearTime = 2131296361;
        public static int buttonOK = 2131296362;
        public static int clubTextView = 2131296388;
        public static int clubsButton = 2131296389;
        public static int clubsSpinner = 2131296390;
        public static int container = 2131296395;
        public static int control_layout = 2131296400;
        public static int editNotes = 2131296441;
        public static int editNumber = 2131296442;
        public static int editTime = 2131296443;
        public static int goButton = 2131296467;
        public static int hour = 2131296481;
        public static int list_item_text_description = 2131296507;
        public static int list_item_text_notes = 2131296508;
        public static int list_item_text_number = 2131296509;
        public static int list_item_text_time = 2131296510;
        public static int locationSpinner = 2131296512;
        public static int locationTextView = 2131296513;
        public static int minute = 2131296540;
        public static int my_toolbar = 2131296572;
        public static int nameEditText = 2131296573;
        public static int nameTextView = 2131296574;
        public static int notesEditText = 2131296592;
        public static int notesTextView = 2131296593;
        public static int numberEditText = 2131296597;
        public static int numberTextView = 2131296598;
        public static int passwordEditText = 2131296611;
        public static int passwordTextView = 2131296612;
        public static int raceDetailsButton = 2131296623;
        public static int raceSpinner = 2131296624;
        public static int raceTextView = 2131296625;
        public static int racesButton = 2131296626;
        public static int results_list = 2131296630;
        public static int results_list_content = 2131296631;
        public static int saveTimesButton = 2131296640;
        public static int seconds = 2131296661;
        public static int startTimingButton = 2131296696;
        public static int tenthSeconds = 2131296720;
        public static int textNotes = 2131296728;
        public static int textNumber = 2131296729;
        public static int textTime = 2131296733;
        public static int timePicker = 2131296745;
        public static int uploadButton = 2131296765;

        private id() {}
    }

    public static final class layout {
        public static int activity_overview = 2131492892;
        public static int activity_settings = 2131492893;
        public static int activity_timing = 2131492894;
        public static int edit_timing = 2131492911;
        public static int fragment_settings = 2131492912;
        public static int simple_spinner_dropdown_item = 2131492968;
        public static int simple_spinner_item = 2131492969;
        public static int time_picker_dialog = 2131492986;
        public static int time_picker_widget = 2131492987;
        public static int timings_list_item = 2131492988;

        private layout() {}
    }

    public static final class menu {
        public static int menu_edit_timing = 2131558400;
        public static int menu_overview = 2131558401;
        public static int menu_settings = 2131558402;

        private menu() {}
    }

    public static final class mipmap {
        public static int ic_talvitor = 2131623936;

        private mipmap() {}
    }

    public static final class string {
        public static int action_emergency_email_timings = 2131755035;
        public static int action_settings = 2131755036;
        public static int app_name = 2131755038;
        public static int cancel = 2131755042;
        public static int name = 2131755136;
        public static int nameSummary = 2131755137;
        public static int password = 2131755140;
        public static int race = 2131755146;
        public static int raceSummary = 2131755147;
        public static int settingsTitle = 2131755149;
        public static int time_set = 2131755151;
        public static int timingPoint = 2131755152;
        public static int timingPointSummary = 2131755153;
        public static int title_activity_edit_timing = 2131755154;
        public static int title_activity_settings = 2131755155;

        private string() {}
    }

    public static final class style {
        public static int AppTheme = 2131820552;
        public static int button = 2131821563;
        public static int goButton = 2131821564;

        private style() {}
    }

    public static final class xml {
        public static int preferences = 2131951616;

        private xml() {}
    }
}
