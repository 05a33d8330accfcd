/*
 * Owns at most one MediaRecorder at a time. start creates it, getAmplitude polls it while
 * recording, and stop releases it, after which start may be called again. A failed start leaves no
 * recorder behind.
 */
package cn.selretra.soundshowbar.support;

import java.io.File;

import android.media.MediaRecorder;

import cn.selretra.soundshowbar.constants.Configs;

/**
 * 录音：用MediaRecorder录制AMR文件到Configs.Dir.RECORD_SOUND_DIR，并给出当前音量
 */
public class SoundMeter {

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音
	 * @return 1 开始录音；0 已在录音中，不再开始；-1 录音失败
	 */
	public int start(String fileName) {
		if (mRecorder != null) {
			return 0;
		}
		File dir = new File(Configs.Dir.RECORD_SOUND_DIR);
		// If the directory is missing and cannot be created, start returns -1 before any recorder
		// is made.
		if (!dir.exists() && !dir.mkdirs()) {
			return -1;
		}
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(Configs.Dir.RECORD_SOUND_DIR + "/" + fileName);
			mRecorder.prepare();
			mRecorder.start();
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			// The half-configured recorder is released and the field cleared, so a later start can
			// try again.
			mRecorder.release();
			mRecorder = null;
			return -1;
		}
	}

	/**
	 * 停止录音并释放录音机
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时stop会抛出异常，文件由调用方处理
				e.printStackTrace();
			}
			// The recorder is released and cleared even when stop threw, so the object is reusable
			// and holds no native recorder.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量，0到12左右（最大振幅32767/2700）
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude reports the peak since its previous call, so each poll covers only
			// the interval since the last one. For example, 13500 / 2700 = 5.0.
			return mRecorder.getMaxAmplitude() / 2700.0;
		}
		return 0;
	}
}
