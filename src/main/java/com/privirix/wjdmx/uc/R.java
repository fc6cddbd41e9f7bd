package com.privirix.wjdmx.uc;

public final class R {

	public static final class attr {

	}

	public static final class drawable {

		public static final int app_icon=0x7f020000;

		public static final int ssdk_auth_title_back=0x7f020001;

		public static final int ssdk_back_arr=0x7f020002;

		public static final int ssdk_logo=0x7f020003;

		public static final int ssdk_title_div=0x7f020004;

	}

	public static final class string {

		public static final int app_name=0x7f030046;

		public static final int baidutieba=0x7f03003c;

		public static final int baidutieba_client_inavailable=0x7f03000e;

		public static final int bluetooth=0x7f030032;

		public static final int douban=0x7f03001f;

		public static final int dropbox=0x7f030029;

		public static final int email=0x7f03001a;

		public static final int evernote=0x7f030021;

		public static final int facebook=0x7f030016;

		public static final int facebookmessenger=0x7f03003b;

		public static final int flickr=0x7f030027;

		public static final int foursquare=0x7f030024;

		public static final int google_plus_client_inavailable=0x7f030005;

		public static final int googleplus=0x7f030023;

		public static final int instagram=0x7f03002b;

		public static final int instagram_client_inavailable=0x7f030008;

		public static final int instapager_email_or_password_incorrect=0x7f03003a;

		public static final int instapager_login_html=0x7f030000;

		public static final int instapaper=0x7f030035;

		public static final int instapaper_email=0x7f030036;

		public static final int instapaper_login=0x7f030038;

		public static final int instapaper_logining=0x7f030039;

		public static final int instapaper_pwd=0x7f030037;

		public static final int kaixin=0x7f030019;

		public static final int kakaostory=0x7f030030;

		public static final int kakaostory_client_inavailable=0x7f03000c;

		public static final int kakaotalk=0x7f03002f;

		public static final int kakaotalk_client_inavailable=0x7f03000b;

		public static final int laiwang=0x7f03003d;

		public static final int laiwang_client_inavailable=0x7f03000f;

		public static final int laiwangmoments=0x7f03003e;

		public static final int line=0x7f030031;

		public static final int line_client_inavailable=0x7f03000a;

		public static final int linkedin=0x7f030022;

		public static final int mingdao=0x7f03002e;

		public static final int mingdao_share_content=0x7f030042;

		public static final int neteasemicroblog=0x7f03001e;

		public static final int pinterest=0x7f030026;

		public static final int pinterest_client_inavailable=0x7f030007;

		public static final int pocket=0x7f030034;

		public static final int qq=0x7f030025;

		public static final int qq_client_inavailable=0x7f030006;

		public static final int qzone=0x7f030012;

		public static final int renren=0x7f030018;

		public static final int share_to_baidutieba=0x7f03003f;

		public static final int share_to_mingdao=0x7f030043;

		public static final int share_to_qq=0x7f030041;

		public static final int share_to_qzone=0x7f030040;

		public static final int share_to_qzone_default=0x7f030044;

		public static final int shortmessage=0x7f03001b;

		public static final int sinaweibo=0x7f030010;

		public static final int sohumicroblog=0x7f03001c;

		public static final int sohusuishenkan=0x7f03001d;

		public static final int tencentweibo=0x7f030011;

		public static final int tumblr=0x7f030028;

		public static final int twitter=0x7f030017;

		public static final int use_login_button=0x7f030045;

		public static final int vkontakte=0x7f03002a;

		public static final int website=0x7f030002;

		public static final int wechat=0x7f030013;

		public static final int wechat_client_inavailable=0x7f030004;

		public static final int wechatfavorite=0x7f030015;

		public static final int wechatmoments=0x7f030014;

		public static final int weibo_oauth_regiseter=0x7f030001;

		public static final int weibo_upload_content=0x7f030003;

		public static final int whatsapp=0x7f030033;

		public static final int whatsapp_client_inavailable=0x7f03000d;

		public static final int yixin=0x7f03002c;

		public static final int yixin_client_inavailable=0x7f030009;

		public static final int yixinmoments=0x7f03002d;

		public static final int youdao=0x7f030020;

	}

}
