/*
 * Mutes background noise in 16-bit PCM frames: applyGain sends each frame to detectSilence, then
 * moves gainLevel one step toward 0 (silent) or 20 (not silent) and scales the samples in place by
 * gainLevel/20. detectSilence measures the frame's peak and counts consecutive quiet frames in
 * quietFrames. When adaptive, it also keeps a histogram of peaks in buckets and sets
 * silenceThreshold from the matching entry of levels. The histogram starts again whenever silence
 * is first declared.
 */
package com.rentevio.ik.media;

/*
* NoiseGate 根据背景噪音的峰值分布自动调整静音阈值,
* 连续 40 帧峰值低于阈值时判定为静音, 并逐步衰减音量
* 直至静音; 非静音时逐步恢复音量。
* */
final class NoiseGate {
	// 静音阈值, 峰值振幅低于此值视为静音帧
	private int silenceThreshold = 300;
	// 峰值分布计数, 每 100 一个区间(0~1299)
	private int buckets[];
	// 各区间对应的阈值(300~1500)
	private int levels[];
	// 增益等级(0~20, 0:静音, 20:原音量)
	private int gainLevel = 20;
	// 连续静音帧数
	private int quietFrames;
	// 是否自动调整静音阈值
	private boolean adaptive;
	// 是否已进入静音
	private boolean muted;

	// 重置噪音记录集
	private void resetBuckets() {
		levels = new int[13];
		buckets = new int[13];
		for (int i = 0; i < 13; i++) {
			// Maps bucket index to threshold: index 0 gives 300 and index 12 gives 1500, so a peak
			// of 450 (bucket 4) yields threshold 700.
			levels[i] = (i + 1) * 100 + 200;
			buckets[i] = 0;
		}
	}

	// 检测静音并更新噪音范围参数
	private boolean detectSilence(short[] data) {
		boolean silent = false;
		final int peak = peakAmplitude(data);
		// 只记录 0~1200 分布区段
		if (adaptive && peak <= 1200) {
			this.buckets[peak / 100]++;
			// 所有数量中最大的一个
			int max = 0;
			// 数据最大值区间索引
			int index = 0;
			// The strict comparison keeps the lowest index on ties, so equal counts favour the
			// lower threshold.
			for (int i = 0; i < levels.length; i++) {
				if (max < buckets[i]) {
					max = buckets[i];
					index = i;
				}
			}
			// 取出现次数最多的区间对应的阈值
			this.silenceThreshold = this.levels[index];
		}
		// 峰值低于阈值视为静音帧
		if (peak < this.silenceThreshold) {
			// 连续 40 帧静音后判定为静音
			if ((++quietFrames) >= 40) {
				silent = true;
				if (!muted) {
					muted = true;
					resetBuckets();
				}
			}
		} else {
			quietFrames = 0;
			muted = false;
		}
		return silent;
	}

	// 峰值振幅
	private static int peakAmplitude(short pcm[]) {
		int max = 0;
		for (int i = 0; i < pcm.length; i++) {
			max = Math.max(max, Math.abs(pcm[i]));
		}
		return max;
	}

	private static short[] zeroFill(short[] pcm) {
		for (int i = 0; i < pcm.length; i++) {
			pcm[i] = 0;
		}
		return pcm;
	}

	// 是否自动调整静音阈值
	public void setAdaptive(boolean enableSilence) {
		this.adaptive = enableSilence;
		this.resetBuckets();
	}

	// 音量增减
	public short[] applyGain(short[] pcm) {
		// 检测静音
		if (detectSilence(pcm)) {
			// 衰减声音
			if (gainLevel > 0) {
				gainLevel--;
			}
			if (gainLevel < 0) {
				gainLevel = 0;
			}
		} else {
			// 增加声音
			if (gainLevel < 20) {
				gainLevel++;
			}
			if (gainLevel > 20) {
				gainLevel = 20;
			}
		}
		// Gain reaches 0 after 20 silent results in a row, so the fade-out takes 20 frames once
		// silence is declared.
		if (gainLevel == 0) {
			pcm = zeroFill(pcm);
		} else if (gainLevel < 20) {
			for (int i = 0; i < pcm.length; i++) {
				// With gainLevel 10, a sample of 1000 becomes 500; the product is computed in int,
				// so 32767 * 19 cannot overflow.
				pcm[i] = (short) (pcm[i] * gainLevel / 20);
			}
		}
		return pcm;
	}
}
