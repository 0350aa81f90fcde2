/*
 * Request builders wrap a CODE OP [data] payload with frame(), which adds the header, length and
 * checksum. Parsers go through replyData, which checks the frame and its STATUS byte and returns
 * only the bytes after STATUS and OP, so each parser reads its data from index 0.
 * parseSleepInfoList alone reads the raw reply by position. descCnt, set by init, is the only
 * state and fixes how many desc ints taskFrame writes.
 */
package com.norvidor.blauxparse;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the frames the app sends to an AUX unit and reads the unit's replies.
 *
 * <pre>
 * Frame:  BB 00 KIND DIR SUB 00 L(2 bytes LE) PAYLOAD(L bytes) CHECKSUM(2 bytes, high byte first)
 *   KIND DIR: 06 80 request, 07 00 reply (not checked in replies).
 *   SUB: 0 = the unit itself, n = sub-unit n of a hub (1-based position of its id in the online-ids
 *        reply); a reply carries the SUB of its request.
 *   CHECKSUM: bytes before it as big-endian 16-bit words (odd last byte padded with 00), summed
 *        with end-around carry, complemented: BB 00 06 80 00 00 02 00 11 01 gives 2B 7E.
 * Request payload: CODE OP [data]; CODE 11 state, 21 info, 41 sleep, 61 period tasks, 71 online
 *   sub-unit ids, 72 sub-unit names; OP 01 read, 02 write/add, 03 edit, 04 delete.
 * Reply payload: STATUS(01 = done) OP [data].
 *
 *   state query    11 01                 reply 01 01 S        (S = 17 state bytes, see STATE)
 *   control        11 02 S               reply 01 02 S        (the new state)
 *   info query     21 01                 reply 01 01 ERR
 *   sleep query    41 01                 reply 01 01 CNT entries ((wind &lt;&lt; 5) | tem, 1 byte)
 *   sleep set      41 02 CNT entries     reply 01 02
 *   task list      61 01                 reply 01 OP CNT records: the whole list, also for
 *   task add/edit  61 02/03 TYPE record                           add, edit and delete
 *   task delete    61 04 TYPE INDEX
 *   online ids     71 01                 reply 01 01 CNT CNT*6 id bytes
 *   names          72 01 id bytes        reply 01 01 CNT CNT*(6 id bytes, name length, name UTF-8)
 *   set name       72 02 name bytes, SUB=n   reply 01 02
 *
 * Record: index, isEnable, weekDay, hour, min, sec (1 byte each), D (1 byte), D desc ints
 *   (4 bytes LE each; D = init(version) when written, read from the record), data length (1 byte),
 *   data (a control frame).
 * </pre>
 * The V2 transport (DataPassthroughtUnit) puts a 2-byte LE length before a frame and strips it from
 * the reply, except for the period-task frames, which travel bare both ways.
 */
public class BLAuxParse {

    /**
     * First payload byte of a request; replies do not repeat it, so only the caller knows what a
     * reply answers.
     */
    private static final int CODE_STATE = 0x11;
    private static final int CODE_INFO = 0x21;
    private static final int CODE_SLEEP = 0x41;
    private static final int CODE_TASK = 0x61;
    private static final int CODE_ONLINE = 0x71;
    private static final int CODE_NAME = 0x72;

    private static final int OP_READ = 0x01;
    private static final int OP_WRITE = 0x02;
    private static final int OP_EDIT = 0x03;
    private static final int OP_DELETE = 0x04;

    /**
     * Compared with reply byte 8; any other STATUS makes replyData return null.
     */
    private static final int STATUS_DONE = 0x01;

    /** Length of the state block S. */
    private static final int STATE_LEN = 17;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Number of desc ints written per period-task record. */
    private int descCnt = 2;

    /** version 3 (HW_8782) writes records with 3 desc ints, version 2 with 2. */
    public void init(int version) {
        // The version is stored as the count itself: init(3) makes taskFrame write D = 3 and
        // twelve desc bytes per record. Parsing reads each record's own D instead.
        this.descCnt = version;
    }

    /**
     * Payload is 11 02 plus the 17 state bytes, always with SUB 0, so the frame is 8 + 19 + 2 = 29
     * bytes.
     */
    public byte[] controlAux(AuxInfo info) {
        byte[] payload = new byte[2 + STATE_LEN];
        payload[0] = CODE_STATE;
        payload[1] = OP_WRITE;
        // This order is the wire order of S and must match the indices parseAuxInfo reads.
        int[] state = {info.open, info.mode, info.tem, info.setTem05, info.tempUnit, info.tempPoint,
                info.windSpeed, info.voice, info.panMode, info.panType, info.hasClean, info.hasSleep,
                info.showDisplyBoard, info.sleepMode, info.hasElectHeat, info.hasEco, info.hasHealth};
        for (int i = 0; i < STATE_LEN; i++) {
            // The cast keeps only the low byte, so a field of 300 goes out as 44.
            payload[2 + i] = (byte) state[i];
        }
        return frame(0, payload);
    }

    /**
     * Reads both the state reply (01 01 S) and the control reply (01 02 S), since replyData drops
     * OP. Fewer than 17 data bytes gives null; bytes past the 17th are ignored.
     */
    public AuxInfo parseAuxInfo(byte[] reply) {
        byte[] d = replyData(reply);
        if (d == null || d.length < STATE_LEN) {
            return null;
        }
        AuxInfo info = new AuxInfo();
        info.open = d[0] & 0xff;
        info.mode = d[1] & 0xff;
        info.tem = d[2] & 0xff;
        info.setTem05 = d[3] & 0xff;
        info.tempUnit = d[4] & 0xff;
        info.tempPoint = d[5] & 0xff;
        info.windSpeed = d[6] & 0xff;
        info.voice = d[7] & 0xff;
        info.panMode = d[8] & 0xff;
        info.panType = d[9] & 0xff;
        info.hasClean = d[10] & 0xff;
        info.hasSleep = d[11] & 0xff;
        info.showDisplyBoard = d[12] & 0xff;
        info.sleepMode = d[13] & 0xff;
        info.hasElectHeat = d[14] & 0xff;
        info.hasEco = d[15] & 0xff;
        info.hasHealth = d[16] & 0xff;
        return info;
    }

    public AcInfo parseAcInfo(byte[] reply) {
        // Only the first data byte is read; a done reply with no data byte gives null.
        byte[] d = replyData(reply);
        if (d == null || d.length < 1) {
            return null;
        }
        AcInfo info = new AcInfo();
        info.error = d[0] & 0xff;
        return info;
    }

    /** A sub-unit's info reply has the same layout as a unit's (its SUB byte names the sub-unit). */
    public AcInfo parseAcComInfo(byte[] reply) {
        return parseAcInfo(reply);
    }

    public byte[] querrySubDevData(int subDevice) {
        return frame(subDevice, new byte[] {CODE_INFO, OP_READ});
    }

    public byte[] querrySubDevState(int subDevice) {
        return frame(subDevice, new byte[] {CODE_STATE, OP_READ});
    }

    public byte[] setSleepInfoList(List<SleepInfo> list) {
        // Payload is 41 02, the count and one byte per entry; an empty list gives 41 02 00.
        byte[] payload = new byte[3 + list.size()];
        payload[0] = CODE_SLEEP;
        payload[1] = OP_WRITE;
        payload[2] = (byte) list.size();
        for (int i = 0; i < list.size(); i++) {
            SleepInfo info = list.get(i);
            // tem keeps its low five bits (0..31) and wind lands in bits 5..7: wind 2 and tem 26
            // give 0x40 | 0x1A = 0x5A.
            payload[3 + i] = (byte) ((info.wind << 5) | (info.tem & 0x1f));
        }
        return frame(0, payload);
    }

    /**
     * Reads by position (count at byte 10, entries from byte 11); the length field and checksum are
     * not checked, as the demo reply in MainActivity.test() holds neither in this format.
     */
    public ArrayList<SleepInfo> parseSleepInfoList(byte[] reply) {
        // Byte 10 is the first data byte after STATUS and OP in a well-formed frame, and STATUS is
        // not checked either. Two entries need at least 13 bytes; fewer gives null.
        if (reply == null || reply.length < 11 || (reply[0] & 0xff) != 0xbb) {
            return null;
        }
        int count = reply[10] & 0xff;
        if (reply.length < 11 + count) {
            return null;
        }
        ArrayList<SleepInfo> list = new ArrayList<SleepInfo>();
        for (int i = 0; i < count; i++) {
            int b = reply[11 + i] & 0xff;
            SleepInfo info = new SleepInfo();
            // b is masked first, so b >> 5 is 0..7: 0x5A gives wind 2 and tem 26.
            info.setWind(b >> 5);
            info.setTem(b & 0x1f);
            list.add(info);
        }
        return list;
    }

    public byte[] querryPeriodTaskList() {
        return frame(0, new byte[] {CODE_TASK, OP_READ});
    }

    public byte[] addPeriodTask(int type, BLDataPassthroughPeriodTaskInfo task) {
        return taskFrame(OP_WRITE, type, task);
    }

    public byte[] editPeriodTask(int type, BLDataPassthroughPeriodTaskInfo task) {
        return taskFrame(OP_EDIT, type, task);
    }

    public byte[] deletePeriodTask(int type, int index) {
        // Payload is 61 04 TYPE INDEX, each cast to its low byte; no record is sent.
        return frame(0, new byte[] {CODE_TASK, OP_DELETE, (byte) type, (byte) index});
    }

    /** Reads the whole task list that answers a list, add, edit or delete frame. */
    public ArrayList<BLDataPassthroughPeriodTaskInfo> parsePeriodTaskList(byte[] reply) {
        // Each record takes 7 + 4*D + 1 + len bytes, so D = 2 with 29 data bytes moves p on by 45.
        // A record cut short throws, and the catch turns the whole result into null, never a
        // partial list. A reply with no data byte at all also gives null, while a count of 0 gives
        // an empty list.
        byte[] d = replyData(reply);
        if (d == null) {
            return null;
        }
        ArrayList<BLDataPassthroughPeriodTaskInfo> list = new ArrayList<BLDataPassthroughPeriodTaskInfo>();
        try {
            int count = d[0] & 0xff;
            int p = 1;
            for (int i = 0; i < count; i++) {
                BLDataPassthroughPeriodTaskInfo task = new BLDataPassthroughPeriodTaskInfo();
                task.index = d[p] & 0xff;
                task.isEnable = d[p + 1] != 0;
                task.weekDay = d[p + 2] & 0xff;
                task.hour = d[p + 3] & 0xff;
                task.min = d[p + 4] & 0xff;
                task.sec = d[p + 5] & 0xff;
                int cnt = d[p + 6] & 0xff;
                p += 7;
                task.desc = new int[cnt];
                for (int j = 0; j < cnt; j++, p += 4) {
                    // Little-endian: 01 02 00 00 gives 513. The top byte shifted by 24 can make
                    // the value negative, the same bits taskFrame writes back.
                    task.desc[j] = (d[p] & 0xff) | (d[p + 1] & 0xff) << 8 | (d[p + 2] & 0xff) << 16
                            | (d[p + 3] & 0xff) << 24;
                }
                int len = d[p] & 0xff;
                task.data = new byte[len];
                System.arraycopy(d, p + 1, task.data, 0, len);
                p += 1 + len;
                list.add(task);
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return list;
    }

    public byte[] querryOnlineDev() {
        return frame(0, new byte[] {CODE_ONLINE, OP_READ});
    }

    /** The online sub-unit ids, 6 bytes each, one after another. */
    public byte[] parseQuerryOnlineDev(byte[] reply) {
        byte[] d = replyData(reply);
        // A count c needs 1 + 6c data bytes: count 2 needs 13 and returns 12 id bytes without the
        // count. Count 0 gives an empty array, not null.
        if (d == null || d.length < 1 || d.length < 1 + (d[0] & 0xff) * 6) {
            return null;
        }
        byte[] ids = new byte[(d[0] & 0xff) * 6];
        System.arraycopy(d, 1, ids, 0, ids.length);
        return ids;
    }

    public byte[] querrySubDevName(byte[] ids) {
        // The ids go out as given, so their length should be a multiple of 6; it is what
        // parseSubName later takes as idsLength.
        byte[] payload = new byte[2 + ids.length];
        payload[0] = CODE_NAME;
        payload[1] = OP_READ;
        System.arraycopy(ids, 0, payload, 2, ids.length);
        return frame(0, payload);
    }

    /** idsLength: how many id bytes were asked; more entries than whole ids asked gives null. */
    public ArrayList<SubDevName> parseSubName(byte[] reply, int idsLength) {
        byte[] d = replyData(reply);
        // idsLength / 6 rounds down, so 13 asked bytes allow at most 2 entries; fewer entries than
        // asked are accepted.
        if (d == null || d.length < 1 || (d[0] & 0xff) > idsLength / 6) {
            return null;
        }
        ArrayList<SubDevName> list = new ArrayList<SubDevName>();
        try {
            int p = 1;
            for (int i = 0; i < (d[0] & 0xff); i++) {
                StringBuilder id = new StringBuilder();
                for (int j = 0; j < 6; j++) {
                    // Each id byte becomes two uppercase hex digits, e.g. 0x0A gives "0A", so an
                    // id is 12 characters.
                    id.append(String.format("%02X", d[p + j] & 0xff));
                }
                int len = d[p + 6] & 0xff;
                // A name that runs past the data makes the whole result null.
                if (p + 7 + len > d.length) {
                    return null;
                }
                list.add(new SubDevName(id.toString(), new String(d, p + 7, len, UTF8)));
                p += 7 + len;
            }
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        return list;
    }

    public byte[] setSubDevName(byte[] name, int subDevice) {
        // The name bytes go out as given, so the caller picks their encoding; their length appears
        // only in L, as 2 + name length.
        byte[] payload = new byte[2 + name.length];
        payload[0] = CODE_NAME;
        payload[1] = OP_WRITE;
        System.arraycopy(name, 0, payload, 2, name.length);
        return frame(subDevice, payload);
    }

    /** 0 when the frame starts with BB, holds its whole length and its checksum is right; else -1. */
    public int isCheckSumRight(byte[] data) {
        // 10 bytes is the smallest frame: header plus checksum with an empty payload. end = 8 + L,
        // so L = 2 needs 12 bytes, and bytes after the checksum are allowed. The sum covers bytes
        // 0..end-1 and is compared high byte first.
        if (data == null || data.length < 10 || (data[0] & 0xff) != 0xbb) {
            return -1;
        }
        int end = 8 + payloadLength(data);
        if (data.length < end + 2) {
            return -1;
        }
        int sum = checksum(data, end);
        return (data[end] & 0xff) == (sum >> 8) && (data[end + 1] & 0xff) == (sum & 0xff) ? 0 : -1;
    }

    private byte[] taskFrame(int op, int type, BLDataPassthroughPeriodTaskInfo task) {
        // Writes CODE OP TYPE, then the record. ByteArrayOutputStream.write(int) keeps the low 8
        // bits, so each value and each shift of v becomes one byte: v = 513 writes 01 02 00 00.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(CODE_TASK);
        out.write(op);
        out.write(type);
        out.write(task.index);
        out.write(task.isEnable ? 1 : 0);
        out.write(task.weekDay);
        out.write(task.hour);
        out.write(task.min);
        out.write(task.sec);
        out.write(descCnt);
        for (int i = 0; i < descCnt; i++) {
            // A desc shorter than descCnt is padded with 0 and a longer one is cut: desc {5} with
            // descCnt 2 writes 5 then 0. A null desc writes zeros.
            int v = task.desc != null && i < task.desc.length ? task.desc[i] : 0;
            out.write(v);
            out.write(v >> 8);
            out.write(v >> 16);
            out.write(v >> 24);
        }
        // A null data writes length 0 and no data bytes.
        int len = task.data == null ? 0 : task.data.length;
        out.write(len);
        if (len > 0) {
            out.write(task.data, 0, len);
        }
        return frame(0, out.toByteArray());
    }

    /** The data after STATUS and OP of a reply whose checksum is right and whose STATUS is done. */
    private byte[] replyData(byte[] reply) {
        if (isCheckSumRight(reply) != 0) {
            return null;
        }
        int len = payloadLength(reply);
        // L below 2 means there is no STATUS and OP. With L >= 2, the length check in
        // isCheckSumRight has already proved bytes 8 and 9 exist.
        if (len < 2 || (reply[8] & 0xff) != STATUS_DONE) {
            return null;
        }
        // Copies the L - 2 bytes from index 10: the info reply 01 01 ERR has L = 3 and gives one
        // byte.
        byte[] d = new byte[len - 2];
        System.arraycopy(reply, 10, d, 0, d.length);
        return d;
    }

    private static int payloadLength(byte[] frame) {
        // Low byte first: 13 00 is 19. The caller must supply at least 8 bytes.
        return (frame[6] & 0xff) | (frame[7] & 0xff) << 8;
    }

    /**
     * Fills the header with KIND DIR 06 80 and writes L low byte first. The checksum of header and
     * payload goes high byte first into the last two bytes.
     */
    private static byte[] frame(int subDevice, byte[] payload) {
        byte[] f = new byte[8 + payload.length + 2];
        f[0] = (byte) 0xbb;
        f[1] = 0x00;
        f[2] = 0x06;
        f[3] = (byte) 0x80;
        f[4] = (byte) subDevice;
        f[5] = 0x00;
        f[6] = (byte) payload.length;
        f[7] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 8, payload.length);
        int sum = checksum(f, 8 + payload.length);
        f[f.length - 2] = (byte) (sum >> 8);
        f[f.length - 1] = (byte) sum;
        return f;
    }

    /** Ones'-complement checksum of the first len bytes, as big-endian words. */
    private static int checksum(byte[] b, int len) {
        // Each word is added and its carry folded back at once, so the running sum fits 16 bits
        // after every step: 0xFFFF + 0x0002 = 0x10001 folds to 0x0002. An odd last byte is the
        // high half of a word with 00 below. The result is the 16-bit complement.
        int sum = 0;
        for (int i = 0; i < len; i += 2) {
            int word = (b[i] & 0xff) << 8;
            if (i + 1 < len) {
                word |= b[i + 1] & 0xff;
            }
            sum += word;
            sum = (sum & 0xffff) + (sum >> 16);
        }
        return ~sum & 0xffff;
    }
}
