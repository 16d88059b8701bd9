/*
 * Scans the platform codec list for an encoder or decoder of a MIME type, then inspects the color
 * formats of the codec it finds. The format checks answer three questions: which YUV 4:2:0 layout
 * a byte-array frame could be fed in, whether a given format or surface input is offered, and what
 * short name a format value has. findEncoder or findDecoder yields the MediaCodecInfo that the
 * format methods then take, together with the same MIME type.
 */
package com.rentevio.ik.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * 编解码器查找与颜色格式工具
 */
class CodecUtils {

    /**
     * Walks the codecs in the order MediaCodecList reports them. It returns the first one whose
     * direction matches and that lists mime among its types, compared without case, or null when
     * none does. Codecs of the other direction are skipped before their types are read.
     */
    private static MediaCodecInfo findCodec(String mime, boolean encoder) {
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (info.isEncoder() != encoder) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mime)) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 查找第一个支持该类型的编码器，没有时返回null
     */
    static MediaCodecInfo findEncoder(String mime) {
        return findCodec(mime, true);
    }

    /**
     * 查找第一个支持该类型的解码器，没有时返回null
     */
    static MediaCodecInfo findDecoder(String mime) {
        return findCodec(mime, false);
    }

    /**
     * Returns the first YUV 4:2:0 format of the codec that a byte-array frame can be written in,
     * or 0 when it has none.
     */
    static int selectColorFormat(MediaCodecInfo codecInfo, String mime) {
        // Formats are tried in the order the codec lists them, so whichever of the five accepted
        // layouts comes first wins. A surface-only or vendor format is passed over. mime should be
        // a type this codec was found for.
        for (int colorFormat : codecInfo.getCapabilitiesForType(mime).colorFormats) {
            switch (colorFormat) {
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                    return colorFormat;
            }
        }
        // Callers must treat 0 as meaning the codec has no usable byte-array layout.
        return 0;
    }

    /**
     * Exact match against every color format the codec lists for mime; it returns true on the
     * first hit.
     */
    static boolean supportsColorFormat(MediaCodecInfo codecInfo, String mime, int colorFormat) {
        for (int format : codecInfo.getCapabilitiesForType(mime).colorFormats) {
            if (format == colorFormat) {
                return true;
            }
        }
        return false;
    }

    /**
     * Surface input is advertised as the COLOR_FormatSurface entry in the same color format list,
     * so this is a plain membership test.
     */
    static boolean isSurfaceInputSupported(MediaCodecInfo codecInfo, String mime) {
        return supportsColorFormat(codecInfo, mime, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    }

    /**
     * Maps the five byte-array layouts and the surface format to short names. Any other value,
     * including the 0 from selectColorFormat, is shown in hex; for example, 0 gives "0x0".
     */
    static String colorFormatName(int colorFormat) {
        switch (colorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                return "YUV420Planar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                return "YUV420PackedPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                return "YUV420SemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                return "YUV420PackedSemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                return "TI_YUV420PackedSemiPlanar";
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
                return "Surface";
            default:
                return "0x" + Integer.toHexString(colorFormat);
        }
    }
}
