/*
 * Hosts two child fragments, TellFragment and ContactsFragment, in one container and switches
 * between them with the title bar's left and right buttons. The tab being shown has its button
 * disabled and the other tab's button enabled. afterViews reuses children restored by the fragment
 * manager or adds both new, and then init wires the buttons and clicks the left one.
 */
package com.brasaro.user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasaro.user.R;
import com.brasaro.user.view.TitleBarView;

import in.srain.cube.app.CubeFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_news_father)
public class MessageFragment extends CubeFragment {
    protected static final String TAG = MessageFragment.class.getSimpleName();
    @ViewById(R.id.title_bar)
    public TitleBarView mTitleBarView;
    /**
     * Both children live in R.id.child_fragment at the same time. Switching hides one and shows
     * the other instead of replacing it, so each keeps its state.
     */
    TellFragment tellFragment;
    ContactsFragment contactsFragment;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_father, null);
    }

    @AfterViews
    public void afterViews() {
        // Children the system restored (after a rotation) are found by tag and kept.
        tellFragment = (TellFragment) getChildFragmentManager().findFragmentByTag("tell");
        contactsFragment = (ContactsFragment) getChildFragmentManager().findFragmentByTag("contacts");
        // Only the tell tag is checked. When it is missing, both children are created and added
        // together in one transaction.
        if (tellFragment == null) {
            tellFragment = new TellFragment();
            contactsFragment = new ContactsFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.child_fragment, tellFragment, "tell")
                    .add(R.id.child_fragment, contactsFragment, "contacts")
                    .hide(contactsFragment)
                    .show(tellFragment)
                    .commit();
        }
        init();
    }

    private void init() {
        mTitleBarView.setTitleLeft(R.string.cnews);
        mTitleBarView.setTitleRight(R.string.call);
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // A click on the tab already shown is ignored, because that tab's button is
                // disabled.
                if (mTitleBarView.getTitleLeft().isEnabled()) {
                    mTitleBarView.getTitleLeft().setEnabled(false);
                    mTitleBarView.getTitleRight().setEnabled(true);
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.hide(contactsFragment);
                    ft.show(tellFragment).commit();

                }
            }
        });
        mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (mTitleBarView.getTitleRight().isEnabled()) {
                    mTitleBarView.getTitleLeft().setEnabled(true);
                    mTitleBarView.getTitleRight().setEnabled(false);
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    ft.hide(tellFragment);
                    ft.show(contactsFragment).commit();

                }
            }
        });
        // performClick calls the listener directly, so the tell tab is shown and the left button
        // disabled, unless that button is already disabled.
        mTitleBarView.getTitleLeft().performClick();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
