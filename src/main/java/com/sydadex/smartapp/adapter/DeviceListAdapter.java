/*
 * Shows one row per ManageDevice from a list held by reference, not by copy. The rows therefore
 * follow whatever the caller puts in that list once notifyDataSetChanged runs. Each row inflates
 * item_aux_device and fills in only the name text.
 */
package com.sydadex.smartapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydadex.smartapp.R;
import com.sydadex.smartapp.db.ManageDevice;

import java.util.List;

/**
 * Rows of the AUX units. The list is the caller's own: it changes it and then calls
 * notifyDataSetChanged.
 */
public class DeviceListAdapter extends BaseAdapter {

    /**
     * getCount and getView read this list live. If the list changes without a notify, the view can
     * get out of step with the count it last saw.
     */
    private final List<ManageDevice> mList;
    private final LayoutInflater mInflater;

    public DeviceListAdapter(List<ManageDevice> list, Context context) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public ManageDevice getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions stand in as ids, so an id changes when the caller reorders or removes units.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_aux_device, parent, false);
        }
        ManageDevice device = mList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_device_name);
        // A unit not named yet shows its MAC.
        name.setText(TextUtils.isEmpty(device.getDeviceName()) ? device.getDeviceMac() : device.getDeviceName());
        return convertView;
    }
}
