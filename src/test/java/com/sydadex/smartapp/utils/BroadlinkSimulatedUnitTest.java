/*
 * Runs the app's DataPassthroughtUnit and BLAuxParse end to end against three simulated units: a
 * V1 unit (type 10), a V2 unit (type 20010) and a hub (type 20132). parser first asks the unit for
 * its firmware version over the raw BLNetworkUnit and uses that version to choose the parser's
 * init value. After that, all AUX frames go through dpu, which picks the framing from the type.
 * The tests cover control followed by a state read, the add, edit and delete cycle of period
 * tasks, and the hub's sub-unit ids, names, data, renaming and offline reporting.
 */
package com.sydadex.smartapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.com.broadlink.blnetworkdataparse.BLNetworkDataParse;
import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SimulatedLan;

import com.norvidor.blauxparse.AuxInfo;
import com.norvidor.blauxparse.BLAuxParse;
import com.norvidor.blauxparse.BLDataPassthroughPeriodTaskInfo;
import com.norvidor.blauxparse.SubDevName;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The app's DataPassthroughtUnit and BLAuxParse driving the simulated AUX units. */
public class BroadlinkSimulatedUnitTest {

    private final BLNetworkUnit net = new BLNetworkUnit();
    /**
     * dpu and the version and set-name calls share one network unit, so both reach the same
     * simulated LAN.
     */
    private final DataPassthroughtUnit dpu = new DataPassthroughtUnit(net);

    @Before
    public void lan() {
        SimulatedLan.reset();
        SimulatedLan.addUnit(10, "b4430d0000a1", "V1");
        SimulatedLan.addUnit(20010, "b4430d0000a2", "V2");
        SimulatedLan.addUnit(20132, "b4430d0000a3", "Hub");
    }

    private BLAuxParse parser(String mac, short type) {
        BLNetworkDataParse versions = new BLNetworkDataParse();
        // Only type 20010 takes the V2 version packet; every other type, the hub's 20132 included,
        // is asked by oldSendData command 0x74 with no data.
        int version = type == 20010
                ? versions.v2DeviceVersionParse(net.sendData(mac, versions.v2GetDeviceVersionInfo(), 3, 3, 2).data).localVersion
                : versions.v1DeviceVersionParse(net.oldSendData(mac, null, (short) 0x74, 3, 3, 2).data).localVersion;
        BLAuxParse parse = new BLAuxParse();
        // Versions below 10000 init the parser with 3 and the rest with 2; for example 9999 gives
        // 3 and 10000 gives 2.
        parse.init(version < 10000 ? 3 : 2);
        return parse;
    }

    @Test
    public void controlThenStateQueryGivesTheNewState() {
        // The V1 and V2 units run the same steps, so the same parser calls must work whether dpu
        // frames them for V1 or for V2.
        for (String mac : new String[] {"b4430d0000a1", "b4430d0000a2"}) {
            short type = (short) SimulatedLan.unit(mac).getType();
            BLAuxParse parse = parser(mac, type);
            // The test starts from the unit's own reported state, so controlAux changes only the
            // three fields set below.
            AuxInfo state = parse.parseAuxInfo(dpu.sendData(mac, type, parse.querrySubDevState(0)).data);
            state.open = 1;
            state.mode = 4;
            state.tem = 22;
            dpu.sendData(mac, type, parse.controlAux(state));
            // The read-back uses the GET_STATES frame, not the parser's query, so the new state is
            // checked by a second path.
            AuxInfo now = parse.parseAuxInfo(dpu.sendData(mac, type,
                    EairSendDataUnit.getdataData(EairSendDataUnit.GET_STATES)).data);
            // The message is the MAC, so a failure names the unit; the joined string shows all
            // three values in one assertion.
            assertEquals(mac, "1 4 22", now.open + " " + now.mode + " " + now.tem);
        }
    }

    @Test
    public void periodTasksAddedEditedAndDeletedComeBackInTheList() {
        for (String mac : new String[] {"b4430d0000a1", "b4430d0000a2"}) {
            short type = (short) SimulatedLan.unit(mac).getType();
            BLAuxParse parse = parser(mac, type);
            BLDataPassthroughPeriodTaskInfo task = new BLDataPassthroughPeriodTaskInfo();
            task.isEnable = true;
            task.hour = 7;
            task.desc = new int[] {0x2345, 1};
            task.data = parse.controlAux(new AuxInfo());
            // The same task object is sent twice, first with hour 7 and then with hour 8, so two
            // tasks are expected; the true flag makes dpu send the frame bare.
            dpu.sendData(mac, type, parse.addPeriodTask(2, task), true);
            task.hour = 8;
            dpu.sendData(mac, type, parse.addPeriodTask(2, task), true);
            // Editing goes by index: index 0 is the hour-7 task, which gets disabled here.
            task.index = 0;
            task.isEnable = false;
            dpu.sendData(mac, type, parse.editPeriodTask(2, task), true);
            List<BLDataPassthroughPeriodTaskInfo> list = parse.parsePeriodTaskList(
                    dpu.sendData(mac, type, parse.querryPeriodTaskList(), true).data);
            assertEquals(2, list.size());
            assertFalse(list.get(0).isEnable);
            assertEquals(0x2345, list.get(0).desc[0]);
            assertEquals(1, list.get(1).index);
            // The answer to the delete already holds the remaining list, so it is parsed directly
            // with no further query.
            list = parse.parsePeriodTaskList(dpu.sendData(mac, type, parse.deletePeriodTask(2, 0), true).data);
            assertEquals(1, list.size());
            assertEquals(8, list.get(0).hour);
            // Only the hour-8 task is left, and its stored frame comes back at the 29 bytes that
            // the test expects for controlAux of a default AuxInfo.
            assertEquals(29, list.get(0).data.length);
        }
    }

    @Test
    public void hubListsItsSubUnitsAndTheirNamesAndAnOfflineUnitIsReported() {
        String hub = "b4430d0000a3";
        short type = 20132;
        BLAuxParse parse = parser(hub, type);
        // The hub's answer gives 12 id bytes; the second call below passes bytes 6 to 12 with a
        // count of 6, and that names the second sub-unit alone.
        byte[] ids = parse.parseQuerryOnlineDev(dpu.sendData(hub, type, parse.querryOnlineDev()).data);
        assertEquals(12, ids.length);
        List<SubDevName> names = parse.parseSubName(dpu.sendData(hub, type, parse.querrySubDevName(ids)).data, 12);
        assertEquals("Sub-unit 1", names.get(0).getSubDevName());
        assertEquals("Sub-unit 2", names.get(1).getSubDevName());
        // A sub-unit is addressed as "hubMac:subId", which the network unit routes to its hub.
        String sub = hub + ":" + names.get(1).getSubDevId();
        assertEquals(0, parse.parseAcComInfo(dpu.sendData(sub, type, parse.querrySubDevData(2)).data).error);
        assertEquals(26, parse.parseAuxInfo(dpu.sendData(sub, type, parse.querrySubDevState(2)).data).tem);
        // Renaming goes through the raw network unit, not dpu, and a result code of 0 means
        // success.
        assertEquals(0, net.sendData(sub, parse.setSubDevName("Den".getBytes(), 2), 1, 3, 3).resultCode);
        names = parse.parseSubName(dpu.sendData(hub, type, parse.querrySubDevName(Arrays.copyOfRange(ids, 6, 12))).data, 6);
        assertEquals("Den", names.get(0).getSubDevName());

        // Once the hub goes offline, the sub-unit's MAC must be reported offline both by dpu's
        // result code and by the network state.
        SimulatedLan.setOnline(hub, false);
        assertEquals(ResultCode.DEVICE_OFF_LINE, dpu.sendData(sub, type, parse.querrySubDevState(2)).resultCode);
        assertEquals(OrderUnit.MODULE_OFFLINE, net.getDeviceNetState(sub));
    }
}
