/*
 * Shows the article list screen: it sets up the toolbar, then puts an EduArtFragment_ into the
 * art_fragment container.
 */
package com.brasaro.user.activity.art;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.brasaro.user.R;
import com.brasaro.user.activity.ToolBarBaseActivity;
import com.brasaro.user.fragment.EduArtFragment_;
import com.brasaro.user.util.Utils;

public class EduListActivity extends ToolBarBaseActivity {
    EduArtFragment_ artFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edulist);

        Toolbar toolbar = (Toolbar) findViewById(R.id.art_toolbar);
        setSupportActionBar(toolbar);

        Utils.toolBarUtil(toolbar, "爸妈必读", EduListActivity.this);

        // A new instance is made on every create, but it is added only on the first one, so after
        // a restore this field is not the fragment on screen.
        artFragment = new EduArtFragment_();
        // Added into art_fragment on a first create only; a recreated screen keeps the restored one.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.art_fragment, artFragment).commit();
    }
}
