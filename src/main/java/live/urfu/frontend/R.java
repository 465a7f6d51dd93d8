package live.urfu.frontend;

/**
 * Resource IDs of the application.
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int arrow = 0x7f040002;
        public static int ava = 0x7f040003;
        public static int bell = 0x7f040004;
        public static int bookmarkbottom1 = 0x7f040005;
        public static int bookmarkfilling = 0x7f040006;
        public static int bookmarkn = 0x7f040007;
        public static int calendar = 0x7f040008;
        public static int camera = 0x7f040009;
        public static int check_circle = 0x7f04000a;
        public static int chevron_left = 0x7f04000b;
        public static int clock = 0x7f04000c;
        public static int comment = 0x7f04000d;
        public static int commentbottom = 0x7f04000e;
        public static int edit = 0x7f04000f;
        public static int eye = 0x7f040010;
        public static int flag = 0x7f040011;
        public static int gift = 0x7f040012;
        public static int heartlast = 0x7f040013;
        public static int home = 0x7f040014;
        public static int home_icon = 0x7f040015;
        public static int ic_launcher_background = 0x7f04001c;
        public static int ic_launcher_foreground = 0x7f04001d;
        public static int like = 0x7f04001e;
        public static int like_filling = 0x7f04001f;
        public static int likebottom = 0x7f040020;
        public static int likegreen = 0x7f040021;
        public static int liken = 0x7f040022;
        public static int loginlogo = 0x7f040023;
        public static int logo_background = 0x7f040024;
        public static int logosmall = 0x7f040025;
        public static int logowheart = 0x7f040026;
        public static int mainb = 0x7f040027;
        public static int messageb = 0x7f040028;
        public static int messagenew = 0x7f040029;
        public static int navbar = 0x7f04002a;
        public static int navbarnew = 0x7f04002b;
        public static int plus_circle = 0x7f040039;
        public static int profile = 0x7f04003a;
        public static int profileb = 0x7f04003b;
        public static int profilenew = 0x7f04003c;
        public static int profilepicked = 0x7f04003d;
        public static int resource_new = 0x7f04003e;
        public static int sakladka = 0x7f04003f;
        public static int sakladkagreen = 0x7f040040;
        public static int saveb = 0x7f040041;
        public static int savenew = 0x7f040042;
        public static int search = 0x7f040043;
        public static int settings = 0x7f040044;
        public static int x = 0x7f040045;
    }

    public static final class font {
        private font() {
        }

        public static int montserrat_bold = 0x7f050000;
        public static int montserrat_light = 0x7f050001;
        public static int montserrat_mediumitalic = 0x7f050002;
        public static int montserrat_regular = 0x7f050003;
        public static int montserrat_semibold = 0x7f050004;
        public static int montserrat_semibolditalic = 0x7f050005;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f090000;
        public static int ic_launcher_round = 0x7f090001;
        public static int logo = 0x7f090002;
        public static int logo_foreground = 0x7f090003;
        public static int logo_round = 0x7f090004;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0a0001;
    }

    public static final class color {
        private color() {
        }

        public static int black = 0x7f020002;
        public static int purple_200 = 0x7f020007;
        public static int purple_500 = 0x7f020008;
        public static int purple_700 = 0x7f020009;
        public static int splash_screen_color = 0x7f02000a;
        public static int teal_200 = 0x7f02000b;
        public static int teal_700 = 0x7f02000c;
        public static int white = 0x7f02000f;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_UrfuLive = 0x7f0b000a;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f0d0000;
        public static int data_extraction_rules = 0x7f0d0001;
        public static int network_security_config = 0x7f0d0002;
    }
}
