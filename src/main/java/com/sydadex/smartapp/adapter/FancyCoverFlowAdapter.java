/*
 * Routes BaseAdapter's getView to a single abstract builder. A cover-flow subclass writes only
 * getCoverFlowItem and still gets view recycling.
 */
package com.sydadex.smartapp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a FancyCoverFlow: subclasses build each item in getCoverFlowItem, which receives
 * the recycled view, if any.
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCoverFlowItem(position, convertView, parent);
    }

    public abstract View getCoverFlowItem(int position, View reusableView, ViewGroup parent);
}
