/*
 * Builds the share panel fragment. newInstance stores the platform names in the arguments bundle,
 * and onCreateView builds an HGSDKShareView from them, passing this fragment. The view then
 * reports closing and icon clicks through close and clickShare, which forward them to the HGShare
 * singleton.
 */
package com.quadavio.platform.sharesdk.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.platform.sharesdk.view.HGSDKShareView;

import java.util.ArrayList;

/**
 * The share panel: holds an HGSDKShareView with the icons of the named platforms and hands its
 * clicks to HGShare.
 */
public class BaseFragment extends Fragment {

    private static final String PLATFORMS = "platforms";

    public static BaseFragment newInstance(ArrayList<String> platformNames) {
        BaseFragment fragment = new BaseFragment();
        Bundle arguments = new Bundle();
        arguments.putStringArrayList(PLATFORMS, platformNames);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the arguments that newInstance set; a fragment created any other way has no
        // arguments, and getArguments returns null here.
        return new HGSDKShareView(getActivity(), getArguments().getStringArrayList(PLATFORMS), this);
    }

    public void close() {
        HGShare.getInstance().closePanel();
    }

    public void clickShare(int shareId, int index) {
        HGShare.getInstance().clickShare(shareId, index);
    }
}
