/*
 * Base fragment for the app's screens. On attach it passes its getTitle value to the host
 * activity, and on detach it cancels every AsyncTask that subclasses added to asyncTasks, then
 * empties the list. It also holds a selection listener and a parent-fragment link for handing
 * navigation to another fragment.
 */
package com.cytalix.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cytalix.app.components.CytaLixClient;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    private static final String TAG = "BaseFragment";

    public interface OnFragmentSelectedListener {
        void onFragmentSelected(BaseFragment fragment);
    }

    /**
     * Menu entry with a name, an icon resource and an indent level; the two-argument constructor
     * leaves the level at 0.
     */
    public static class DrawerItem {
        String mName;
        int mLevel;
        int mDrawable;

        public DrawerItem(String name, int icon_res_id) {
            mName = name;
            mDrawable = icon_res_id;
        }

        public DrawerItem(String name, int icon_res_id, int level) {
            this(name, icon_res_id);
            mLevel = level;
        }
    }
    public static final DrawerItem[] NavDrawerItems = new DrawerItem[] {
    };

    /**
     * Subclasses return a title for onAttach to apply; null leaves the activity title unchanged.
     */
    protected String getTitle() {
        return null;
    }

    public void setTitle(String title) {
        getActivity().setTitle(title);
    }

    public void setTitle(int resId) {
        getActivity().setTitle(getResources().getString(resId));
    }

    private OnFragmentSelectedListener mFragmentSelectedListener;

    public void setOnFragmentSelectedListener(OnFragmentSelectedListener listener) {
        this.mFragmentSelectedListener = listener;
    }

    protected void notifyFragmentSelected(final BaseFragment newFragment) {
        if (mFragmentSelectedListener != null) {
            mFragmentSelectedListener.onFragmentSelected(newFragment);
        }
    }

    /**
     * Fetched with a null context when the fragment is constructed, not from the attached
     * activity.
     */
    protected CytaLixClient mClient = CytaLixClient.getInstance(null);
    /**
     * Subclasses add the tasks they start here so that onDetach can cancel them.
     */
    protected List<AsyncTask> asyncTasks = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static BaseFragment getFragment(final int position) {
        return null;
    }

    public void setResult(final Bundle args) {
    }

    private BaseFragment mBaseParentFragment;

    public void setBaseParentFragment(BaseFragment parentFragment) {
        mBaseParentFragment = parentFragment;
    }

    /**
     * With no parent set, this falls back to the static getFragment(0), which returns null here,
     * so callers must handle null.
     */
    public BaseFragment getBaseParentFragment() {
        if (mBaseParentFragment == null) {
            return getFragment(0);
        }
        return mBaseParentFragment;
    }

    @Override
    public void onDetach() {
        // cancel(true) may interrupt a running task; clearing the list means a later detach does
        // not touch these tasks again.
        for (AsyncTask item : asyncTasks) {
            item.cancel(true);
        }
        asyncTasks.clear();
        super.onDetach();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getTitle() != null) {
            activity.setTitle(getTitle());
        }
    }
}
