/*
 * Lets the user edit voice-input preferences from R.xml.understander_settings and pushes the
 * stored values into a recognizer. onCreate points the PreferenceManager at the shared-preferences
 * file com.iflytek.setting, and applyRecognizerParams reads that same file, so the two names must
 * stay identical for edits to take effect. applyRecognizerParams passes each setting as a key and
 * value to a(...) on the h object, falling back to defaults for keys that were never saved.
 */
package com.galsaza.view.dlg.voicesearch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.galsaza.cavalier.R;
import com.iflytek.cloud.h;

public class UnderstanderSettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is added, so this comes ahead of
		// the preference inflation.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Set before addPreferencesFromResource so the inflated preferences load from and save to
		// that named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("com.iflytek.setting");
		addPreferencesFromResource(R.xml.understander_settings);
	}

	public static void applyRecognizerParams(Context context,
			com.iflytek.cloud.h recognizer) {
		SharedPreferences pref = context.getSharedPreferences(
				"com.iflytek.setting", Context.MODE_PRIVATE);

		// 清空参数
		recognizer.a("params", null);
		// 设置引擎类型
		recognizer.a("engine_type", "cloud");
		// 设置语音识别结果格式
		recognizer
				.a("result_type", "json");

		// 设置语言
		String lag = pref.getString("iat_language_preference", "mandarin");
		// Example: the stored value en_us sends language en_us and no accent; any other value,
		// such as the default mandarin, sends language zh_cn and passes the stored value itself as
		// accent.
		if (lag.equals("en_us")) {
			// 设置语言
			recognizer
					.a("language", "en_us");
		} else {
			// 设置语言
			recognizer
					.a("language", "zh_cn");
			// 设置语言区域
			recognizer.a("accent",
					lag);

		}

		// Unlike vad_bos, vad_eos and asr_dwa, the timeout, sample rate and asr_ptt values are
		// fixed here and not read from the preferences.
		recognizer
				.a("speech_timeout",
						"30000");

		// 设置采样率
		recognizer
				.a("sample_rate", "16000");
		// 设置语音前端点
		recognizer.a("vad_bos",
				pref.getString("iat_vadbos_preference", "8000"));
		// 设置语音后端点
		recognizer.a(
				"vad_eos",
				pref.getString("iat_vadeos_preference", "1500"));
		// 设置标点符号
		recognizer.a(
				"asr_ptt", "0");
		// 设置音频保存路径
		recognizer
				.a("asr_audio_path",
						Environment.getExternalStorageDirectory()
								+ "/iflytek/wavaudio.pcm");
		// 设置动态修正
		recognizer.a("asr_dwa",
				pref.getString("iat_dwa_preference", "0"));
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}

}
