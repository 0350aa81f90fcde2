/*
 * Model contract adding two no-argument operations to IModel: an automatic check and an upgrade
 * check.
 */
package com.sydadex.smartapp.presenter.firmware;

import com.tuya.smart.android.mvp.model.IModel;

public interface IFirmwareUpgrade extends IModel {
    void autoCheck();

    void upgradeCheck();
}
