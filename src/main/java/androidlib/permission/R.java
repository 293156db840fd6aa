package androidlib.permission;

public final class R {
    private R() {
    }

    public static final class string {
        private string(){
        }

        public static final int app_name = 2131689651;

        public static final int failure = 2131689785;


        public static final int message_permission_always_failed = 2131689893;
        public static final int message_permission_rationale = 2131689894;
        public static final int no = 2131689904;
        public static final int permission_calendar = 2131689914;
        public static final int permission_camera = 2131689915;
        public static final int permission_cancel = 2131689916;
        public static final int permission_contact = 2131689917;
        public static final int permission_location = 2131689918;
        public static final int permission_microphone = 2131689919;
        public static final int permission_name_calendar = 2131689920;
        public static final int permission_name_camera = 2131689921;
        public static final int permission_name_contacts = 2131689922;
        public static final int permission_name_install = 2131689923;
        public static final int permission_name_location = 2131689924;
        public static final int permission_name_microphone = 2131689925;
        public static final int permission_name_phone = 2131689926;
        public static final int permission_name_sensors = 2131689927;
        public static final int permission_name_sms = 2131689928;
        public static final int permission_name_storage = 2131689929;
        public static final int permission_phone = 2131689930;
        public static final int permission_sensors = 2131689931;
        public static final int permission_setting = 2131689932;
        public static final int permission_sms = 2131689933;
        public static final int permission_storage = 2131689934;
        public static final int resume = 2131689969;
        public static final int setting = 2131689994;
        public static final int successfully = 2131690040;
        public static final int title_dialog = 2131690096;
    }
}
