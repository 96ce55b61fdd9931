/*
 * Lists the languages a device supports and lets the user switch its language. The static
 * currentProperty must be set before the screen opens. Each tested flag in its languageMask adds
 * one display name, and the active language is taken either from the mask or from the language
 * code. languageMap translates both ways between device codes and display names, so a tapped name
 * becomes the code that DeviceApi sends. On success the adapter's current language and
 * currentProperty.language are updated; the loading indicator is hidden on reply or after 5
 * seconds, whichever comes first.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.api.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.adapter.LanguageAdapter;
import com.galsaza.cavalier.R;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.flags.FeatureFlags;
import com.galsaza.model.flags.BitmaskUtils;
import com.galsaza.utils.http.NoOpCallback;
import com.galsaza.utils.http.HttpResponse2;
import com.galsaza.custom.ihome.cloud.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseLanguageActivity extends Activity {
	Handler handler = new Handler();
	private Button backButton = null;
	private TextView titleView = null;
	private ListView languageList = null;
	private RelativeLayout contentLayout = null;
	private Resources resources = null;
	LanguageAdapter languageAdapter;
	private ArrayList<String> languageNames;
	private String currentLanguage;
	private HashMap<String, String> languageMap;

	/**
	 * Static input set by whichever screen opens this one; a successful change writes the new code
	 * back into it.
	 */
	public static DeviceProperty currentProperty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dev_content);
		resources = WAApplication.instance.getResources();
		bindViews();
		setListeners();
		initialize();
	}

	public void bindViews() {
		backButton = (Button) findViewById(R.id.vback);
		titleView = (TextView) findViewById(R.id.vtitle);
		languageList = (ListView) findViewById(R.id.vlist);
		contentLayout = (RelativeLayout) findViewById(R.id.vcontent);

		// 标题
		titleView.setText(resources.getString(R.string.lan_title).toUpperCase());

		// Order matters: the map must exist before loadLanguages, because languageNameForCode
		// reads it.
		buildLanguageMaps();
		// When loadLanguages returns early, languageNames and currentLanguage stay null and the
		// adapter receives those nulls.
		loadLanguages();

		languageAdapter = new LanguageAdapter(this);
		languageAdapter.setLanguages(languageNames);
		languageAdapter.setCurrentLanguage(currentLanguage);
		languageList.setAdapter(languageAdapter);
	}

	private void loadLanguages() {
		if (currentProperty == null) {
			return;
		}

		int languageBitmask = currentProperty.languageMask;
		if (languageBitmask == 0) {
			return;
		}

		FeatureFlags commandSet = new FeatureFlags(languageBitmask);
		languageNames = new ArrayList<String>();
		// Flags 1, 2, 3 and 5 through 8 are tested, in this fixed order, which is the order of the
		// list; flag 4 adds nothing.
		if (BitmaskUtils.isFlagSet(commandSet, 1)) {
			languageNames.add(resources.getString(R.string.lan_ch));
		}

		if (BitmaskUtils.isFlagSet(commandSet, 2)) {
			languageNames.add(resources.getString(R.string.lan_en));
		}

		if (BitmaskUtils.isFlagSet(commandSet, 3)) {
			languageNames.add(resources.getString(R.string.German));
		}

		if (BitmaskUtils.isFlagSet(commandSet, 5)) {
			languageNames.add(resources.getString(R.string.Spanish));
		}

		if (BitmaskUtils.isFlagSet(commandSet, 6)) {
			languageNames.add(resources.getString(R.string.French));
		}

		if (BitmaskUtils.isFlagSet(commandSet, 7)) {
			languageNames.add(resources.getString(R.string.Portuguese));
		}

		if (BitmaskUtils.isFlagSet(commandSet, 8)) {
			languageNames.add(resources.getString(R.string.Italian));
		}

		// A mask with exactly one flag set is read as the current language itself, so the name
		// comes from the mask. A mask with several flags only lists choices, and the current name
		// is looked up from the language code instead; for example a mask of 6 fails
		// isValidLanguageMask and falls back to the code.
		if(isValidLanguageMask(languageBitmask)){
			currentLanguage = languageNameOf(currentProperty);
		} else{
			currentLanguage = languageNameForCode(currentProperty.language);
		}
	}

	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Reads the adapter's list and current name rather than the fields, so the
				// comparison is against what is shown.
				ArrayList<String> languages = languageAdapter.getLanguages();
				String currentLanguage = languageAdapter.getCurrentLanguage();
				// A tap is ignored when there are no languages or no known current language, as
				// when the code lookup found no name.
				if (languages == null || languages.size() == 0 || StringUtils.isEmpty(currentLanguage)) {
					return;
				}

				String selectedLanguage = languages.get(i);
				// Tapping the language already active sends nothing.
				if (currentLanguage.equals(selectedLanguage)) {
					return;
				}
				// Reverse lookup through the same map, from display name to device code; the
				// English name gives en_us.
				String selectedCode = languageMap.get(selectedLanguage);

				changeLanguage(selectedCode, selectedLanguage);
			}
		});
	}

	private void changeLanguage(final String languageCode, final String languageName) {
		if (WAApplication.instance.selectedDevice == null) {
			return;
		}

		// A 5-second delayed hide is posted so the loader goes away even without a reply; both
		// callbacks also hide it on reply.
		WAApplication.instance.showLoading(this, true, getString(R.string.action_settings) + "...");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
			}
		}, 5000);

		DeviceApi.sendRequestWithValue(WAApplication.instance.selectedDevice, languageCode, new NoOpCallback() {
			@Override
			public void onSuccess(HttpResponse2 response) {
				super.onSuccess(response);

				languageAdapter.setCurrentLanguage(languageName);
				languageAdapter.notifyDataSetChanged();
				// The code, not the name, is stored, which keeps currentProperty in the form
				// languageNameForCode expects.
				currentProperty.language = languageCode;
				WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
				WAApplication.instance.showToast(ChooseLanguageActivity.this, true, resources.getString(R.string.successfully_set));
			}

			@Override
			public void onError(Exception error) {
				super.onError(error);
				WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
				WAApplication.instance.showToast(ChooseLanguageActivity.this, true, resources.getString(R.string.feedback_txt_012));
			}
		});
	}

	public void initialize() {
		applyStyle();
	}

	private void applyStyle() {
		contentLayout.setBackgroundResource(R.drawable.global_backgound);
		languageList.setDivider(new ColorDrawable(resources.getColor(R.color.color_3f3f3f)));
		languageList.setDividerHeight(2);
	}

	private String languageNameOf(DeviceProperty deviceProperty) {
		if (deviceProperty == null) {
			return null;
		}

		String language = deviceProperty.language;
		// For a mask with more than one flag the code itself is returned as the name. A mask of 0
		// counts as valid but sets no flag, so the code is returned then too; otherwise the first
		// matching flag below decides.
		if(!isValidLanguageMask(deviceProperty.languageMask)){
			//备用
			return language;
		}

		FeatureFlags commandSet = new FeatureFlags(deviceProperty.languageMask);
		if (BitmaskUtils.isFlagSet(commandSet, 1)) {
			language = resources.getString(R.string.lan_ch);
		} else if (BitmaskUtils.isFlagSet(commandSet, 2)) {
			language = resources.getString(R.string.lan_en);
		} else if (BitmaskUtils.isFlagSet(commandSet, 3)) {
			language = resources.getString(R.string.German);
		} else if (BitmaskUtils.isFlagSet(commandSet, 5)) {
			language = resources.getString(R.string.Spanish);
		} else if (BitmaskUtils.isFlagSet(commandSet, 6)) {
			language = resources.getString(R.string.French);
		} else if (BitmaskUtils.isFlagSet(commandSet, 7)) {
			language = resources.getString(R.string.Portuguese);
		} else if (BitmaskUtils.isFlagSet(commandSet, 8)) {
			language = resources.getString(R.string.Italian);
		}
		return language;
	}

	private String languageNameForCode(String languageCode) {
		if (languageCode == null || languageCode.length() == 0) {
			return null;
		}

		// Returns null for a code that is not in the map.
		String language = languageMap.get(languageCode);
		return language;
	}

	private void buildLanguageMaps() {
		// One map holds both directions: each of the seven codes maps to its localized name and
		// each name maps back to its code, so either can be used as a key.
		languageMap = new HashMap<String, String>();
		languageMap.put("zh_cn", resources.getString(R.string.lan_ch));
		languageMap.put("en_us", resources.getString(R.string.lan_en));
		languageMap.put("Ger_de", resources.getString(R.string.German));
		languageMap.put("spanish", resources.getString(R.string.Spanish));
		languageMap.put("french", resources.getString(R.string.French));
		languageMap.put("portuguese", resources.getString(R.string.Portuguese));
		languageMap.put("italian", resources.getString(R.string.Italian));
		
		languageMap.put(resources.getString(R.string.lan_ch), "zh_cn");
		languageMap.put(resources.getString(R.string.lan_en), "en_us");
		languageMap.put(resources.getString(R.string.German), "Ger_de");
		languageMap.put(resources.getString(R.string.Spanish), "spanish");
		languageMap.put(resources.getString(R.string.French), "french");
		languageMap.put(resources.getString(R.string.Portuguese), "portuguese");
		languageMap.put(resources.getString(R.string.Italian), "italian");
	}

	private boolean isValidLanguageMask(int languageMask){
		// True for 0 or for exactly one bit set among the low 15 bits: 4 is 1 << 2 and passes, 6
		// has two bits and fails, and 1 << 15 or any negative mask fails.
		boolean result = false;
		if(languageMask == 0){
			result = true;
		} else{
			for(int i=0 ; i<15 ; i++){
				int value = 1 << i;
				if(languageMask == value){
					result = true;
					break;
				}
			}
		}

		return result;
	}
}
