package com.cynotro.tools.client;

public final class R {
    public static final class drawable {
        public static final int client_notification=0x7f020024;
    }
    public static final class id {
        public static final int client_download_title=0x7f0800b8;
        public static final int client_have_download=0x7f0800b9;
        public static final int client_pb=0x7f0800ba;
        public static final int icon=0x7f0800b4;
        public static final int text=0x7f0800b6;
        public static final int time=0x7f0800b7;
        public static final int title=0x7f0800b5;
    }
    public static final class layout {
        public static final int client_notification_content_view=0x7f030019;
        public static final int client_notifpd=0x7f03001a;
    }
    public static final class string {
        public static final int client_cancel=0x7f060005;
        public static final int client_checking=0x7f060000;
        public static final int client_down=0x7f060009;
        public static final int client_down_over=0x7f06000a;
        public static final int client_download_failed=0x7f06000c;
        public static final int client_download_on=0x7f06000b;
        public static final int client_down_title=0x7f06000d;
        public static final int client_error=0x7f06000f;
        public static final int client_isnew=0x7f060002;
        public static final int client_network_unavailable=0x7f06000e;
        public static final int client_nowebornosd=0x7f060007;
        public static final int client_no_sdcard=0x7f060010;
        public static final int client_prompt=0x7f060003;
        public static final int client_repeatprompt=0x7f060008;
        public static final int client_retry=0x7f060011;
        public static final int client_sdcard_size_error=0x7f060012;
        public static final int client_server_error=0x7f060013;
        public static final int client_sure=0x7f060004;
        public static final int client_updatecontent=0x7f060006;
        public static final int client_waiting=0x7f060001;
    }
}
