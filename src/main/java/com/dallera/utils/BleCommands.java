/*
 * Builds every command and every expected reply as a 20-byte array: the given leading bytes are
 * set and the rest are zero. The arrays are static and shared, so a write into one, such as the
 * speed byte of WIND_SPEED, is seen by every later user of that array.
 */
package com.dallera.utils;

/**
 * The purifier's frames. They travel over one characteristic, the first of the fourth GATT
 * service, which the app writes, reads and gets notified on. Every frame is 20 bytes.
 *
 * <p>Commands, app to purifier: byte 0 is 0xA5, byte 1 the command code, the rest 0. WIND_SPEED
 * carries the speed in byte 9: 76 + n for night speed n (0..101), 206 + n for strong speed n
 * (0..13).
 *
 * <p>Replies, purifier to app, told apart by their first bytes:
 * <ul>
 * <li>HANDSHAKE_STEP1_REPLY: its first 7 bytes. The app reads it after writing STEP1; it is not
 * notified.</li>
 * <li>HANDSHAKE_STEP2_REPLY: its first 4 bytes.</li>
 * <li>HANDSHAKE_STEP3_REPLY: its first byte, 0x6B, which no other reply starts with. Bytes 15-16
 * hold the hardware version and bytes 17-18 the firmware version, as decimal digits: 01 02 is
 * V1.02. The purifier follows it with its power state: the status frame when on,
 * BLUE_LIGHT_OFF_REPLY when off.</li>
 * <li>BLUE_LIGHT_ON_REPLY, 5A 10: the status frame, sent when the blue light or the power goes on.
 * Byte 6 is the air quality, as decimal digits: 01 clean, 03 depth, 04 severe. Byte 10, bits from
 * the left: 2 the fan runs, 3 to 7 lamps 4 to 0 are lit. Byte 11, bits from the left: 0 the
 * self-test runs (the rest is then not read), 1 the temperature is normal, 3 to 7 lamps 4 to 0 are
 * sound (lamp 4 is the M pipe). Byte 18, bit 7: the noise is normal.</li>
 * <li>BLUE_LIGHT_OFF_REPLY, 5A 11: the light or the power went off.</li>
 * <li>MUTE_WIND_REPLY, AUTO_WIND_REPLY, STRONG_WIND_REPLY: 5A 20, then byte 7 is 01, 02 or 03, so
 * hex chars 15-16 read "10", "20" or "30".</li>
 * </ul>
 */
public class BleCommands {

    public static final byte[] HANDSHAKE_STEP1 = frame(0xA5, 0x01);
    public static final byte[] HANDSHAKE_STEP2 = frame(0xA5, 0x02);
    public static final byte[] HANDSHAKE_STEP3 = frame(0xA5, 0x03);
    public static final byte[] BLUE_LIGHT_ON = frame(0xA5, 0x10);
    public static final byte[] BLUE_LIGHT_OFF = frame(0xA5, 0x11);
    public static final byte[] POWER_ON = frame(0xA5, 0x12);
    public static final byte[] POWER_OFF = frame(0xA5, 0x13);
    /** Night (mute) mode: the blue light off and the fan quiet. */
    public static final byte[] UN_BLUE_LIGHT = frame(0xA5, 0x20);
    public static final byte[] AUTO_WIND = frame(0xA5, 0x21);
    public static final byte[] STRONG_WIND = frame(0xA5, 0x22);
    /**
     * Byte 9 is 0 as built. Strong speed 5 puts 206 + 5 = 211 (0xD3) there; night speed 101 puts
     * 76 + 101 = 177 (0xB1).
     */
    public static final byte[] WIND_SPEED = frame(0xA5, 0x23);

    /**
     * Only the given leading bytes identify a reply. STEP2_REPLY's four bytes match STEP1_REPLY's
     * first four except byte 1, which is 02 against 01.
     */
    public static final byte[] HANDSHAKE_STEP1_REPLY = frame(0x5A, 0x01, 0xC3, 0x3C, 0xA5, 0x5A, 0x01);
    public static final byte[] HANDSHAKE_STEP2_REPLY = frame(0x5A, 0x02, 0xC3, 0x3C);
    public static final byte[] HANDSHAKE_STEP3_REPLY = frame(0x6B, 0x03);
    public static final byte[] BLUE_LIGHT_ON_REPLY = frame(0x5A, 0x10);
    public static final byte[] BLUE_LIGHT_OFF_REPLY = frame(0x5A, 0x11);
    /**
     * With the spaces removed from the hex text, byte 7 is chars 14-15. Chars 15-16 are therefore
     * its low digit followed by the first digit of byte 8, which is 0, so 01 reads "10".
     */
    public static final byte[] MUTE_WIND_REPLY = frame(0x5A, 0x20, 0, 0, 0, 0, 0, 0x01);
    public static final byte[] AUTO_WIND_REPLY = frame(0x5A, 0x20, 0, 0, 0, 0, 0, 0x02);
    public static final byte[] STRONG_WIND_REPLY = frame(0x5A, 0x20, 0, 0, 0, 0, 0, 0x03);

    /**
     * Each int keeps only its low 8 bits. Passing more than 20 values throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] frame(int... head) {
        byte[] frame = new byte[20];
        for (int i = 0; i < head.length; i++) {
            frame[i] = (byte) head[i];
        }
        return frame;
    }
}
