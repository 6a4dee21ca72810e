package com.mobvista.msdk.interstitial;

public final class R {
	public static final class layout {
        public static final int mobvista_interstitial_activity=0x7f0a002a;
    }
	
	public static final class id {
        public static final int mobvista_interstitial_iv_close=0x7f0800a3;
        public static final int mobvista_interstitial_pb=0x7f0800a4;
        public static final int mobvista_interstitial_rl_close=0x7f0800a5;
        public static final int mobvista_interstitial_wv=0x7f0800a6;
    }
	
	public static final class drawable {
        public static final int mobvista_interstitial_close=0x7f0700b4;
        public static final int mobvista_interstitial_over=0x7f0700b5;
    }
	
	public static final class color {
        public static final int mobvista_interstitial_black=0x7f050066;
        public static final int mobvista_interstitial_white=0x7f050067;
    }
}
