/*
 * Skin chooser: each of three radio buttons names a skin package file under SkinPaths.skinDir.
 * Checking one loads that package through SkinLoader, and the path, Resources and package name
 * come back in onLoaded. There they are kept and used to preview the skin's font and background
 * colors on this screen only. The finish button saves the kept choice into SkinPreferences, hands
 * the resources and name to the application's skinContext and calls ThemeManager to apply it; back
 * leaves without saving. The radio of the active skin is disabled so it cannot be picked again.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.api.skin.ColorResolver;
import com.galsaza.api.skin.SkinPaths;
import com.galsaza.api.skin.SkinPreferences;
import com.galsaza.api.theme.ThemeManager;
import com.galsaza.api.skin.SkinLoader;
import com.galsaza.api.skin.ViewSkinner;
import com.galsaza.app.WAApplication;
import com.galsaza.cavalier.R;

/**
* 
* class: ChangeColorActivity
* @ClassName: ChangeColorActivity
* @Description: 更改皮肤设置界面
 */
public class ChangeColorActivity extends Activity {
	// 标题
	private TextView titleView = null;
	// 返回按钮
	private Button backButton = null;
	// 完成更改
	private Button finishButton = null;
	// 选择组
	private RadioGroup skinGroup = null;
	// 黑色
	private RadioButton blackRadio = null;
	// 紫色
	private RadioButton violetRadio = null;
	//白色
	private RadioButton whiteRadio = null;
	// 当前皮肤
	private int skinIndex = SkinPreferences.getSkinIndex();
	// 回调皮肤路径
	private String skinPath = null;
	// 回调皮肤 resource
	private  Resources skinResources = null;
	// 回调皮肤名称
	private String skinName = null;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.act_change_color_content);
	        bindViews();
	        setListeners();
	        initData();
	    }
	     
	    @Override
	    protected void onResume()
	    {
	        super.onResume();
	        blackRadio.setEnabled(true);
	        violetRadio.setEnabled(true);
	        whiteRadio.setEnabled(true);
			// Indices 0, 1 and 2 mean black, violet and white, the same values the check listener
			// writes; any other index leaves all three enabled.
			if (skinIndex == 0) {
				blackRadio.setEnabled(false);
			} else if (skinIndex == 1) {
				violetRadio.setEnabled(false);
			} else if (skinIndex == 2) {
				whiteRadio.setEnabled(false);
			}
	        	refreshState();
	    }
	    /**
	     * 绑定view和数据
	     */
	    public void bindViews()
	    {
	        titleView = (TextView)findViewById(R.id.vtxt_title);
			backButton = (Button) findViewById(R.id.vbtn_back);
			finishButton = (Button) findViewById(R.id.vbtn_finish);
			skinGroup = (RadioGroup) findViewById(R.id.vradiobtn_group);
			blackRadio = (RadioButton) findViewById(R.id.vradiobtn_black);
			violetRadio = (RadioButton)findViewById(R.id.vradiobtn_violet);
			whiteRadio = (RadioButton)findViewById(R.id.vradiobtn_write);
			// 为各个Button 设置背景
			ViewSkinner.applyTo(blackRadio, "select_btn_black");
			ViewSkinner.applyTo(violetRadio, "select_btn_violet");
			ViewSkinner.applyTo(whiteRadio, "select_btn_white");
	    }
	    
	    /**
	     * 设置listener和响应事件
	     */
	    public void setListeners()
	    {
	    	// 设置select group checkListener
	    	skinGroup.setOnCheckedChangeListener(checkedListener);
	    	
	    	// 返回
	        backButton.setOnClickListener(clickListener);
	        // 保存皮肤
	        finishButton.setOnClickListener(clickListener);
	    }
	    
	    
	    /**
		 * 
		 * Tab切换监听监听事件
		 */
		RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				
				// All three are re-enabled first so that only the newly checked one ends up
				// disabled.
				blackRadio.setEnabled(true);
				violetRadio.setEnabled(true);
				whiteRadio.setEnabled(true);
				
				// Stays null when the id matches none of the three buttons, and is passed to
				// applySkin as is.
				String apkPath = null;
				if (checkedId == blackRadio.getId()) {
					skinIndex = 0;
					apkPath = SkinPaths.skinDir + "skin_black.apk";
					blackRadio.setEnabled(false);
				} else if (checkedId == violetRadio.getId()) {
					skinIndex = 1;
					apkPath = SkinPaths.skinDir + "skin_violet.apk";
					violetRadio.setEnabled(false);
				}else if (checkedId == whiteRadio.getId()) {
					skinIndex = 2;
					apkPath = SkinPaths.skinDir + "skin_white.apk";
					whiteRadio.setEnabled(false);
					
				}
				
				// Loading reports back through the callback; nothing is saved here, the skin is
				// only previewed once onLoaded runs.
				applySkin(apkPath);
			}
		};

	    /**
	     * 按钮点击响应事件
	     */
	    View.OnClickListener clickListener = new View.OnClickListener()
	    {
	        @Override
	        public void onClick(View v)
	        {
	            if (v == finishButton)
	            {
	            	// These three are set together only in onLoaded, so saving happens only after
	            	// a skin has loaded; a click before that just closes the screen.
	            	if(skinPath!=null&& skinResources != null&& skinName != null)
	            	{
	            		SkinPreferences.setSkinIndex(skinIndex);
						SkinPreferences.setSkinPath(skinPath);
	            		SkinPreferences.setSkinName(skinName);
	            		if(skinResources == null) return;
	            		WAApplication.instance.skinContext.setResources(skinResources);
	            		WAApplication.instance.skinContext.setSkinName(skinName);
	            		// 应用颜色
            			ThemeManager.getInstance().apply( );
						
	            	}
	            }
	            // Reached for both buttons, so back and finish both close the screen, with finish
	            // saving first when a skin is loaded.
	            finish();
	        }
	    };
	    
	    private void applySkin(String path) 
		{
			// onStart and onEnd do nothing; only onLoaded changes state.
			SkinLoader.load(this, path, new SkinLoader.SkinLoadCallback(){

				@Override
				public void onStart() {

				}

				@Override
				public void onLoaded(String path, Resources resources, String pkg) 
				{
					// Kept for the finish button, so what gets saved is the skin whose load
					// reported last, even when several were checked in turn.
					skinPath = path;
					skinResources = resources;
					skinName = pkg;
					applySkinColors(resources,pkg);
					
				}

				@Override
				public void onEnd() {
					
				}});
		}
	    
		/**
		* 设置皮肤颜色
		* @param resources 皮肤 resource
		* @param pkg 皮肤名称
		 */
		public void applySkinColors(Resources resources, String pkg) {
			// Colors are looked up by name in the skin package, with this app's own color ids
			// passed alongside; only the title, the window background and the two button texts
			// change.
			if (resources != null) 
			{
				// 标题字体
				int fontColor = ColorResolver.resolveColor(getApplication(),R.color.color_font_default, resources, "color_font_default", pkg);
				// content背景
				int bgColor = ColorResolver.resolveColor(getApplication(),R.color.color_content_bg, resources, "color_content_bg", pkg);
				titleView.setTextColor(fontColor);
				getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
				backButton.setTextColor(fontColor);
				finishButton.setTextColor(fontColor);
			}
		}
	    
	    public void initData()
	    {
	    }
	    
	    public void refreshState()
	    {
	    }

}
