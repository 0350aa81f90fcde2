/* Stand-in for the Tuya SDK's com.tuya.smart.android.mvp.model.IModel. */
package com.tuya.smart.android.mvp.model;

public interface IModel {
    void onDestroy();
}
