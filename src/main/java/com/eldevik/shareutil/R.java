package com.eldevik.shareutil;

public final class R {
    public static final class drawable {
        public static int ic_launcher=0x7f020034;
        public static int wechat=0x7f0200e8;
        public static int wechat_moments=0x7f0200e9;
        public static int weibo=0x7f0200ea;
    }
    public static final class id {
        public static int ButtonCancel=0x7f0900e9;
        public static int ButtonLayout=0x7f0900eb;
        public static int hello=0x7f0900c8;
        public static int relativeLayout2=0x7f09002a;
        public static int text_wechat=0x7f0900ef;
        public static int text_weibo=0x7f0900ed;
        public static int topline=0x7f0900e8;
        public static int wechat=0x7f0900ee;
        public static int wechat_moments=0x7f0900ec;
    }
    public static final class layout {
        public static int activity_weixin2=0x7f030028;
        public static int dialog_share=0x7f030032;
        public static int main=0x7f030052;
    }
    public static final class string {
        public static int app_name=0x7f06001e;
    }
}
