/*
 * Builds the device dialog from the list cached in UserCenterManager when the view is created.
 * Each device gets a row with its model, its last login time and a remove button that carries the
 * device's item as its tag. A click on a remove button reads that tag, asks the server to remove
 * the device, and on success drops the item from the cached list and its row from the box, so the
 * cache and the screen stay alike. Close reports 0 to the callback, if one is set, and dismisses.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The devices of UserCenterManager.userDeviceList, each with its model, last login and a remove
 * button (tagged with its device token); removing one ends its sessions. Reports 0 when closed.
 */
public class HGSDKDeviceManageFragment extends BaseFragment {

    /**
     * May stay unset; close checks it for null before reporting.
     */
    private HGSDKFragmentResultCallback mCallback;

    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public String onDialogPageName() {
        return "device_manage_popup";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        LinearLayout box = addDialogBox(root);
        Button close = addButton(box, HGResource.getString(getActivity(), "hg_user_center_close"), R.id.hg_user_center_action_view_button_close, this);
        addText(box, HGResource.getString(getActivity(), "hg_user_center_device_manage"), View.NO_ID, null);
        // The list is read once, here. When it is null, only the title and the close button are
        // shown.
        UserDeviceListResult list = UserCenterManager.getInstance().userDeviceList;
        if (list == null) {
            return root;
        }
        addText(box, HGResource.getString(getActivity(), list.isEnableDeviceCheck() ? "hg_user_center_device_check_on" : "hg_user_center_device_check_off"), View.NO_ID, null);
        // SimpleDateFormat uses the device's default locale and time zone, so times show in local
        // time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (UserDeviceListResult.UserDeviceItem item : list.getDevices()) {
            LinearLayout row = new LinearLayout(getActivity());
            TextView name = new TextView(getActivity());
            // lastLoginTs holds seconds and Date takes milliseconds, so 1700000000 becomes
            // 1700000000000. The field is a long, so the product cannot overflow int.
            name.setText(item.deviceModel + "  " + format.format(new Date(item.lastLoginTs * 1000)));
            name.setTextColor(HGResource.getColor(getActivity(), "color_FF575757"));
            // A width of 0 with weight 1 lets the name take the space the button leaves.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            Button remove = new Button(getActivity());
            // Every remove button shares this id; the click handler tells them apart only by the
            // tag.
            remove.setId(R.id.hg_user_center_device_button_remove);
            // The item itself is the tag. UserDeviceItem does not override equals, so the later
            // list removal matches this very object.
            remove.setTag(item);
            remove.setText(HGResource.getString(getActivity(), "hg_user_center_device_remove"));
            remove.setOnClickListener(this);
            row.addView(remove);
            box.addView(row);
        }
        return root;
    }

    @Override
    public void onNoDoubleClick(View view) {
        if (view.getId() == R.id.hg_user_center_action_view_button_close) {
            if (mCallback != null) {
                mCallback.onFragmentResult(0, null);
            }
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.hg_user_center_device_button_remove) {
            final UserDeviceListResult.UserDeviceItem item = (UserDeviceListResult.UserDeviceItem) view.getTag();
            // The row is the button's parent. It is taken now so the answer can remove the whole
            // row.
            final View row = (View) view.getParent();
            HGSDKUserCenterAction.getInstance().removeDevice(getActivity(), item.deviceToken, new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    // The fragment may have been detached while the request ran; the answer is
                    // then dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (code == 0) {
                        // Keeps the cached list in step with the screen, so reopening the dialog
                        // does not show the removed device.
                        UserCenterManager.getInstance().userDeviceList.getDevices().remove(item);
                        ((ViewGroup) row.getParent()).removeView(row);
                        // On success the server's message is replaced by the local text. On
                        // failure the server's message is shown as it came.
                        msg = HGResource.getString(getActivity(), "hg_user_center_device_removed");
                    }
                    ToastManager.show(getActivity(), msg);
                }
            });
        }
    }
}
