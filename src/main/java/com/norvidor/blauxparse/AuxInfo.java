/*
 * Holds one device state as public int fields. DescWrapUnit copies a scheduled task's values into
 * a new instance or into a clone of an earlier one, then passes it to BLAuxParse.controlAux to get
 * the encoded data. Cloneable lets a caller edit a copy while the original state stays unchanged.
 */
package com.norvidor.blauxparse;

import java.io.Serializable;

public class AuxInfo implements Serializable, Cloneable{
    /**
     * Keeps the serialized form stable. Changing this value makes instances that were serialized
     * before fail to deserialize, with InvalidClassException.
     */
    private static final long serialVersionUID = 1371178464412013081L;
    public int tem;
    public int panMode;
    public int panType;
    public int nowTimeHour;
    public int setTem05;
    public int antoSenseYards;
    public int nowTimeMin;
    public int windSpeed;
    public int timerHour;
    public int voice;
    public int timerMin;
    public int mode;
    public int hasDew;
    public int hasSenseYards;
    public int hasSleep;
    public int isFollow;
    public int roomTem;
    public int roomHum;
    public int timeEnable;
    public int open;
    public int hasElectHeat;
    public int hasEco;
    public int hasClean;
    public int hasHealth;
    public int hasAir;
    public int controlMode;
    public int sleepMode;
    public int electronicLock;
    public int showDisplyBoard;
    public int mouldProof;
    public int displyBoardMode;
    public int peakValley;
    public int charge_percent;
    public int charge;
    public int wise_eye;
    public int tempUnit;
    public int tempPoint;
    public int smartElec;
    public int weedSet;

    /**
     * Object.clone copies every field, and since all fields are ints the copy shares nothing with
     * the original. The class implements Cloneable, so the catch cannot run; if it did, null would
     * be returned.
     */
    @Override
	public AuxInfo clone() {
		AuxInfo o = null;
		try {
			o = (AuxInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

	/**
	 * peakValley, charge_percent, charge, wise_eye, tempUnit, tempPoint, smartElec and
	 * displyBoardMode do not appear in this output.
	 */
	@Override
	public String toString() {
		return "AuxInfo [tem=" + tem + ", panMode=" + panMode
				+ ", panType=" + panType + ", nowTimeHour=" + nowTimeHour
				+ ", setTem05=" + setTem05 + ", antoSenseYards="
				+ antoSenseYards + ", nowTimeMin=" + nowTimeMin
				+ ", windSpeed=" + windSpeed + ", timerHour=" + timerHour
				+ ", voice=" + voice + ", timerMin=" + timerMin + ", mode="
				+ mode + ", hasDew=" + hasDew + ", hasSenseYards="
				+ hasSenseYards + ", hasSleep=" + hasSleep + ", isFollow="
				+ isFollow + ", roomTem=" + roomTem + ", roomHum=" + roomHum
				+ ", timeEnable=" + timeEnable + ", open=" + open
				+ ", hasElectHeat=" + hasElectHeat + ", hasEco=" + hasEco
				+ ", hasClean=" + hasClean + ", hasHealth=" + hasHealth
				+ ", hasAir=" + hasAir
				+ ", weedSet=" + weedSet
				+ ", electronicLock=" + electronicLock 
				+ ", showDisplyBoard=" + showDisplyBoard
				+ ", mouldProof=" + mouldProof + ", controlMode="
				+ controlMode + ", sleepMode=" + sleepMode + "]";
	}
}
