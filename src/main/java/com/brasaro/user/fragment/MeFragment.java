/*
 * Runs the account tab, which shows a logged-in or a logged-out layout depending on whether the
 * cache holds a token. getData sends the token through MeDataModel.getMe. It runs from afterViews
 * and on every onResume. The MeDataEvent handler either fills in the avatar, the masked phone
 * number and the order and code counts, or switches to the logged-out layout and removes the
 * token. Some list entries open their screen only with a non-empty token and send the user to
 * login otherwise. The pull-to-refresh frame gets a styled header, but checkCanDoRefresh returns
 * false, so a pull never starts a refresh.
 */
package com.brasaro.user.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasaro.user.BrasaroApplication;
import com.brasaro.user.R;
import com.brasaro.user.activity.LoginActivity_;
import com.brasaro.user.activity.myinfo.AboutUsActivity_;
import com.brasaro.user.activity.myinfo.CardbagActivity_;
import com.brasaro.user.activity.myinfo.ContactActivity_;
import com.brasaro.user.activity.myinfo.FavoritesActivity_;
import com.brasaro.user.activity.myinfo.FeedbackActivity_;
import com.brasaro.user.activity.myinfo.MyFriendActivity_;
import com.brasaro.user.activity.myinfo.MyOrdersActivity_;
import com.brasaro.user.activity.myinfo.MyVideoListActivity_;
import com.brasaro.user.activity.MyinfoActivity_;
import com.brasaro.user.activity.myinfo.SettingActivity_;
import in.srain.cube.util.LocalDisplay;
import com.brasaro.user.datamodel.MeDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.MeDataEvent;
import com.brasaro.user.util.ACache;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.app.CubeFragment;
import in.srain.cube.request.JsonData;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_me)
public class MeFragment extends CubeFragment implements PtrHandler {
    private static final String TAG = MeFragment.class.getSimpleName();
    @ViewById(R.id.me_image)
    public CircleImageView image;
    @ViewById(R.id.no_login)
    public LinearLayout no_login;
    @ViewById(R.id.ok_login)
    public LinearLayout ok_login;
    @ViewById
    protected TextView text_orders;
    @ViewById
    protected TextView text_card;
    @ViewById
    protected CircleImageView image_orders;
    @ViewById
    protected CircleImageView image_card;
    @ViewById(R.id.my_tel)
    public TextView my_tel;
    @ViewById(R.id.swipe_container)
    public PtrClassicFrameLayout swipe_container;
    public TextView login;
    /**
     * Initialised when the fragment is constructed, from the application instance, so it is usable
     * before any view exists.
     */
    ACache mCache = ACache.get(BrasaroApplication.getInstance());

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @AfterViews
    public void afterViews() {
        swipe_container.setPtrHandler(this);
        StoreHouseHeader header = new StoreHouseHeader(getActivity());
        // The top padding of 15 dp is converted to pixels for the current screen density.
        header.setPadding(0, LocalDisplay.dp2px(15), 0, 0);
        header.setTextColor(getResources().getColor(R.color.maincolor));
        header.initWithString("brasaro");
        // The header takes 3000 ms to close.
        swipe_container.setDurationToCloseHeader(3000);
        swipe_container.setHeaderView(header);
        swipe_container.addPtrUIHandler(header);
        // This handler both renders profile data and detects a logged-out state, so it must be
        // bound before getData can send a request.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler() {
            public void onEvent(MeDataEvent medataevent) {
                JsonData data = medataevent.data;
                JsonData jsonData = data.optJson("data");
                // Any code other than "200" is treated as logged out. The login prompt is shown
                // and the cached token is removed, so later getData calls send no request.
                if (data.optJson("meta").optString("code").equals("200")) {
                    Glide.with(getActivity()).load(jsonData.optString("face_img")).into(image);
                    String tel = jsonData.optString("tel");
                    // Assumes tel has at least 11 characters, otherwise substring throws. Example:
                    // "12345678901" keeps "123" and "8901" and shows "123****8901".
                    String telStart = tel.substring(0, 3);
                    String telEnd = tel.substring(7, 11);
                    my_tel.setText(telStart + "****" + telEnd);
                    // The order matters. visible() first makes all four count views visible, then
                    // a count of "0" hides its pair. Called the other way round, zero counts would
                    // stay on screen.
                    visible();
                    // The count is compared as a string, so only the exact text "0" hides the
                    // orders badge.
                    if (jsonData.optString("order_count").equals("0")) {
                        text_orders.setVisibility(View.GONE);
                        image_orders.setVisibility(View.GONE);
                    } else {
                        text_orders.setText(jsonData.optString("order_count"));
                    }
                    if (jsonData.optString("codes_count").equals("0")) {
                        text_card.setVisibility(View.GONE);
                        image_card.setVisibility(View.GONE);
                    } else {
                        text_card.setText(jsonData.optString("codes_count"));
                    }
                } else {
                    no_login.setVisibility(View.VISIBLE);
                    ok_login.setVisibility(View.GONE);
                    gone();
                    mCache.remove("token");
                }
            }
        }).tryToRegisterIfNot();
        // The initial layout is chosen from the cache before any response arrives. A non-null
        // token shows the counts and requests the profile.
        if (mCache.getAsString("token") != null) {
            visible();
            getData();
        } else {
            no_login.setVisibility(View.VISIBLE);
            ok_login.setVisibility(View.GONE);
            gone();
            mCache.remove("token");
        }
    }

    /**
     * Shows the logged-in layout before the response arrives. The MeDataEvent handler reverts it
     * if the code is not "200". A null token does nothing, so the layout is left as it was. An
     * empty-string token still passes this check.
     */
    public void getData() {
        if (mCache.getAsString("token") != null) {
            String token = mCache.getAsString("token");
            no_login.setVisibility(View.GONE);
            ok_login.setVisibility(View.VISIBLE);
            MeDataModel.getMe(token);
        }
    }

    /**
     * Shows both count badges. The MeDataEvent handler hides any that are zero afterwards.
     */
    public void visible() {
        text_card.setVisibility(View.VISIBLE);
        image_card.setVisibility(View.VISIBLE);
        text_orders.setVisibility(View.VISIBLE);
        image_orders.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both count badges, whatever counts were last shown.
     */
    public void gone() {
        text_card.setVisibility(View.GONE);
        image_card.setVisibility(View.GONE);
        text_orders.setVisibility(View.GONE);
        image_orders.setVisibility(View.GONE);
    }

    /**
     * These entries need a login. A token that is null or empty sends the user to LoginActivity_
     * instead of the tapped screen.
     */
    @Click({R.id.my_info, R.id.me_cardbag, R.id.me_myorders, R.id.me_favorites, R.id.me_video, R.id.me_contact})
    public void me_list_click(View view) {
        Intent intent = new Intent();
        int id = view.getId();
        // getAsString is read twice. The second read is only reached when the first returned
        // non-null.
        if (mCache.getAsString("token") != null && !mCache.getAsString("token").equals("")) {
            switch (id) {
                case R.id.my_info:
                    intent.setClass(getActivity(), MyinfoActivity_.class);
                    break;
                case R.id.me_cardbag:
                    intent.setClass(getActivity(), CardbagActivity_.class);
                    break;
                case R.id.me_myorders:
                    intent.setClass(getActivity(), MyOrdersActivity_.class);
                    break;
                case R.id.me_favorites:
                    intent.setClass(getActivity(), FavoritesActivity_.class);
                    break;
                case R.id.me_video:
                    intent.setClass(getActivity(), MyVideoListActivity_.class);
                    break;
                case R.id.me_contact:
                    intent.setClass(getActivity(), ContactActivity_.class);
                    break;
                default:
                    break;
            }
        } else {
            intent.setClass(getActivity(), LoginActivity_.class);
        }
        startActivity(intent);
    }

    /**
     * These entries open without any token check.
     */
    @Click({R.id.me_login, R.id.me_feedback, R.id.me_aboutus, R.id.my_friend, R.id.call_bamaso, R.id.my_setting})
    public void click_text(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.me_login:
                intent.setClass(getActivity(), LoginActivity_.class);
                break;
            case R.id.me_feedback:
                intent.setClass(getActivity(), FeedbackActivity_.class);
                break;
            case R.id.me_aboutus:
                intent.setClass(getActivity(), AboutUsActivity_.class);
                break;
            case R.id.my_friend:
                intent.setClass(getActivity(), MyFriendActivity_.class);
                break;
            case R.id.call_bamaso:
                // Replaces the intent rather than setting a class. ACTION_CALL starts the call
                // directly and needs the CALL_PHONE permission.
                intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-0000-000"));
                break;
            case R.id.my_setting:
                intent.setClass(getActivity(), SettingActivity_.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Returning false means a pull never triggers onRefreshBegin, so the header set up in
        // afterViews is never used for a refresh.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile each time the fragment returns to the foreground, for example after
        // the login screen closes.
        getData();
    }


}
