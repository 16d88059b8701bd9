/*
 * Checks Message.fromBytes on a MsgServerInfo in three cases. In the first, the encoding is read
 * back from an offset inside a larger array. In the other two, input it must refuse gives null: a
 * length one byte short, and a record that names a class which is not a message.
 */
package com.c.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentevio.ik.msg.MsgServerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /** A message with data, read back from the middle of a larger buffer (as a frame reader hands it on). */
    @Test
    public void roundTripWithDataAtOffsetAndRefusals() {
        MsgServerInfo msg = new MsgServerInfo();
        msg.name = "会议室 PC";
        msg.screenWidth = 1920;
        msg.setData(new byte[] {0, 0, 0, 1, 0x65, (byte) 0x88});
        byte[] bytes = msg.toBytes();
        // The frame has 13 spare bytes, 7 before the message and 6 after, so a reader that ignored
        // offset or length would read the wrong bytes.
        byte[] frame = new byte[bytes.length + 13];
        System.arraycopy(bytes, 0, frame, 7, bytes.length);

        Message back = Message.fromBytes(frame, 7, bytes.length);
        assertTrue(back instanceof MsgServerInfo);
        assertEquals("会议室 PC", ((MsgServerInfo) back).name);
        assertEquals(1920, ((MsgServerInfo) back).screenWidth);
        assertArrayEquals(msg.data, back.data);

        // Data announced longer than the bytes that follow, and a named class that is not a message.
        assertNull(Message.fromBytes(bytes, 0, bytes.length - 1));
        byte[] json = ("{\"className\":\"java.lang.String\",\"msgJson\":\"{}\"}").getBytes(StandardCharsets.UTF_8);
        // Builds a record by hand: a 4-byte little-endian length of the JSON, then the JSON
        // itself, which names java.lang.String.
        byte[] other = ByteBuffer.allocate(4 + json.length).order(ByteOrder.LITTLE_ENDIAN).putInt(json.length).put(json).array();
        assertNull(Message.fromBytes(other, 0, other.length));
    }
}
