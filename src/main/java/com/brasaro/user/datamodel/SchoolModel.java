/*
 * Sends each school-section request through the cube request library and delivers the reply only
 * by posting an event on the EventCenter singleton, since every method returns void. All methods
 * follow one pattern: a RequestJsonHandler whose onRequestFinish wraps the JsonData in a
 * method-specific event, a SimpleRequest built around that handler, and the URL, parameters and DB
 * header set on its RequestData before send(). A screen receives a result only through a
 * subscriber for that event type. getschool and getedu_classify share the school data URL and
 * differ only in their parameters and in the event they post.
 */
package com.brasaro.user.datamodel;

import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.GetEduArtFavDataEvent;
import com.brasaro.user.event.GetEduCateSearchEvent;
import com.brasaro.user.event.GetEduClassifyDataEvent;
import com.brasaro.user.event.GetEduCommentDataEvent;
import com.brasaro.user.event.GetEduCommentListDataEvent;
import com.brasaro.user.event.GetEduGetArtFavDataEvent;
import com.brasaro.user.event.GetEduInfoDataEvent;
import com.brasaro.user.event.GetEduSlideEvent;
import com.brasaro.user.event.GetEduSomeArtDataEvent;
import com.brasaro.user.event.GetSchoolDataEvent;
import com.brasaro.user.util.Constants;

import in.srain.cube.request.JsonData;
import in.srain.cube.request.RequestData;
import in.srain.cube.request.RequestJsonHandler;
import in.srain.cube.request.SimpleRequest;

import java.util.HashMap;

/**
 * 学堂--model类,在此类中添加与学堂有关操作/请求接口
 *
 */
public class SchoolModel {
    /**
     * 底部导航栏-学堂:学堂首页数据
     */
    public static void getschool() {
        // The handler forwards the reply without inspecting it, so subscribers to
        // GetSchoolDataEvent must tell success from failure themselves.
        RequestJsonHandler handler = new RequestJsonHandler(){
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetSchoolDataEvent().setSuccessData(data));
            }};

        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETSCHOOLDATA());
        // Page size is fixed at "10" and sent as a string query value; callers cannot change it
        // through this method.
        requestData.addQueryData("paginate","10");
        // Every request in this class carries the same DB header, set after the URL and parameters
        // and before send().
        requestData.addHeader("DB","bamaso");
        request.send();
    }

    /**
     * 点击学堂的各个模块，获取全部文章列表
     */
    public static void getedu_classify(final String level, final HashMap<String, Object> data) {
        // The handler reads the same map the caller passed, at the moment the reply arrives, so a
        // change the caller makes to the map after this call is seen here.
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData jsonData) {
                //分析判断:
                if (data.get("isEduHeader") != null) {
                    //学堂头部的获取文章
                    EventCenter.getInstance().post(new GetEduClassifyDataEvent().setSuccessLevel(level).
                            setSuccessData(jsonData, (boolean) data.get("isEduHeader")));
                } else {
                    //下级栏目的获取文章
                    EventCenter.getInstance().post(new GetEduClassifyDataEvent().setSuccessLevel(level).
                            setSuccessData(jsonData));
                }
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        // Same URL as getschool, but without the fixed paginate value; any paging comes only from
        // entries the caller put in the map.
        requestData.setRequestUrl(Constants.GET_API_GETSCHOOLDATA());
        // Every map entry is handed to addQueryData, so the caller's keys and values decide the
        // whole query.
        requestData.addQueryData(data);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 点击item查看文章详情
     */
    public static void getartinfo(String article_id, String token) {
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduInfoDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETEDUARTINFO());
        // The article id and the login token both travel as query parameters, not as form fields.
        requestData.addQueryData("article_id", article_id);
        requestData.addQueryData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 点击item文章详情页的评论
     */
    public static void getcommentlist(String article_id) {
        // Comment lists are fetched by article id alone; no token is sent.
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduCommentListDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETEDUCOMMENTLIST());
        requestData.addQueryData("article_id", article_id);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 文章详情收藏点击事件
     */
    public static void getfav(String id, String type, String token) {
        // Posts GetEduArtFavDataEvent, which differs from the GetEduGetArtFavDataEvent that
        // getFavlist posts, so the favourite toggle and the favourite list reach separate
        // subscribers.
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduArtFavDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETEDUARTFAVS());
        // id, type and token go as form data, so they are sent in the request body rather than the
        // URL.
        requestData.addPostData("id", id);
        requestData.addPostData("type", type);
        requestData.addPostData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 文章详情下方发布评论按钮事件
     */
    public static void sendComment(String article_id, String token, String pid, String content) {
        // All four values are posted unchanged as form fields, including pid, which the code does
        // not check or default.
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduCommentDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_SENDCOMMENT());
        requestData.addPostData("article_id", article_id);
        requestData.addPostData("token", token);
        requestData.addPostData("pid", pid);
        requestData.addPostData("content", content);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 个人中心:点击收藏列表
     */
    public static void getFavlist(String token) {
        // Fetches the favourite list with only the token as a query parameter and reports it as
        // GetEduGetArtFavDataEvent.
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduGetArtFavDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETEDUFAVTLIST());
        requestData.addQueryData("token", token);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 学堂:点击搜索栏，获取相关栏目列表
     */
    public static void getcatesearchlist() {
        // No parameters besides the header; the endpoint alone decides the returned column list.
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduCateSearchEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETEDUSEARCHLIST());
        requestData.addHeader("DB", "bamaso");
        request.send();
    }
    /**
     * 学堂:点击slide细标签，更换相应头部列表
     */
    public static void getslidelist() {
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduSlideEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETSILDELIST());
        // Both query values are fixed strings: "dislay" is always "1" and "type" is always
        // "android".
        requestData.addQueryData("dislay","1");
        requestData.addQueryData("type","android");
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

    /**
     * 学堂:更多阅读 模块
     */
    public static void getsomeartlist(String article_id, String level) {
        RequestJsonHandler handler = new RequestJsonHandler() {
            @Override
            public void onRequestFinish(JsonData data) {
                EventCenter.getInstance().post(new GetEduSomeArtDataEvent().setSuccessData(data));
            }
        };
        SimpleRequest<JsonData> request = new SimpleRequest<>(handler);
        RequestData requestData = request.getRequestData();
        requestData.setRequestUrl(Constants.GET_API_GETSOMEARTLIST());
        // article_id and level are sent as given, so an empty or null value is passed on to the
        // request unchanged.
        requestData.addQueryData("article_id", article_id);
        requestData.addQueryData("level", level);
        requestData.addHeader("DB", "bamaso");
        request.send();
    }

}
