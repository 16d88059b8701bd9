/*
 * Part of the stand-in for the PC-side presentation server (see PcServer): the PC screen it shows live is an
 * H.264 Annex-B file, split here into access units (with their start codes) from the first key frame on, and
 * its first SPS and PPS NAL units as the codec config of MsgLiveOpen.
 */
package pcserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class H264File {

    static final int FRAME_RATE = 25;

    final byte[] codecConfig;
    final List<byte[]> frames = new ArrayList<>();
    final List<Boolean> keyFrames = new ArrayList<>();
    final int bitrate;

    H264File(File file) throws IOException {
        byte[] b = Files.readAllBytes(file.toPath());
        // NAL units: where each start code begins (a 4-byte one takes the zero before 00 00 01) and its header.
        List<int[]> nals = new ArrayList<>();
        for (int i = 0; i + 3 < b.length; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1) {
                nals.add(new int[] {i > 0 && b[i - 1] == 0 ? i - 1 : i, i + 3});
                i += 2;
            }
        }
        ByteArrayOutputStream config = new ByteArrayOutputStream(), unit = new ByteArrayOutputStream();
        boolean sps = false, pps = false, slice = false, key = false;
        for (int n = 0; n < nals.size(); n++) {
            int from = nals.get(n)[0], header = nals.get(n)[1];
            int to = n + 1 < nals.size() ? nals.get(n + 1)[0] : b.length;
            int type = b[header] & 0x1f;
            boolean isSlice = type == 1 || type == 5;
            // A new access unit starts at a slice whose first_mb_in_slice is 0 (first bit set), or at an
            // SEI, SPS, PPS or access unit delimiter after a slice.
            if (slice && ((isSlice && header + 1 < to && (b[header + 1] & 0x80) != 0) || (type >= 6 && type <= 9))) {
                addFrame(unit.toByteArray(), key);
                unit.reset();
                slice = key = false;
            }
            if ((type == 7 && !sps) || (type == 8 && !pps)) {
                config.write(b, from, to - from);
                sps |= type == 7;
                pps |= type == 8;
            }
            unit.write(b, from, to - from);
            slice |= isSlice;
            key |= type == 5;
        }
        if (slice) addFrame(unit.toByteArray(), key);
        if (frames.isEmpty() || !sps || !pps) {
            throw new IOException("no SPS, PPS and key frame in " + file);
        }
        codecConfig = config.toByteArray();
        bitrate = (int) (b.length * 8L * FRAME_RATE / frames.size());
    }

    private void addFrame(byte[] frame, boolean key) {
        if (key || !frames.isEmpty()) {
            frames.add(frame);
            keyFrames.add(key);
        }
    }
}
