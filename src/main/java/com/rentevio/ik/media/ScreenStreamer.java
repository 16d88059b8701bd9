/*
 * Streams the screen as H.264 video: start creates a VideoEncoder and a virtual display that draws
 * into the encoder's input surface. The encoder reports back through the EncoderListener
 * callbacks. onFormatChanged stores the codec config and sends MsgLiveOpen; onOutputBuffer sends
 * each encoded buffer as MsgLiveData. stop tears everything down and sends MsgLiveClose. The
 * listener should be set before start, because sendMessage drops messages while it is null.
 */
package com.rentevio.ik.media;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.c.net.Messenger;
import com.c.device.DisplayUtils;
import com.c.device.Logger;
import com.c.message.Message;
import com.rentevio.ik.msg.MsgLiveClose;
import com.rentevio.ik.msg.MsgLiveData;
import com.rentevio.ik.msg.MsgLiveOpen;

import java.nio.ByteBuffer;

public class ScreenStreamer implements EncoderListener {

	private int width, height;

	private int bitrate;
	private int frameRate;
	private String mimeType = "video/avc";

	private Context context;

	private VirtualDisplay virtualDisplay;

	private VideoEncoder encoder;

	private Messenger listener;

	private MediaProjection mediaProjection;

	/**
	 * csd-0 bytes followed by csd-1 bytes from the latest format change; they are prepended to key
	 * frames and cleared by stop.
	 */
	private byte[] codecConfig;

	/**
	 * A null listener drops the message, and any exception thrown while sending is swallowed.
	 */
	private void sendMessage(Message msg) {
		if (listener != null) {
			try {
				listener.send(null, msg);
			} catch (Exception ex) {
			}
		}
	}

	public ScreenStreamer(Context context, MediaProjection mediaProjection, int fps, int bitrate) {
		this.context = context;
		this.frameRate = fps;
		this.bitrate = bitrate;

		this.mediaProjection = mediaProjection;
		setOutputSize(1920, 1080);
	}

	public void start() {
		// Invalid parameters only log an error; no encoder or display is created.
		if (width > 0 && height > 0 && frameRate > 0 && bitrate > 0) {
			try {
				this.encoder = new VideoEncoder(mimeType, width, height, frameRate, bitrate, this, true);
				// The encoder is configured before its input surface is passed to the virtual
				// display.
				this.encoder.configureCodec();
				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(metrics);
				String displayName = "yk-display-" + metrics.densityDpi;
				// With a projection, the display is created through it; without one,
				// DisplayManager creates it directly.
				if (mediaProjection != null) {
					virtualDisplay = mediaProjection.createVirtualDisplay(displayName,
							width, height, metrics.densityDpi,
							DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
							encoder.getInputSurface(), null, null);
				} else {
					DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
					virtualDisplay = dm.createVirtualDisplay(displayName,
							width, height, metrics.densityDpi,
							encoder.getInputSurface(), DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC);
				}
				Logger.info("Create virtual display", displayName);
				encoder.start();
				Logger.info(getClass().getSimpleName(), "start() success!");
			} catch (Exception ex) {
				// On failure, whatever encoder or display was already assigned stays set until
				// stop.
				ex.printStackTrace();
			}
		} else {
			Logger.error("ScreenStreamer", "无效的参数！");
		}
	}

	/**
	 * @param maxWidth  最大宽度
	 * @param maxHeight 最大高度
	 */
	public void setOutputSize(int maxWidth, int maxHeight) {
		final Point screenSize = DisplayUtils.getScreenSize(context);
		int mWidth;
		if (maxWidth > 0) {
			mWidth = Math.min(maxWidth, screenSize.x);
		} else {
			mWidth = screenSize.x;
		}
		// Height follows the screen's aspect ratio, e.g. a 2400x1080 screen capped at 1920 wide
		// gives 1920x864.
		int mHeight = screenSize.y * mWidth / screenSize.x;

		// The first test can only be true when maxWidth is 0 or less. Portrait 1080x2400 with max
		// 1920x1080 lands here: height becomes 1080 and width becomes 1080*1080/2400 = 486.
		if (mWidth > maxWidth || (maxHeight > 0 && mHeight > maxHeight)) {
			if (maxHeight > 0) {
				mHeight = Math.min(maxHeight, screenSize.y);
			} else {
				mHeight = screenSize.y;
			}
			mWidth = screenSize.x * mHeight / screenSize.y;
		}

		width = mWidth;
		height = mHeight;
		// must be multiple of 8
		width &= ~0x07;
		height &= ~0x07;

		Logger.info("ScreenStreamer", String.format("output screen size : (%d, %d)", width, height));
	}

	public void setListener(Messenger listener) {
		this.listener = listener;
	}

	@Override
	public void onFormatChanged(MediaFormat format) {
		int csdSize = 0;
		ByteBuffer sps = null;
		ByteBuffer pps = null;
		if (format.containsKey("csd-0")) {
			sps = format.getByteBuffer("csd-0");
			csdSize += sps.remaining();
		}
		if (format.containsKey("csd-1")) {
			pps = format.getByteBuffer("csd-1");
			csdSize += pps.remaining();
		}
		// If neither key is present, codecConfig keeps its earlier value, which is null after
		// stop, and MsgLiveOpen is still sent.
		if (csdSize > 0) {
			int offset = 0;
			codecConfig = new byte[csdSize];
			if (sps != null) {
				int spsSize = sps.remaining();
				System.arraycopy(sps.array(), sps.position(), codecConfig, offset, spsSize);
				offset += spsSize;
			}
			if (pps != null) {
				int ppsSize = pps.remaining();
				System.arraycopy(pps.array(), pps.position(), codecConfig, offset, ppsSize);
			}
		}
		MsgLiveOpen msg = new MsgLiveOpen();
		msg.width = this.width;
		msg.height = this.height;
		msg.bitrate = this.bitrate;
		msg.frameRate = this.frameRate;
		msg.pixelFormat = 1;
		msg.setData(codecConfig);
		sendMessage(msg);
	}

	@Override
	public void onOutputBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
		final boolean isKeyFrame = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;
		byte[] data;
		// Each key frame carries the parameter sets ahead of its data, e.g. a 30-byte config plus
		// a 5000-byte frame gives 5030 bytes.
		if (isKeyFrame && codecConfig != null) {
			data = new byte[buffer.remaining() + codecConfig.length];
			System.arraycopy(codecConfig, 0, data, 0, codecConfig.length);
			// Reading advances the buffer's position to its limit.
			buffer.get(data, codecConfig.length, buffer.remaining());
		} else {
			data = new byte[buffer.remaining()];
			buffer.get(data, 0, buffer.remaining());
		}
		MsgLiveData msg = new MsgLiveData(data, isKeyFrame);
		sendMessage(msg);
	}

	@Override
	public void onInputData(byte[] data) {
	}

	/**
	 * Shuts down in order: encoder, then display, then projection. Each is nulled, so a repeated
	 * call only logs and sends another MsgLiveClose.
	 */
	public void stop() {
		if (encoder != null) {
			encoder.stop();
			encoder = null;
		}
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
		}
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		codecConfig = null;
		sendMessage(new MsgLiveClose());
		Logger.info(getClass().getSimpleName(), "stop() success!");
	}

}
