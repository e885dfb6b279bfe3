/*
 * Shows the teachers belonging to the owner passed in the launching intent. Once extras are
 * injected, it registers a handler for TeasListMoreDataEvent and then asks TeasListDataModel for
 * the list, with owner as the only parameter. The reply either fills the list view through
 * HotTeasFormsListAdapter or shows the server's meta message. Tapping a row comes back through
 * teaFormOnClick and opens the teacher detail screen.
 */
package com.brasaro.user.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.adapter.HotTeasFormsListAdapter;
import com.brasaro.user.datamodel.TeasListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.TeasListMoreDataEvent;
import com.brasaro.user.widget.BaListView;

import in.srain.cube.request.JsonData;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_org_teas)
public class OrgTeasActivity extends ToolBarBaseActivity implements HotTeasFormsListAdapter.TeaFormsClick{
    /**
     * Injected from the launching intent's "owner" extra and copied into datas before the request
     * is sent.
     */
    @Extra
    String owner;
    private HashMap<String, Object> datas = new HashMap<>();
    @ViewById(R.id.teas_forms_ll)
    protected BaListView teas_forms_ll;
    /**
     * Teacher rows from the latest reply; each non-empty response replaces the list rather than
     * appending to it.
     */
    private ArrayList<JsonData> teasdata;

    @AfterViews
    public void afterViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.little_teas_toolbar);
        toolbar.setTitle("机构教师");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @AfterExtras
    public void doSomethingAfterExtrasInjection(){
        getDatas();
    }

    private void getDatas() {
        datas.put("owner", owner);
        // The handler is registered before getTeasList is called so that the reply event has a
        // receiver.
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
            public void onEvent(TeasListMoreDataEvent event) {
                // A reply whose data.teachers array is empty takes the else branch, which only
                // toasts meta.message and leaves any earlier adapter in place.
                if (event.data.optJson("data").optJson("teachers").length() > 0){
                    teasdata = event.data.optJson("data").optJson("teachers").toArrayList();
                    HotTeasFormsListAdapter teaFormsListAdapter = new HotTeasFormsListAdapter(OrgTeasActivity.this, R.layout.little_teas_list_item, teasdata, OrgTeasActivity.this);
                    teas_forms_ll.setAdapter(teaFormsListAdapter);
                } else {
                    Toast.makeText(OrgTeasActivity.this, event.data.optJson("meta").optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }).tryToRegisterIfNot();
        TeasListDataModel.getTeasList(datas, TeasListDataModel.TeasListDataModelType.MORE);
    }

    /**
     * Adapter callback for a tapped row. The teacher id goes under the "owner" extra key, the same
     * name this screen reads its own input from.
     */
    @Override
    public void teaFormOnClick(String teaid) {
        Intent intent= new Intent(this, TeaDetailActivity_.class);
        intent.putExtra("owner", teaid);
        startActivity(intent);
    }
}
