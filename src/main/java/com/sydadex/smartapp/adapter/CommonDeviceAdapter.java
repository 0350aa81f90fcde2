/*
 * Backs a list view with its own copy of Tuya device beans and shows one row per device with the
 * device's name. setData replaces the whole copy and refreshes the list. getView reuses a recycled
 * row when the list offers one, so it only has to rewrite the name text.
 */
package com.sydadex.smartapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydadex.smartapp.R;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the account's cloud devices.
 */
public class CommonDeviceAdapter extends BaseAdapter {

    /**
     * This list is owned by the adapter. Later changes to the list passed to setData reach the
     * rows only when setData is called again.
     */
    private final List<DeviceBean> mDevs = new ArrayList<>();
    private final LayoutInflater mInflater;

    public CommonDeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list empties the adapter instead of failing, and the list still gets refreshed.
     */
    public void setData(List<DeviceBean> devs) {
        mDevs.clear();
        if (devs != null) {
            mDevs.addAll(devs);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevs.size();
    }

    @Override
    public DeviceBean getItem(int position) {
        return mDevs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_common_device, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_device_name);
        name.setText(mDevs.get(position).getName());
        return convertView;
    }
}
