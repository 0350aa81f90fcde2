/*
 * Converts between a period task and the record form sent to the device. Each put or edit builds
 * an encoded frame through BLAuxParse.controlAux, copies the schedule fields, and packs task
 * settings into a desc int array. get unpacks that array back into a task. All four methods share
 * one bit layout for desc[0] and desc[1], so a change to any shift must be made in every packer
 * and in get's masks together.
 */
package com.norvidor.blauxparse;

public class DescWrapUnit {

    /**
     * Length of the desc array. It must be at least 2, because every packer writes desc[1]; a
     * smaller value throws ArrayIndexOutOfBoundsException.
     */
    private int DESC_CNT = 2;

    public DescWrapUnit() {

    }

    public DescWrapUnit(int descCnt) {
        this.DESC_CNT = descCnt;
    }

    /**
     * Starts from a fresh AuxInfo, so every field not set here is encoded as 0, except
     * showDisplyBoard, which is set to 1.
     */
    public BLDataPassthroughPeriodTaskInfo put(AuxPeriodTaskInfo info) {
        AuxInfo auxInfo = new AuxInfo();
        BLDataPassthroughPeriodTaskInfo passInfo = new BLDataPassthroughPeriodTaskInfo();
        BLAuxParse parse = new BLAuxParse();

        auxInfo.open = info.onOrOff;
        auxInfo.hasClean = 0;
        auxInfo.hasSleep = 0;
        auxInfo.mode = info.mode;
        auxInfo.tem = info.temp;
        auxInfo.showDisplyBoard = 1;
        auxInfo.setTem05 = info.setTem05;
        auxInfo.tempPoint = info.tempPoint;
        auxInfo.windSpeed = info.windSpeed;
        if (info.voice) {
            auxInfo.voice = info.windSpeed;
        }else {
            auxInfo.voice = 0;
        }
        passInfo.data = parse.controlAux(auxInfo);
        passInfo.isEnable = info.isEnable;
        passInfo.index = info.index;
        passInfo.weekDay = info.weekDay;
        passInfo.hour = info.hour;
        passInfo.min = info.min;
        passInfo.sec = 0;

        // The desc[0] layout is bit 0 onOrOff, bits 1–8 temp, bits 9–12 mode, bits 13–16 windSpeed
        // and bit 17 voice. Adding acts like OR only while each value fits its width. Example: on,
        // temp 26, mode 1, windSpeed 2 and voice give 1+52+512+16384+131072 = 148021.
        passInfo.desc = new int[DESC_CNT];

        passInfo.desc[0] += info.onOrOff;
        passInfo.desc[0] += info.temp << 1;
        passInfo.desc[0] += info.mode << 9;
        passInfo.desc[0] += info.windSpeed << 13;
        if (info.voice) {
            passInfo.desc[0] += 1 << 17;
        }

        // The desc[1] layout is bit 0 tempUnit, bit 1 setTem05 and bits 2–5 tempPoint; get masks
        // the same widths.
        passInfo.desc[1] += info.tempUnit;
        passInfo.desc[1] += info.setTem05 << 1;
        passInfo.desc[1] += info.tempPoint << 2;

        return passInfo;
    }

    /**
     * Clones the last known state, so fields the task does not carry keep their previous values in
     * the frame. lastAuxInfo must not be null.
     */
    public BLDataPassthroughPeriodTaskInfo put(AuxInfo lastAuxInfo, AuxPeriodTaskInfo info) {

        BLDataPassthroughPeriodTaskInfo pInfo = new BLDataPassthroughPeriodTaskInfo();
        BLAuxParse parser = new BLAuxParse();
        AuxInfo auxInf = lastAuxInfo.clone();
        auxInf.open = info.onOrOff;
        auxInf.mode = info.mode;
        auxInf.windSpeed = info.windSpeed;
        if (info.voice) {
            auxInf.voice = info.windSpeed;
        }else {
            auxInf.voice = 0;
        }
        auxInf.tem = info.temp;
        auxInf.tempPoint = info.tempPoint;
        auxInf.setTem05 = info.setTem05;
        pInfo.data = parser.controlAux(auxInf);

        pInfo.isEnable = info.isEnable;
        pInfo.index = info.index;
        pInfo.weekDay = info.weekDay;
        pInfo.hour = info.hour;
        pInfo.min = info.min;
        pInfo.sec = 0;

        pInfo.desc = new int[DESC_CNT];

        pInfo.desc[0] += info.onOrOff;
        pInfo.desc[0] += info.temp << 1;
        pInfo.desc[0] += info.mode << 9;
        pInfo.desc[0] += info.windSpeed << 13;
        if (info.voice) {
            pInfo.desc[0] += 1 << 17;
        }
        pInfo.desc[1] += info.tempUnit;
        pInfo.desc[1] += info.setTem05 << 1;
        pInfo.desc[1] += info.tempPoint << 2;
        return pInfo;
    }

    /**
     * Encodes info unchanged as the frame. desc[0] is taken from task, while desc[1] is taken from
     * info.
     */
    public BLDataPassthroughPeriodTaskInfo edit(AuxInfo info, AuxPeriodTaskInfo task) {
        BLDataPassthroughPeriodTaskInfo data = new BLDataPassthroughPeriodTaskInfo();
        BLAuxParse parse = new BLAuxParse();
        data.data = parse.controlAux(info);

        data.isEnable = task.isEnable;
        data.index = task.index;
        data.weekDay = task.weekDay;
        data.hour = task.hour;
        data.min = task.min;
        data.sec = 0;

        // This changes the caller's task. temp drops by 60 when info.tempUnit is 1, and drops
        // again on each further call with the same object. The frame built above was already
        // encoded and is not affected.
        if (info.tempUnit == 1) {
            task.temp -= 60;
        }

        data.desc = new int[DESC_CNT];

        data.desc[0] += task.onOrOff;
        data.desc[0] += task.temp << 1;
        data.desc[0] += task.mode << 9;
        data.desc[0] += task.windSpeed << 13;
        if (task.voice) {
            data.desc[0] += 1 << 17;
        }

        data.desc[1] += info.tempUnit;
        data.desc[1] += info.setTem05 << 1;
        data.desc[1] += info.tempPoint << 2;
        return data;
    }

    /**
     * Reverses the desc packing, using masks that match each field width. sec and the frame data
     * are not copied back. task.desc needs at least two entries.
     */
    public static AuxPeriodTaskInfo get(BLDataPassthroughPeriodTaskInfo task) {

        int desc0 = task.desc[0];
        AuxPeriodTaskInfo info = new AuxPeriodTaskInfo();
        info.index = task.index;
        info.isEnable = task.isEnable;
        info.hour = task.hour;
        info.min = task.min;
        info.weekDay = task.weekDay;

        info.onOrOff = (desc0 >> 0) & 0x01;
        info.temp = (desc0 >> 1) & 0xff;
        info.mode = (desc0 >> 9) & 0x0f;
        info.windSpeed = (desc0 >> 13) & 0x0f;
        info.voice = ((desc0 >> 17) & 0x01) == 1;

        info.tempUnit = (task.desc[1] >> 0) & 0x01;
        info.setTem05 = (task.desc[1] >> 1) & 0x01;
        info.tempPoint = (task.desc[1] >> 2) & 0x0F;

        return info;
    }

}
