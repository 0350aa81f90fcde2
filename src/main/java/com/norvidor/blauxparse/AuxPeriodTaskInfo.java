/*
 * Describes one scheduled task: when it fires (weekDay bitmask, hour, min) and the settings it
 * applies. DescWrapUnit packs these fields into desc words and unpacks them again. Instances sort
 * by a day key, then by hour, then by minute.
 */
package com.norvidor.blauxparse;

import java.io.Serializable;

public class AuxPeriodTaskInfo implements Serializable,Comparable<AuxPeriodTaskInfo>{
    private static final long serialVersionUID = 4973577709942983838L;
    public boolean isEnable; 
    public int index;       
    public int onOrOff;      
    public int hour;         
    public int min;         
    public int weekDay;
    public int temp;
    public int mode;
    public int windSpeed;
    public int tempUnit;
    public int setTem05;
    public int tempPoint;
    public boolean voice;

    @Override
	public String toString() {
		return "AuxPeriodTaskInfo [isEnable=" + isEnable + ", index=" + index
				+ ", onOrOff=" + onOrOff + ", hour=" + hour + ", min=" + min + ", weekDay="
				+ weekDay + ", temp=" + temp
				+ ", mode=" + mode + ", windSpeed=" + windSpeed + ", voice="
				+ voice + "]";
	}

	/**
	 * Each scan keeps the first i where weekDay >> i equals 1, which is the position of the
	 * highest set bit among bits 0–6. For example, weekDay 5 (binary 101) gives 2. A mask of 0, or
	 * one with any bit at 7 or above, stays -1 and sorts first.
	 */
	@Override
	public int compareTo(AuxPeriodTaskInfo another) {
		int days1 = -1;
		int days2 = -1;
		for (int i = 0; i < 7; i++) {
            if (days1 == -1 && weekDay >> i == 1) {
                days1 = i;
            }
            if (days2 == -1 && another.weekDay >> i == 1) {
                days2 = i;
            }
        }
		if (days1 > days2) {
            return 1;
        }
		else if(days1 < days2){
            return -1;
        }
		else{
			// When the day keys are equal, hour decides, then min. The method returns 0 only when
			// all three match.
			if(hour > another.hour){
				return 1;
			}
			else if (hour == another.hour) {
				if (min > another.min) {
					return 1;
				}
				else if(min < another.min){
					return -1;
				}
				else{
					return 0;
				}	
			}
			else{
				return -1;
			}
		}		
	}
}
