/*
 * Hosts one SpecialFragment_ list and passes it the search and filter extras this screen was
 * started with; the back image closes the screen.
 */
package com.brasaro.user.activity.good;

import android.os.Bundle;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.fragment.SpecialFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.activity_speciallist)
public class GoodsAndOrgsActivity extends ToolBarBaseActivity {

    @Extra
    String q;
    @Extra
    String sort;
    @Extra
    String owner;
    @Extra
    String cat;
    @Extra
    String homebtn;

    SpecialFragment_ specialFragment;

    @AfterViews
    public void afterViews() {
        // A recreated screen (after a rotation) already has the earlier list back from the fragment manager.
        if (getSupportFragmentManager().findFragmentById(R.id.special_fragment) != null) {
            return;
        }
        // Only extras that were actually passed go into the arguments, so the bundle never holds a
        // key with a null value; started with just q and sort, the fragment gets those two keys.
        specialFragment = new SpecialFragment_();
        Bundle bundle = new Bundle();
        if (q != null) {
            bundle.putString("q", q);
        }
        if (sort != null) {
            bundle.putString("sort", sort);
        }
        if (cat != null) {
            bundle.putString("cat", cat);
        }
        if (owner != null) {
            bundle.putString("owner", owner);
        }
        if (homebtn != null) {
            bundle.putString("homebtn", homebtn);
        }
        // Arguments are set before the fragment is added, so they are in place when it is created
        // and are kept by the fragment manager on recreation.
        specialFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.special_fragment, specialFragment)
                .commit();
    }

    @Click(R.id.special_image_back)
    public void special_image_back() {
        GoodsAndOrgsActivity.this.finish();
    }

}
