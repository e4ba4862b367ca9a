/*
 * Lists every entry of LanguageConfig.languageModels, marks the current one, and switches the app
 * language when a different row is tapped. setListeners reads the saved choice from
 * SPStoreManager, falls back to the device locale, and builds the adapter rows. selectLanguage
 * applies and saves the new model and shows a loading dialog that can't be cancelled. Two seconds
 * later the main-thread handler broadcasts the change and closes the screen. onDestroy dismisses
 * the dialog and drops any pending message.
 */
package com.briritor.libperson.ui.setting;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briritor.kernel.language.LanguageConfig;
import com.briritor.kernel.language.LanguageModel;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libperson.BasePersonActivity;
import com.briritor.libperson.R;
import com.briritor.libperson.widget.TitleView;
import com.briritor.widget.NetworkDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.LanguageAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core.LanguageManager;
import app.util2.DeviceTypeUtil;
import app.util2.StatusBarUtils;

/**
 * 语言设置
 */
public class LanguageSettingActivity extends BasePersonActivity implements AdapterView.OnItemClickListener {
    private TitleView titleView;
    private ListView languageListView;
    private List<LanguageConfig> languages;
    private LanguageModel selectedLanguage;
    /**
     * Index into LanguageConfig.languageModels of the active language. It is set while the rows
     * are built and again on each new choice.
     */
    int selectedIndex;
    private LanguageAdapter languageAdapter;
    NetworkDialog loadingDialog;
    /**
     * Bound to the main looper, so the delayed message runs on the UI thread. Message 0 sends the
     * local com.briritor.app.changelanguge broadcast and finishes the activity, but only when
     * loadingDialog has been created.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) {
                        Intent languageIntent = new Intent("com.briritor.app.changelanguge");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(languageIntent);
                        finishActivity();
                    }
                    break;
            }
        }
    };

    private void initExtras() {
    }

    private void initViews() {
        titleView = (TitleView) findViewById(R.id.title_view);
        languageListView = (ListView) findViewById(R.id.lv_l_setting_setting);
        titleView.setTvTitle(getString(R.string.language_setting_title));

        loadingDialog = new NetworkDialog(context, com.briritor.sdk.R.style.network_load_progress_dialog, true);

        // Both calls are needed: the first blocks taps outside the dialog and the second blocks
        // the back key.
        loadingDialog.setCanceledOnTouchOutside(false);// 置不可取消
        loadingDialog.setCancelable(false);
    }

    private void finishActivity() {
        finish();
    }

    @Override
    public void initData() {

        initViews();
        initExtras();

    }

    @Override
    protected void setStatusBar() {
        StatusBarUtils.applyStatusBarStyle(this);
    }

    public void selectLanguage(int index) {
        // Tapping the row that is already active returns at once, with no dialog, save or
        // broadcast.
        if (index == selectedIndex)
            return;
        selectedIndex = index;
        loadingDialog.show();
        selectedLanguage = LanguageConfig.languageModels[selectedIndex];
        // Updates the context locale first, then LanguageManager, then the stored model that
        // setListeners reads back the next time this screen opens.
        DeviceTypeUtil.updateLocale(context, selectedLanguage.getLocale());

        LanguageManager.getInstance().setLanguage(selectedLanguage);
        SPStoreManager.getInstance().saveObject("select_languagetype", selectedLanguage);
        // The dialog stays up for the two-second delay before the handler broadcasts and finishes.
        // If the screen is destroyed first, onDestroy cancels the message.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadingDialog!=null){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
        // Passing null removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        selectLanguage(index);
    }

    @Override
    public void setListeners() {
        selectedLanguage = (LanguageModel) SPStoreManager.getInstance().getObject("select_languagetype", LanguageModel.class);
        if (selectedLanguage == null) {
            selectedLanguage = DeviceTypeUtil.getLanguageModel(Locale.getDefault());
        }
        languages = new ArrayList<LanguageConfig>();
        for (int i = 0; i < LanguageConfig.languageModels.length; i++) {
            LanguageConfig languageConfig = new LanguageConfig();
            LanguageModel languageModel = LanguageConfig.languageModels[i];
            languageConfig.setName( languageModel.getLanguageName());
            languageConfig.setCode(languageModel.getLanguageCode());
            // A row matches only when both the language code and the country equal the saved
            // model's, so entries that share a language but differ in country are told apart. If
            // no row matches, selectedIndex keeps its earlier value.
            if(languageModel.getLanguageCode().equals(selectedLanguage.getLanguageCode())&&languageModel.getCountry().equals(selectedLanguage.getCountry())){
                languageConfig.setSelected(true);
                selectedIndex = i;
            }
            languages.add(languageConfig);
        }

        languageAdapter = new LanguageAdapter(languages, this);

        languageListView.setAdapter(languageAdapter);
        languageListView.setOnItemClickListener(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_language_setting;
    }


}
