package fenrelia.smartlauncher.notifier;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int onlyOldVersions = 2131165184;
    }
    public static final class color {
        public static final int accent_color = 2131230720;
        public static final int button_pressed = 2131230721;
        public static final int button_pressed_transparent = 2131230722;
        public static final int lollipopgreen = 2131230723;
        public static final int text_button = 2131230724;
        public static final int texth1 = 2131230725;
    }
    public static final class drawable {
        public static final int btn_flat_normal = 2130837504;
        public static final int btn_flat_pressed = 2130837505;
        public static final int btn_flat_selector = 2130837506;
        public static final int dialog_button = 2130837507;
        public static final int dialog_button_pressed = 2130837508;
        public static final int genuine = 2130837509;
        public static final int ic_arrow_back = 2130837510;
        public static final int ic_download = 2130837511;
        public static final int ic_geniune = 2130837512;
        public static final int ic_launcher = 2130837513;
        public static final int ic_launcher_missing = 2130837514;
        public static final int ic_pirated = 2130837515;
        public static final int ic_search = 2130837516;
        public static final int ic_trusted = 2130837517;
        public static final int music_switch_thumb = 2130837518;
        public static final int music_switch_track = 2130837519;
        public static final int preview = 2130837520;
        public static final int preview_shadow = 2130837521;
        public static final int switch_bg_activated_holo_light = 2130837522;
        public static final int switch_bg_disabled_holo_light = 2130837523;
        public static final int switch_bg_focused_holo_light = 2130837524;
        public static final int switch_bg_holo_light = 2130837525;
        public static final int switch_thumb_activated_holo_light = 2130837526;
        public static final int switch_thumb_disabled_holo_light = 2130837527;
        public static final int switch_thumb_holo_light = 2130837528;
        public static final int switch_thumb_pressed_holo_light = 2130837529;
        public static final int transparent = 2130837530;
        public static final int tutorial = 2130837531;
    }
    public static final class id {
        public static final int RelativeLayout1 = 2131427336;
        public static final int appIcon = 2131427345;
        public static final int appListView = 2131427337;
        public static final int appName = 2131427347;
        public static final int back = 2131427329;
        public static final int buttonbar = 2131427342;
        public static final int buttonsPanel = 2131427333;
        public static final int content = 2131427340;
        public static final int getSL = 2131427334;
        public static final int loadingInfo = 2131427339;
        public static final int message = 2131427341;
        public static final int negativeButton = 2131427343;
        public static final int positiveButton = 2131427344;
        public static final int preview = 2131427332;
        public static final int progressBar = 2131427338;
        public static final int removeAfterApply = 2131427335;
        public static final int rotateWithActivity = 2131427331;
        public static final int search = 2131427348;
        public static final int switch1 = 2131427346;
        public static final int title = 2131427330;
        public static final int wallpaper = 2131427328;
    }
    public static final class integer {
        public static final int minSLversion = 2131296256;
    }
    public static final class layout {
        public static final int activity_no_sl = 2130903040;
        public static final int blacklist = 2130903041;
        public static final int dialog_simple_material = 2130903042;
        public static final int empty = 2130903043;
        public static final int genuinedialog = 2130903044;
        public static final int header = 2130903045;
        public static final int row = 2130903046;
    }
    public static final class menu {
        public static final int options_menu = 2131361792;
    }
    public static final class string {
        public static final int CallSMSNotificationSummary = 2131034120;
        public static final int CallSMSNotificationTitle = 2131034121;
        public static final int ExtraNotificationSummary = 2131034122;
        public static final int ExtraNotificationSummary43 = 2131034123;
        public static final int ExtraNotificationTitle = 2131034124;
        public static final int accessibility_service_description = 2131034112;
        public static final int app_name = 2131034113;
        public static final int blackListSummary = 2131034125;
        public static final int blackListTitle = 2131034126;
        public static final int blacklistHint = 2131034127;
        public static final int downloadSLFree = 2131034134;
        public static final int enableNotification = 2131034114;
        public static final int enableNotificationButton = 2131034135;
        public static final int end_configuration = 2131034115;
        public static final int genuineMessage = 2131034128;
        public static final int genuineNotMessage = 2131034129;
        public static final int genuineNotTitle = 2131034130;
        public static final int genuineTitle = 2131034131;
        public static final int loadingInfo = 2131034136;
        public static final int next = 2131034116;
        public static final int removeAfterApply = 2131034137;
        public static final int search = 2131034138;
        public static final int sortingInfo = 2131034139;
        public static final int status_active = 2131034117;
        public static final int status_inactive = 2131034118;
        public static final int tutorial_title = 2131034119;
        public static final int updateRequired = 2131034132;
        public static final int updateRequiredSummary = 2131034133;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099654;
        public static final int AppThemeButton = 2131099655;
        public static final int MyTheme_BlackListTheme = 2131099649;
        public static final int MyTheme_DarkDialog = 2131099650;
        public static final int MyTheme_Dialog = 2131099651;
        public static final int Theme_MyTheme = 2131099652;
        public static final int materialDialogBottomButton = 2131099653;
    }
    public static final class xml {
        public static final int accessibility_service_config = 2130968576;
        public static final int pref_notifications = 2130968577;
        public static final int pref_notify = 2130968578;
    }
}
