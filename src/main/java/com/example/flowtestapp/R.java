package com.example.flowtestapp;

public final class R {
    public static final class color {
        public static int accent_danger = 2131034137;
        public static int accent_info = 2131034138;
        public static int accent_success = 2131034141;
        public static int accent_warn = 2131034142;
        public static int black = 2131034149;
        public static int border_soft = 2131034150;
        public static int on_primary = 2131034839;
        public static int on_secondary = 2131034840;
        public static int on_tertiary = 2131034841;
        public static int primary = 2131034842;
        public static int secondary = 2131034853;
        public static int surface_app = 2131034858;
        public static int surface_card = 2131034859;
        public static int surface_field = 2131034860;
        public static int surface_panel = 2131034861;
        public static int tertiary = 2131034868;
        public static int text_primary = 2131034869;
        public static int text_secondary = 2131034870;
        public static int white = 2131034873;

        private color() {}
    }
    public static final class drawable {
        public static int bg_bluetooth_circle = 2131165307;
        public static int bg_soft_card = 2131165308;
        public static int bg_soft_panel = 2131165309;
        public static int bg_table_cell = 2131165310;
        public static int ic_bluetooth_symbol = 2131165325;
        public static int ic_launcher_background = 2131165335;
        public static int ic_launcher_foreground = 2131165336;

        private drawable() {}
    }
    public static final class id {
        public static int btnBluetooth = 2131230818;
        public static int btnBurgerMenu = 2131230819;
        public static int btnDialogClear = 2131230820;
        public static int btnDialogExport = 2131230821;
        public static int btnSaveResult = 2131230822;
        public static int btnToggleMap = 2131230823;
        public static int etAddress = 2131230905;
        public static int etComment = 2131230906;
        public static int etGps = 2131230907;
        public static int etPs = 2131230908;
        public static int mapContainer = 2131230971;
        public static int menu_edit_hydrants = 2131230997;
        public static int menu_hs_cloud = 2131230998;
        public static int menu_info = 2131230999;
        public static int menu_results = 2131231000;
        public static int menu_update = 2131231001;
        public static int spHydrant = 2131231140;
        public static int spMapStyle = 2131231141;
        public static int tableResults = 2131231166;
        public static int tvAppHeader = 2131231214;
        public static int tvCloudStatusBadge = 2131231215;
        public static int tvMapStatus = 2131231216;
        public static int tvPd = 2131231217;
        public static int tvQ = 2131231218;
        public static int tvResultsInfo = 2131231219;
        public static int tvSn = 2131231220;
        public static int tvStatus = 2131231221;
        public static int webMap = 2131231238;

        private id() {}
    }
    public static final class layout {
        public static int activity_main = 2131427356;
        public static int dialog_results = 2131427373;

        private layout() {}
    }
    public static final class menu {
        public static int burger_menu = 2131558400;

        private menu() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;

        private mipmap() {}
    }
    public static final class string {
        public static int adres_label = 2131820571;
        public static int adres_z_gps = 2131820572;
        public static int app_name = 2131820574;
        public static int cloud_on_badge = 2131820594;
        public static int eksportuj = 2131820596;
        public static int gps_przyklad = 2131820602;
        public static int hydrant_z_k = 2131820604;
        public static int komentarz_label = 2131820607;
        public static int lokalizacja_gps_wspolrzedne = 2131820617;
        public static int mapa_brak_lokalizacji = 2131820634;
        public static int mapa_gps_on = 2131820635;
        public static int mapa_oczekiwanie_lokalizacja = 2131820636;
        public static int mapa_wlacz_lokalizacje = 2131820637;
        public static int mapa_wspolrzedne_format = 2131820638;
        public static int menu_aktualizacja = 2131820661;
        public static int menu_edycja_hydrantow = 2131820662;
        public static int menu_glowne = 2131820663;
        public static int menu_hs_cloud = 2131820664;
        public static int menu_info_o_programie = 2131820665;
        public static int menu_wyniki = 2131820666;
        public static int pd_label = 2131820734;
        public static int pokaz_mape = 2131820735;
        public static int polacz_rozlacz_bluetooth = 2131820736;
        public static int ps_label = 2131820737;
        public static int q_label = 2131820738;
        public static int sn_default = 2131820745;
        public static int sn_format = 2131820746;
        public static int status_format = 2131820748;
        public static int status_niepolaczono = 2131820749;
        public static int ukryj_mape = 2131820750;
        public static int uwagi_do_pomiaru = 2131820751;
        public static int value_default = 2131820752;
        public static int wyczysc_wyniki = 2131820753;
        public static int wyniki_count_format = 2131820754;
        public static int wyniki_zero = 2131820755;
        public static int zapisz = 2131820756;

        private string() {}
    }
    public static final class style {
        public static int Base_Theme_FlowTestApp = 2131886169;
        public static int Theme_FlowTestApp = 2131886632;

        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;

        private xml() {}
    }
    /**
     * Private constructor to prevent instantiation 
     */
    private R() {}
}
