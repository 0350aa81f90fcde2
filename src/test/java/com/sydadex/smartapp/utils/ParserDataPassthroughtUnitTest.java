/*
 * Checks what DataPassthroughtUnit puts on the wire and hands back, using Wire, a network that
 * records the last frame and command and answers with a preset reply. For type 20010 the unit adds
 * a 2-byte little-endian length in front of the frame and cuts the reply to the length its own
 * prefix gives. With the period-task flag it sends and returns frames unchanged. Type 10 goes
 * through oldSendData, and replies that are too short to hold their prefix give null.
 */
package com.sydadex.smartapp.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.com.broadlink.blnetworkunit.BLNetworkUnit;
import cn.com.broadlink.blnetworkunit.SendDataResultInfo;

import com.norvidor.blauxparse.BLAuxParse;

import java.util.Arrays;

import org.junit.Test;

/** What DataPassthroughtUnit puts on the wire for the parser's frames, and what it hands back. */
public class ParserDataPassthroughtUnitTest {

    /** A network that records what is sent and answers with a set reply. */
    static class Wire extends BLNetworkUnit {
        byte[] sent;
        short command;
        byte[] answer;

        @Override
        public SendDataResultInfo sendData(String mac, byte[] data, int l, int r, int n) {
            // resultCode keeps its default of 0, so every send through Wire succeeds and only the
            // reply bytes vary.
            sent = data;
            SendDataResultInfo info = new SendDataResultInfo();
            info.data = answer;
            return info;
        }

        @Override
        public SendDataResultInfo oldSendData(String mac, byte[] data, short cmd, int l, int r, int n) {
            command = cmd;
            // oldSendData passes through sendData, so sent is recorded for V1 frames as well.
            return sendData(mac, data, l, r, n);
        }
    }

    @Test
    public void v2LengthPrefixAndShortReply() {
        Wire wire = new Wire();
        DataPassthroughtUnit unit = new DataPassthroughtUnit(wire);
        BLAuxParse parse = new BLAuxParse();
        byte[] query = EairSendDataUnit.getdataData(EairSendDataUnit.GET_AC_INFO);
        byte[] reply = EairSendDataUnit.getdataData("BB0007000000030001010534FE");

        // V2: 2-byte LE length in front; the reply's prefix is stripped (extra bytes dropped)
        wire.answer = EairSendDataUnit.getdataData("0D00BB0007000000030001010534FEEE");
        SendDataResultInfo info = unit.sendData("m", (short) 20010, query);
        // The outgoing prefix 0C 00 is 12, the length of the query that follows it.
        assertArrayEquals(EairSendDataUnit.getdataData("0C00BB0006800000020021011B7E"), wire.sent);
        assertArrayEquals(reply, info.data);
        assertEquals(5, parse.parseAcInfo(info.data).error);

        // period-task frames go bare both ways
        wire.answer = reply;
        info = unit.sendData("m", (short) 20010, parse.querryPeriodTaskList(), true);
        assertArrayEquals(parse.querryPeriodTaskList(), wire.sent);
        assertArrayEquals(reply, info.data);

        // V1: bare frame as command 0x65, reply as it comes
        info = unit.sendData("m", (short) 10, query);
        assertArrayEquals(query, wire.sent);
        assertEquals(0x65, wire.command);
        assertArrayEquals(reply, info.data);

        // a reply shorter than its prefix, or than a prefix, is refused
        wire.answer = new byte[] {0x0d};
        assertNull(unit.sendData("m", (short) 20010, query));
        // Here the prefix says 13 but only 2 bytes follow it.
        wire.answer = Arrays.copyOf(EairSendDataUnit.getdataData("0D00BB00"), 4);
        assertNull(unit.sendData("m", (short) 20010, query));
    }
}
