/*
 * Builds every server address the app calls by appending a fixed path to the base url from the
 * string resource server_base_url. Each method reads the base through
 * BrasaroApplication.getInstance when called, so the methods work only after the application's
 * onCreate has run. GET_FUWU is the one address fixed when the class is first loaded, so the class
 * must not be loaded before the application instance exists.
 */
package com.brasaro.user.util;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;

/**
 * The addresses of the app's server. The base comes from the setting {@code R.string.server_base_url};
 * the server stand-in (stubs/server) answers on the same paths.
 */
public class Constants {

    /**
     * The resource is read on every call rather than kept. For example, with base B,
     * GET_API_MESSAGE returns B followed by /api/message/list; no slash is trimmed, so a base
     * ending in a slash gives a double slash.
     */
    public static String BASE_URL() {
        return BrasaroApplication.getInstance().getString(R.string.server_base_url);
    }

    /** The user terms page. */
    public static final String GET_FUWU = BASE_URL() + "/static/terms.html";
    /**
     * Account addresses share the /api/user prefix: password and SMS sign-in, registration, phone
     * and registration checks, and password reset, check and change.
     */
    public static String GET_API_IM_LOGIN() { return BASE_URL() + "/api/user/login"; }
    public static String GET_API_LOGINFAST() { return BASE_URL() + "/api/user/login_sms"; }
    public static String GET_API_REGIST() { return BASE_URL() + "/api/user/register"; }
    public static String GET_API_CHECKTEL() { return BASE_URL() + "/api/user/check_tel"; }
    public static String GET_API_FINDPASSCHECK() { return BASE_URL() + "/api/user/check_registered"; }
    public static String GET_API_UPDATEPASS() { return BASE_URL() + "/api/user/reset_password"; }
    public static String GET_API_CHECKPASS() { return BASE_URL() + "/api/user/check_password"; }
    public static String GET_API_CHANGEPASS() { return BASE_URL() + "/api/user/change_password"; }
    /**
     * Phone change and the two profile reads. GET_API_MEINFO returns the me path and
     * GET_API_MYINFO the profile path, which are separate addresses.
     */
    public static String GET_API_CHANGETEL() { return BASE_URL() + "/api/user/change_tel"; }
    public static String GET_API_MEINFO() { return BASE_URL() + "/api/user/me"; }
    public static String GET_API_MECHECK() { return BASE_URL() + "/api/user/growth"; }
    public static String GET_API_MYINFO() { return BASE_URL() + "/api/user/profile"; }
    /**
     * Nickname and baby records; adding a baby and editing one use different paths, /baby/add and
     * /baby/edit.
     */
    public static String GET_API_MYINFONAME() { return BASE_URL() + "/api/user/nickname"; }
    public static String GET_API_MYINFOBABY() { return BASE_URL() + "/api/user/baby/add"; }
    public static String GET_API_EDITMYINFOBABY() { return BASE_URL() + "/api/user/baby/edit"; }
    /**
     * The two interest lists, levels and tags, both under /api/interest.
     */
    public static String GET_API_LEVELA() { return BASE_URL() + "/api/interest/levels"; }
    public static String GET_API_LEVELC() { return BASE_URL() + "/api/interest/tags"; }
    /**
     * Avatar upload and feedback; feedback is the only path with a single segment after /api.
     */
    public static String GET_API_UPDATEPIC() { return BASE_URL() + "/api/user/avatar"; }
    public static String GET_API_FEEDBACK() { return BASE_URL() + "/api/feedback"; }
    /**
     * Contact addresses under /api/contact. GET_API_CONTACTEDITNEW returns edit and
     * GET_API_CONTACTEDIT returns edit_v1, so the method names do not follow the path names.
     */
    public static String GET_API_CONTACT() { return BASE_URL() + "/api/contact/list"; }
    public static String GET_API_CONTACTADD() { return BASE_URL() + "/api/contact/add"; }
    public static String GET_API_CONTACTEDITNEW() { return BASE_URL() + "/api/contact/edit"; }
    public static String GET_API_CONTACTEDIT() { return BASE_URL() + "/api/contact/edit_v1"; }
    public static String GET_API_CONTACTDEL() { return BASE_URL() + "/api/contact/delete"; }
    public static String GET_API_CONTACTDEFAULT() { return BASE_URL() + "/api/contact/set_default"; }
    /**
     * Catalog reads under /api/catalog: categories, cities, hot items, classify, keywords and
     * zones.
     */
    public static String GET_API_All_CAT() { return BASE_URL() + "/api/catalog/categories"; }
    public static String GET_API_CITYLIST() { return BASE_URL() + "/api/catalog/cities"; }
    public static String GET_API_HOT_CAT() { return BASE_URL() + "/api/catalog/hot"; }
    public static String GET_API_GETMAINCLASSIFY() { return BASE_URL() + "/api/catalog/classify"; }
    public static String GET_API_GETMAINKEYWORDS() { return BASE_URL() + "/api/catalog/keywords"; }
    public static String GET_API_GETCOMMONZONES() { return BASE_URL() + "/api/catalog/zones"; }
    /**
     * Special topics: the home list and the goods of a topic.
     */
    public static String GET_API_GETMAINSPECIAL() { return BASE_URL() + "/api/special/home"; }
    public static String GET_API_GETSPECIALGOODS() { return BASE_URL() + "/api/special/goods"; }
    /**
     * Goods addresses under /api/goods. Like and unlike are separate paths here, whereas the
     * favourites below use a single toggle path.
     */
    public static String GET_API_GOODS_LIST() { return BASE_URL() + "/api/goods/list"; }
    public static String GET_API_GOODS_DETAIL() { return BASE_URL() + "/api/goods/detail"; }
    public static String GET_API_PRAISE() { return BASE_URL() + "/api/goods/like"; }
    public static String GET_API_DELPRAISE() { return BASE_URL() + "/api/goods/unlike"; }
    public static String GET_API_BEEN() { return BASE_URL() + "/api/goods/been"; }
    public static String GET_API_NOBUY() { return BASE_URL() + "/api/goods/notice"; }
    public static String GET_API_GOODSCOMMENTS() { return BASE_URL() + "/api/goods/comments"; }
    public static String GET_API_GOODSGOCOMMENTS() { return BASE_URL() + "/api/goods/my_comment"; }
    /**
     * Organisation detail, intro, gallery and map addresses under /api/org.
     */
    public static String GET_API_ORG_DETAIL() { return BASE_URL() + "/api/org/detail"; }
    public static String GET_API_ORG_INTRO() { return BASE_URL() + "/api/org/intro"; }
    public static String GET_API_ORG_GALLARY() { return BASE_URL() + "/api/org/gallery"; }
    public static String GET_API_ORG_MAP() { return BASE_URL() + "/api/org/map"; }
    /**
     * Teacher list, detail and visit addresses under /api/teacher.
     */
    public static String GET_API_TEAS_LIST() { return BASE_URL() + "/api/teacher/list"; }
    public static String GET_API_TEA_DETAIL() { return BASE_URL() + "/api/teacher/detail"; }
    public static String GET_API_TEA_VISIT() { return BASE_URL() + "/api/teacher/visit"; }
    /**
     * Favourites: one toggle path, three lists by kind, and delete; school favourites sit under
     * /api/school instead.
     */
    public static String GET_API_COLLECT() { return BASE_URL() + "/api/fav/toggle"; }
    public static String GET_API_FAVGOODS() { return BASE_URL() + "/api/fav/goods"; }
    public static String GET_API_FAVTEA() { return BASE_URL() + "/api/fav/teachers"; }
    public static String GET_API_FAVORG() { return BASE_URL() + "/api/fav/orgs"; }
    public static String GET_API_DELCOLLECT() { return BASE_URL() + "/api/fav/delete"; }
    public static String GET_API_GETEDUARTFAVS() { return BASE_URL() + "/api/school/fav"; }
    public static String GET_API_GETEDUFAVTLIST() { return BASE_URL() + "/api/school/favs"; }
    /**
     * Order addresses from flow info through preview to create, then list, count, detail and
     * cards. GET_API_MYORDERSCANCEL returns cancel_codes and GET_API_MYORDERSCANCELNOPAY returns
     * cancel.
     */
    public static String GET_API_FLOWINFO() { return BASE_URL() + "/api/order/flow_info"; }
    public static String GET_API_SUREINFO() { return BASE_URL() + "/api/order/preview"; }
    public static String GET_API_FLOWSAVE() { return BASE_URL() + "/api/order/create"; }
    public static String GET_API_MYORDERS() { return BASE_URL() + "/api/order/list"; }
    public static String GET_API_MYORDERSCOUNT() { return BASE_URL() + "/api/order/count"; }
    public static String GET_API_MYORDERSDETAIL() { return BASE_URL() + "/api/order/detail"; }
    public static String GET_API_CARDBAG() { return BASE_URL() + "/api/order/cards"; }
    public static String GET_API_MYORDERSCANCEL() { return BASE_URL() + "/api/order/cancel_codes"; }
    public static String GET_API_MYORDERSCANCELNOPAY() { return BASE_URL() + "/api/order/cancel"; }
    /**
     * Charge addresses, each on its own path: orders under /api/pay, tips under /api/tip and
     * videos under /api/video.
     */
    public static String GET_API_CREATE_PAY() { return BASE_URL() + "/api/pay/charge"; }
    public static String GET_API_GETDASHANGPAY() { return BASE_URL() + "/api/tip/charge"; }
    public static String GET_API_PAYVIDEOORDER() { return BASE_URL() + "/api/video/charge"; }
    public static String GET_API_GETDASHANGODER() { return BASE_URL() + "/api/tip/order"; }
    /**
     * Message list and delete under /api/message.
     */
    public static String GET_API_MESSAGE() { return BASE_URL() + "/api/message/list"; }
    public static String GET_API_MESSAGEDEL() { return BASE_URL() + "/api/message/delete"; }
    /**
     * IM friend adding and the user lookup under /api/im.
     */
    public static String GET_API_IM_ADDFRIEND() { return BASE_URL() + "/api/im/add_friend"; }
    public static String GET_API_IM_INFO() { return BASE_URL() + "/api/im/users"; }
    /**
     * School articles, categories, slides, related articles, single article, comments and posting
     * a comment, all under /api/school.
     */
    public static String GET_API_GETSCHOOLDATA() { return BASE_URL() + "/api/school/articles"; }
    public static String GET_API_GETEDUSEARCHLIST() { return BASE_URL() + "/api/school/categories"; }
    public static String GET_API_GETSILDELIST() { return BASE_URL() + "/api/school/slides"; }
    public static String GET_API_GETSOMEARTLIST() { return BASE_URL() + "/api/school/related"; }
    public static String GET_API_GETEDUARTINFO() { return BASE_URL() + "/api/school/article"; }
    public static String GET_API_GETEDUCOMMENTLIST() { return BASE_URL() + "/api/school/comments"; }
    public static String GET_API_SENDCOMMENT() { return BASE_URL() + "/api/school/comment"; }
    /**
     * Video categories, list, owned videos, free and paid orders, and the user's own videos, all
     * under /api/video.
     */
    public static String GET_API_VIDEOCATEGORY() { return BASE_URL() + "/api/video/categories"; }
    public static String GET_API_GETVIDEOLIST() { return BASE_URL() + "/api/video/list"; }
    public static String GET_API_VIDEOGETPAY() { return BASE_URL() + "/api/video/owned"; }
    public static String GET_API_ADDFREEVIDEOORDER() { return BASE_URL() + "/api/video/order_free"; }
    public static String GET_API_ADDVIDEOORDER() { return BASE_URL() + "/api/video/order"; }
    public static String GET_API_MYVIDEOLIST() { return BASE_URL() + "/api/video/mine"; }
}
