/* Stand-in for the Tuya SDK's com.tuya.smart.android.mvp.model.BaseModel: keeps the context and handler. */
package com.tuya.smart.android.mvp.model;

import android.content.Context;

import com.tuya.smart.android.common.utils.SafeHandler;

public abstract class BaseModel implements IModel {

    protected final Context mContext;
    protected final SafeHandler mHandler;

    public BaseModel(Context context, SafeHandler handler) {
        mContext = context;
        mHandler = handler;
    }
}
