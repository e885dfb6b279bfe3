/*
 * Lists the teachers for the owner given as an extra and opens a teacher's detail page on tap.
 * getDatas registers a TeasListMoreDataEvent handler and then requests the list. A non-empty
 * teachers array becomes a new HotTeasFormsListAdapter, while an empty one shows the server's meta
 * message as a toast. The activity itself is the adapter's click callback.
 */
package com.brasaro.user.activity.good;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.adapter.HotTeasFormsListAdapter;
import com.brasaro.user.datamodel.TeasListDataModel;
import com.brasaro.user.event.BmSimpleEventHandler;
import com.brasaro.user.event.EventCenter;
import com.brasaro.user.event.TeasListMoreDataEvent;
import com.brasaro.user.util.Utils;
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
public class OrgTeasActivity extends ToolBarBaseActivity implements HotTeasFormsListAdapter.TeaFormsClick {

    @Extra
    String owner;
    @ViewById(R.id.teas_forms_ll)
    protected BaListView teas_forms_ll;

    private ArrayList<JsonData> teasdata;
    /**
     * Request parameters; only the owner key is set.
     */
    private HashMap<String, Object> datas = new HashMap<>();
    @AfterViews
    public void afterViews() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.comm_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Utils.toolBarUtil(toolbar,"机构教师",this);

    }


    @AfterExtras
    public void doSomethingAfterExtrasInjection() {
        getDatas();
    }



    private void getDatas() {
        datas.put("owner",owner);
        EventCenter.bindContainerAndHandler(this, new BmSimpleEventHandler(){
            public void onEvent(TeasListMoreDataEvent event){
                if (event.data.optJson("data").optJson("teachers").length()>0) {
                    teasdata = event.data.optJson("data").optJson("teachers").toArrayList();
                    // Each reply builds a fresh adapter, so a later reply replaces the whole list
                    // rather than adding to it.
                    HotTeasFormsListAdapter teaFormsListAdapter = new HotTeasFormsListAdapter(OrgTeasActivity.this, R.layout.little_teas_list_item, teasdata,OrgTeasActivity.this);
                    teas_forms_ll.setAdapter(teaFormsListAdapter);
                }else{
                    Toast.makeText(OrgTeasActivity.this,event.data.optJson("meta").optString("message"),Toast.LENGTH_SHORT).show();
                }
            }
        }).tryToRegisterIfNot();
        // Issued after registration, so the handler is in place for the reply.
        TeasListDataModel.getTeasList(datas, TeasListDataModel.TeasListDataModelType.MORE);

    }

    @Override
    public void teaFormOnClick(String teaid) {
            Intent intent=new Intent(this, TeaDetailActivity_.class);
            // The teacher id is passed as the owner extra, the key TeaDetailActivity reads as the
            // teacher to load.
            intent.putExtra("owner", teaid);
            startActivity(intent);
    }

}
