/*
 * JUnit tests of BLAuxParse, checked against frames from EairSendDataUnit and against unit replies
 * forged by the reply helper, whose checksum the parser must accept. Most tests follow a value
 * through encoding and decoding: a control frame turned into a state reply, a period task packed
 * by DescWrapUnit and read back from a list reply, sleep settings parsed and re-encoded, and hub
 * sub-unit ids and names. A broken checksum, a refused status byte and short or over-long payloads
 * must give null or a non-zero checksum result.
 */
package com.norvidor.blauxparse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydadex.smartapp.utils.EairSendDataUnit;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Frames as the app builds them, and replies built here as a unit would send them. */
public class ParserBLAuxParseTest {

    /** A unit's reply frame: BB 00 07 00 SUB 00 L(LE) payload checksum. */
    private static byte[] reply(int sub, byte[] payload) {
        // The frame holds eight header bytes, the payload and two checksum bytes, hence +10. Bytes
        // 1, 3 and 5 stay 0, and byte 2 is 7 here, whereas the controlAux assertion expects 6 in
        // the app's frames.
        byte[] f = new byte[payload.length + 10];
        f[0] = (byte) 0xbb;
        f[2] = 7;
        f[4] = (byte) sub;
        // Little-endian, so a payload of 300 bytes writes 0x2C then 0x01.
        f[6] = (byte) payload.length;
        f[7] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 8, payload.length);
        long s = 0;
        // Sums big-endian 16-bit words over everything except the checksum. The checksum bytes are
        // still 0 at this point, so an odd last payload byte pairs with 0 as a high byte. Example:
        // reply(0, {1,1,0}) sums 0xBB00 + 0x0700 + 0x0300 + 0x0101 = 0xC601.
        for (int i = 0; i < f.length - 2; i += 2) {
            s += ((f[i] & 0xff) << 8) | (f[i + 1] & 0xff);
        }
        // Folds carries back into the low 16 bits, as in ones'-complement addition.
        while (s > 0xffff) {
            s = (s & 0xffff) + (s >> 16);
        }
        // Stores the inverted sum big-endian: 0xC601 becomes 0x39FE, written as 39 then FE.
        f[f.length - 2] = (byte) (~s >> 8);
        f[f.length - 1] = (byte) ~s;
        return f;
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        // copyOf pads with zeros, and b then fills that tail.
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    @Test
    public void queryFramesAreTheGivenFrames() {
        BLAuxParse parse = new BLAuxParse();
        // Each sub-unit 0 frame must equal its library constant byte for byte, and an
        // isCheckSumRight result of 0 means the checksum is accepted.
        assertArrayEquals(EairSendDataUnit.getdataData(EairSendDataUnit.GET_STATES), parse.querrySubDevState(0));
        assertArrayEquals(EairSendDataUnit.getdataData(EairSendDataUnit.GET_AC_INFO), parse.querrySubDevData(0));
        assertEquals(0, parse.isCheckSumRight(EairSendDataUnit.getdataData(EairSendDataUnit.GET_SLEEP_INFO)));
        // a sub-unit is named in byte 4; an odd last byte is summed as a high byte
        assertArrayEquals(EairSendDataUnit.getdataData("BB000680020002002101197E"),
                parse.querrySubDevData(2));
        assertArrayEquals(EairSendDataUnit.getdataData("BB00068002000300720241867C"),
                parse.setSubDevName(new byte[] {0x41}, 2));
        assertEquals(0, parse.parseAcInfo(EairSendDataUnit.getdataData("BB0007000000030001010039FE")).error);
    }

    @Test
    public void controlThenStateReplyRoundTrip() {
        AuxInfo in = new AuxInfo();
        // Every field gets a non-default value, so a field that is dropped or shifted in the round
        // trip shows in the comparison.
        in.open = 1; in.mode = 4; in.tem = 32; in.setTem05 = 1; in.tempUnit = 1; in.tempPoint = 5;
        in.windSpeed = 5; in.voice = 1; in.panMode = 7; in.panType = 6; in.hasClean = 1; in.hasSleep = 1;
        in.showDisplyBoard = 1; in.sleepMode = 3; in.hasElectHeat = 1; in.hasEco = 1; in.hasHealth = 1;
        in.roomTem = 20;
        BLAuxParse parse = new BLAuxParse();
        byte[] control = parse.controlAux(in);
        assertEquals(0, parse.isCheckSumRight(control));
        // The header bytes are 6 then 0x80 in bytes 2 and 3, with a payload length of 19 in
        // little-endian order; the payload starts with 0x11 and op 2.
        assertArrayEquals(bytes(0xbb, 0, 6, 0x80, 0, 0, 19, 0, 0x11, 2), Arrays.copyOf(control, 10));

        // the unit answers with its new state: status 01, op 02, the 17 state bytes
        byte[] payload = Arrays.copyOfRange(control, 8, control.length - 2);
        // The first byte is set to status 1 because, as the null assertions below show, any other
        // status is refused.
        payload[0] = 1;
        AuxInfo out = parse.parseAuxInfo(reply(0, payload));
        in.roomTem = 0; // not carried
        // These fields are appended so they are compared even if toString leaves them out.
        assertEquals(in.toString() + in.tempUnit + in.tempPoint + in.sleepMode,
                out.toString() + out.tempUnit + out.tempPoint + out.sleepMode);

        // The error comes from the third payload byte, 0x1a here; parseAcComInfo is fed a reply
        // with sub 2.
        assertEquals(0x1a, parse.parseAcInfo(reply(0, bytes(1, 1, 0x1a))).error);
        assertEquals(3, parse.parseAcComInfo(reply(2, bytes(1, 1, 3))).error);
        // a refused command (status not 01) and a reply too short for the state give null
        assertNull(parse.parseAcInfo(reply(0, bytes(2, 1, 0))));
        assertNull(parse.parseAuxInfo(reply(0, bytes(1, 1, 1))));
    }

    @Test
    public void badChecksumRefused() {
        BLAuxParse parse = new BLAuxParse();
        byte[] info = reply(0, bytes(1, 1, 0));
        assertEquals(0, parse.isCheckSumRight(info));
        // Flipping one checksum bit makes the check fail, and parseAcInfo then returns null
        // instead of parsing.
        info[info.length - 1] ^= 1;
        assertTrue(parse.isCheckSumRight(info) != 0);
        assertNull(parse.parseAcInfo(info));
        byte[] list = reply(0, bytes(1, 1, 0));
        list[9] = 2; // changed after the checksum was made
        assertNull(parse.parsePeriodTaskList(list));
        // the length field asks for more bytes than the frame holds
        assertTrue(parse.isCheckSumRight(Arrays.copyOf(reply(0, bytes(1, 1, 0)), 12)) != 0);
    }

    @Test
    public void periodTasksThroughDescWrapUnit() {
        AuxInfo last = new AuxInfo();
        // The last state's panMode is carried into the control data that the task embeds.
        last.panMode = 7;
        AuxPeriodTaskInfo on = new AuxPeriodTaskInfo();
        on.isEnable = true; on.onOrOff = 1; on.hour = 23; on.min = 59; on.weekDay = 0x41;
        on.temp = 26; on.mode = 1; on.windSpeed = 2; on.tempUnit = 1; on.setTem05 = 1; on.tempPoint = 5;
        on.voice = true;
        // The version passed to DescWrapUnit and to init must match; with 3, the parsed task has
        // three desc ints.
        DescWrapUnit wrap = new DescWrapUnit(3);
        BLAuxParse parse = new BLAuxParse();
        parse.init(3);
        BLDataPassthroughPeriodTaskInfo task = wrap.put(last, on);
        byte[] add = parse.addPeriodTask(2, task);
        assertEquals(0, parse.isCheckSumRight(add));
        // Byte 9 is the op (2 for add, 3 for edit, 4 for delete below), byte 10 the sub-unit, and
        // byte 11 the index (0 for a new task). Byte 12 is 1 because the task is enabled, followed
        // by 0x41, then 23 and 59 for hour and minute, and 3 for the version.
        assertArrayEquals(bytes(0x61, 2, 2, 0, 1, 0x41, 23, 59, 0, 3), Arrays.copyOfRange(add, 8, 18));

        // the unit stores the record in slot 4 and answers with the whole list
        byte[] record = Arrays.copyOfRange(add, 11, add.length - 2);
        // The record runs from the index byte to the checksum, and its first byte is set to the
        // slot where the unit stored it.
        record[0] = 4;
        ArrayList<BLDataPassthroughPeriodTaskInfo> list =
                new BLAuxParse().parsePeriodTaskList(reply(0, concat(bytes(1, 2, 1), record)));
        assertEquals(1, list.size());
        BLDataPassthroughPeriodTaskInfo got = list.get(0);
        assertEquals(4, got.index);
        assertEquals(3, got.desc.length);
        assertArrayEquals(task.data, got.data);
        AuxPeriodTaskInfo back = DescWrapUnit.get(got);
        // The expected task gets index 4 because the parsed record carries its slot.
        on.index = 4;
        assertEquals(on.toString() + on.tempUnit + on.setTem05 + on.tempPoint,
                back.toString() + back.tempUnit + back.setTem05 + back.tempPoint);
        // The embedded data is a full control frame built from the last state.
        assertEquals(parse.controlAux(last).length, got.data.length);
        // the one-argument put starts from a blank state with the display board on
        AuxInfo blank = new AuxInfo();
        blank.showDisplyBoard = 1;
        assertArrayEquals(wrap.put(blank, on).data, wrap.put(on).data);

        // edit keeps the index; version 2 writes two desc ints
        back.isEnable = false;
        parse.init(2);
        byte[] edit = parse.editPeriodTask(2, new DescWrapUnit(2).put(last, back));
        // The index 4 stays in byte 11, byte 12 drops to 0 because back is disabled, and the last
        // byte follows the version, 2.
        assertArrayEquals(bytes(0x61, 3, 2, 4, 0, 0x41, 23, 59, 0, 2), Arrays.copyOfRange(edit, 8, 18));
        // A delete frame carries only the sub-unit and the index.
        assertArrayEquals(bytes(0x61, 4, 2, 4), Arrays.copyOfRange(parse.deletePeriodTask(2, 4), 8, 12));
        assertTrue(parse.parsePeriodTaskList(reply(0, bytes(1, 4, 0))).isEmpty());
        assertArrayEquals(EairSendDataUnit.getdataData("BB000680000002006101DB7D"), parse.querryPeriodTaskList());
        // a record cut short
        assertNull(parse.parsePeriodTaskList(reply(0, concat(bytes(1, 1, 1), Arrays.copyOf(record, 20)))));
    }

    @Test
    public void sleepInfoOfTheDemoBuffer() {
        // MainActivity.test()'s hand-built reply
        byte[] sleep1 = new byte[16];
        // Header bytes 0, 2 and 6 are set as in a reply; from byte 8 come two bytes of 1, a 3, and
        // three equal entries of 33, ending in two fixed trailing bytes.
        sleep1[0] = (byte) 0xbb;
        sleep1[2] = (byte) 0x07;
        sleep1[6] = (byte) 0x4b;
        sleep1[8] = 1;
        sleep1[9] = 1;
        sleep1[10] = 3;
        sleep1[11] = 21 + 12;
        sleep1[12] = 21 + 12;
        sleep1[13] = 21 + 12;
        sleep1[14] = (byte) 0xbb;
        sleep1[15] = (byte) 0xcd;
        BLAuxParse parse = new BLAuxParse();
        ArrayList<SleepInfo> list = parse.parseSleepInfoList(sleep1);
        // The three entries follow the 3 in byte 10.
        assertEquals(3, list.size());
        for (SleepInfo s : list) {
            assertEquals("SleepInfo [wind=1, tem=1]", s.toString());
        }
        byte[] set = parse.setSleepInfoList(list);
        assertEquals(0, parse.isCheckSumRight(set));
        // Re-encoding must reproduce the count byte and the three entries unchanged.
        assertArrayEquals(Arrays.copyOfRange(sleep1, 10, 14), Arrays.copyOfRange(set, 10, 14));
    }

    @Test
    public void hubSubUnitIdsAndNames() {
        BLAuxParse parse = new BLAuxParse();
        // After the prefix come two 6-byte ids, differing only in their last byte (1 and 2), so 12
        // id bytes come back.
        byte[] ids = parse.parseQuerryOnlineDev(reply(0, bytes(1, 1, 2, 0xa1, 0xb2, 0xc3, 0, 0, 1, 0xa1, 0xb2, 0xc3, 0, 0, 2)));
        assertEquals(12, ids.length);
        byte[] ask = parse.querrySubDevName(Arrays.copyOf(ids, 6));
        // The asked-for id sits in bytes 10 to 15 of the query frame.
        assertArrayEquals(Arrays.copyOf(ids, 6), Arrays.copyOfRange(ask, 10, 16));
        byte[] name = "Küche".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // "Küche" is 6 bytes in UTF-8 because ü takes two, so the length byte counts bytes, not
        // characters.
        byte[] answer = reply(0, concat(concat(bytes(1, 1, 1), Arrays.copyOf(ids, 6)), concat(bytes(name.length), name)));
        ArrayList<SubDevName> names = parse.parseSubName(answer, 6);
        // The id comes back as upper-case hex, unlike the lower case of CommonUnit.parseData.
        assertEquals("A1B2C3000001", names.get(0).getSubDevId());
        assertEquals("Küche", names.get(0).getSubDevName());
        // more names than ids asked (a short remainder asks none)
        assertNull(parse.parseSubName(answer, 3));
        byte[] rename = parse.setSubDevName(name, 2);
        assertEquals(2, rename[4]);
        // The payload is 0x72, the sub-unit 2, then the raw name bytes with no length byte.
        assertArrayEquals(concat(bytes(0x72, 2), name), Arrays.copyOfRange(rename, 8, rename.length - 2));
    }
}
