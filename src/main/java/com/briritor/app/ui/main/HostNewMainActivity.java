/*
 * Runs the main host screen: a pager of product images drives the presenter's product type, a text
 * line tracks firmware updates and downloads, and buttons open settings, album, no-fly zones, an
 * external link and a contact popup. onCreate sizes the per-page resource arrays from
 * AppContextHolder.columnCount before initPresenters and initListeners, because the pager adapter
 * and page listener index those arrays. initPresenters starts the link check, a firmware detail
 * fetch, the MainPresenter and a language receiver that recreates the screen. onResume restores
 * the product type and firmware state, and onDownloadState keeps the firmware text in step with
 * downloads.
 */
package com.briritor.app.ui.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.briritor.app.R;
import com.briritor.app.ui.NoFlyZoneActivity;
import com.briritor.host.HostConstants;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.shared.SPStoreManager;
import com.briritor.libdownfw.update.DownloadFwSelectActivity;
import com.briritor.libdownfw.update.FindeNewFwDownActivity;
import com.briritor.network.DownFwService;
import com.briritor.network.FwManager;
import com.briritor.network.entity.NetModel;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.widget.X8ToastUtil;

import java.util.ArrayList;
import java.util.List;

import adapter.ProductPagerAdapter;
import firmware.callback.ResultCallback;
import firmware.callback.TransferState;
import app.compat.ResourceCompat;
import app.core.AppConfig;
import app.core.AppContextHolder;
import databinding.ActivityMainBinding;
import app.download.DownloadListener;
import event.X8EventHandler;
import listener.DownloadStateListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import permission.PermissionHelper;
import permissionflow.PermissionRequestFlow;
import presenter.MainPresenter;
import router.Router;
import app.update.UpdateChecker;
import app.util2.AppLog;
import app.util2.DensityUtil2;
import app.util2.ThreadUtils;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

/**
 * 主界面
 */
public class HostNewMainActivity extends BaseActivity implements DownloadListener, DownloadStateListener {

    /**
     * Registered through LocalBroadcastManager in registerLanguageReceiver; recreating the
     * activity reloads every string in the newly chosen language.
     */
    public class LocalChangeLanguageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            recreate();
        }
    }

    /**
     * The layout id is unused here because onCreate inflates ActivityMainBinding and sets the
     * content view itself.
     */
    @Override
    protected int getContentLayoutId() {
        return 0;
    }

    private ClipboardManager clipboardManager;

    /**
     * Requested together after the explanation flow is confirmed; granting them triggers a
     * presenter refresh.
     */
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private UpdateChecker mainDataHelper;

    private LocalChangeLanguageReceiver localChangeLanguageReceiver;


    private ActivityMainBinding binding;

    private String linkUrl;
    /**
     * Default pager page and product type when nothing is saved under sp_key_product_type.
     */
    public final int initialPage = 1;
    private MainPresenter mainPresenter;

    /**
     * Parallel per-page arrays indexed by pager position; onCreate gives them two entries, or one
     * when columnCount is 5.
     */
    private int[] deviceNameResIds;
    private int[] deviceSloganResIds;
    private int[] productImageResIds;




    /**
     * Receives the link from UpdateChecker: a non-empty result is kept for onLinkClick and shows
     * the link row unless columnCount is 5, where the row keeps its visibility; an empty or null
     * result hides the row.
     */
    private final UpdateChecker.UpdateListener linkCallback = result -> {
        if (!TextUtils.isEmpty(result)) {
            linkUrl = result;
            if (AppContextHolder.columnCount != 5) {
                binding.layoutLink.setVisibility(View.VISIBLE);
            }
        } else {
            binding.layoutLink.setVisibility(View.GONE);
        }
    };

    /**
     * 请求必需权限并执行后续逻辑（支持动态权限场景）
     */
    private void requestRequiredPermissions() {
        // PermissionHelper gets the results through onRequestPermissionsResult; a denial leaves
        // the screen unchanged.
        PermissionHelper.requestPermissions(this, 102, REQUIRED_PERMISSIONS, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
            }

            @Override
            public void onGranted() {
                mainPresenter.refresh();
            }
        });
    }

    /**
     * Only the flow's confirm action continues to onPermissionGranted and the system request.
     */
    private void showPermissionFlow() {
        PermissionRequestFlow permissionFlow = new PermissionRequestFlow(mContext);
        permissionFlow.setOnConfirmListener(this::onPermissionGranted);
        permissionFlow.show();
    }

    private void onPermissionGranted() {
        // Saving the flag first means any later missing permission in checkLocationPermission
        // opens the settings page instead of showing this flow again.
        SPStoreManager.getInstance().saveBoolean("sp_permission_checked", true);
        requestRequiredPermissions();
    }

    private void onLocateClick(View view) {
        checkLocationPermission();
    }

    /**
     * Three outcomes: granted refreshes at once; not granted and never explained shows the
     * explanation flow; not granted after the flow was confirmed opens the app's permission
     * settings.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED) {
            mainPresenter.refresh();
        } else {
            boolean hasChecked = SPStoreManager.getInstance().getBoolean("sp_permission_checked", false);
            if (!hasChecked) {
                showPermissionFlow();
            } else {
                showPermissionSettings();
            }
        }
    }

    private void onAlbumClick(View view) {
        startActivity((Intent) Router.navigate(this, "activity://album"));
    }

    private void onNoFlyZoneClick(View view) {
        NoFlyZoneActivity.start(mContext);
    }

    private void onLinkClick(View view) {
        if (!TextUtils.isEmpty(linkUrl)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(linkUrl));
            startActivity(intent);
        }
    }

    private void showPermissionSettings() {
        PermissionHelper.openPermissionSettings(this);
    }

    private void callCustomerService() {
        final String[] permissions = {Manifest.permission.CALL_PHONE};
        // Without CALL_PHONE it requests the permission with code 101 and returns without dialing;
        // this method does not retry the call after the result arrives.
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 101);
        } else {
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + "4005550100");
            intent.setData(data);
            startActivity(intent);
        }
    }

    private void onFirmwareClick(View view) {
        // A tap does something only when the presenter holds a non-empty update list or a download
        // has finished; hasNewFirmware then chooses the selection screen over the
        // downloaded-firmware screen.
        boolean hasUpdate = MainPresenter.getUpdateFirmwares() != null && !MainPresenter.getUpdateFirmwares().isEmpty();
        boolean hasDownloaded = DownFwService.DownState.Finish.equals(DownFwService.getState());
        if (hasUpdate || hasDownloaded) {
            if (MainPresenter.hasNewFirmware()) {
                launchActivity(DownloadFwSelectActivity.class);
            } else {
                launchActivity(FindeNewFwDownActivity.class);
            }
        }
    }

    private void onSettingsClick(View view) {
        // Request code 10010 is matched in onActivityResult, which takes no action for it.
        startActivityForResult((Intent) Router.navigate(this, "activity://person.setting"), 10010);
    }

    private void onAccountClick(View view) {
        // Opens the same settings route with the same request code as the settings button.
        startActivityForResult((Intent) Router.navigate(this, "activity://person.setting"), 10010);
    }

    private void refreshPresenter() {
        mainPresenter.refresh();
    }

    private void onCopyAmazonEmailClick(View view) {
        // Copies the address to the clipboard, confirms with a toast, then opens a mail chooser
        // addressed to it through sendEmail.
        ClipData mClipData = ClipData.newPlainText("StoreService", "service@reseller.example");
        clipboardManager.setPrimaryClip(mClipData);
        X8ToastUtil.showShort(mContext, R.string.copy_success);
        sendEmail(mContext, "service@reseller.example");
    }

    private void onCopySupportEmailClick(View view) {
        // Same copy, toast and mail sequence as the other email option, with the support address.
        ClipData mClipData = ClipData.newPlainText("support", "support@vendor.example");
        clipboardManager.setPrimaryClip(mClipData);
        X8ToastUtil.showShort(mContext, R.string.copy_success);
        sendEmail(mContext, "support@vendor.example");
    }

    private static void dismissPopup(PopupWindow window, View v) {
        window.dismiss();
    }

    private void onContractOnlineClick(View view) {
        // The online contact option only registers this activity with the X8EventHandler client;
        // it opens no screen.
        registerEventHandler();
    }

    private void showContractPopup(View v) {
        // The popup view is inflated anew on every contact tap, so the email section starts in its
        // layout's default state each time.
        View view = View.inflate(this, R.layout.x8_popwnd_contract_customer, null);
        View layoutEmail = view.findViewById(R.id.layout_email);
        View imgTriangleUp = view.findViewById(R.id.img_triangle_up);
        View tvContractEmail = view.findViewById(R.id.tv_contract_email);
        tvContractEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the selected state; selected shows the email section and its
                // pointer triangle, unselected hides both.
                view.setSelected(!view.isSelected());
                boolean isSelected = view.isSelected();
                if (isSelected) {
                    layoutEmail.setVisibility(View.VISIBLE);
                    imgTriangleUp.setVisibility(View.VISIBLE);
                } else {
                    layoutEmail.setVisibility(View.GONE);
                    imgTriangleUp.setVisibility(View.GONE);
                }
            }
        });

        view.findViewById(R.id.tv_contract_online).setOnClickListener(this::onContractOnlineClick);
        view.findViewById(R.id.tv_contract_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the dialog runs callCustomerService, which may first ask for
                // CALL_PHONE.
                new com.briritor.app.x8d.widget.DoubleButtonDialog(mContext, "", "400-555-0100", () -> callCustomerService()).show();
            }
        });

        view.findViewById(R.id.tv_copy_amazon).setOnClickListener(this::onCopyAmazonEmailClick);
        view.findViewById(R.id.tv_copy_support).setOnClickListener(this::onCopySupportEmailClick);
        // Typed reference kept for the country-based visibility check at the end.
        TextView tvContractPhone = view.findViewById(R.id.tv_contract_phone);
        tvContractPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new com.briritor.app.x8d.widget.DoubleButtonDialog(mContext, "", "400-555-0100", () -> callCustomerService()).show();
            }
        });

        // Created non-focusable and made focusable only after the immersive flags are applied
        // below.
        PopupWindow addressInfoPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        view.findViewById(R.id.iv_close).setOnClickListener(iv -> dismissPopup(addressInfoPop, iv));

        //设置 popup内容区以外的区域为透明色
        addressInfoPop.setBackgroundDrawable(ResourceCompat.getDrawable(mContext, R.drawable.x8_transparent_bg));
        addressInfoPop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Anchored at the window's bottom-start: x is the button's right edge plus 36 dp, y is 260
        // px up from the bottom; for example a right edge of 120 px at density 2 gives x = 192.
        addressInfoPop.showAtLocation(v, Gravity.START | Gravity.BOTTOM, v.getRight() + DensityUtil2.dp2px(this, 36), 260);
        addressInfoPop.setFocusable(false);
        addressInfoPop.getContentView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        addressInfoPop.setOutsideTouchable(true);
        // A showing popup applies a focusability change only after update(), so the update call
        // must follow these setters.
        addressInfoPop.setFocusable(true);
        addressInfoPop.update();
        // Reads the ServiceItem saved under service_item_key; the phone option is visible only for
        // country code zh-rCN or cn, compared case-insensitively.
        ServiceItem serviceItem = (ServiceItem) SPStoreManager.getInstance().getObject("service_item_key", ServiceItem.class);
        if ("zh-rCN".equalsIgnoreCase(serviceItem.getCountryCode()) || "cn".equalsIgnoreCase(serviceItem.getCountryCode())) {
            tvContractPhone.setVisibility(View.VISIBLE);
        } else {
            tvContractPhone.setVisibility(View.GONE);
        }
    }

    /**
     * @param context Context
     * @param email   邮箱
     */
    public void sendEmail(Context context, String email) {
        // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the address is also put
        // in EXTRA_EMAIL as a single string.
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, email);
        context.startActivity(Intent.createChooser(intent, "选择邮箱"));
    }

    public void unregisterLanguageReceiver() {
        // Pairs with registerLanguageReceiver in initPresenters and is called from onDestroy.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localChangeLanguageReceiver);
    }

    private void registerEventHandler() {
        X8EventHandler.getInstance().getClient().register(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化剪贴板服务（用于复制邮箱功能）
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 根据机型动态适配版本
        if (AppContextHolder.columnCount != 5) {
            // Both branches keep index 0 for the same product; with columnCount 5 only one page
            // exists, so the selector dots are hidden.
            deviceNameResIds = new int[]{R.string.x8p_device_name, R.string.x8d_device_name};
            deviceSloganResIds = new int[]{R.string.x8s21_device_slogn, R.string.x8d_device_slogn};
            productImageResIds = new int[]{R.drawable.x8p_pic_logo, R.drawable.x8d_log_pic};
        } else {
            deviceNameResIds = new int[]{R.string.x8p_device_name};
            deviceSloganResIds = new int[]{R.string.x8s21_device_slogn};
            binding.selectButtonView.setVisibility(View.GONE);
            productImageResIds = new int[]{R.drawable.x8p_pic_logo};
        }

       // Must follow the array setup, since initListeners builds the adapter from
       // productImageResIds and the page listener reads the other two arrays.
       initPresenters();
       initListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mainPresenter != null){
            mainPresenter.release();
        }
        unregisterLanguageReceiver();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 权限结果统一交给 PermissionHelper 处理
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both AppConfig flags are one-shot: they are reset after use so later resumes take the
        // normal path.
        if (AppConfig.autoUpdate){
            mainPresenter.checkAutoUpdate();
            AppConfig.autoUpdate = false;
        }
        if (AppConfig.debugMode) {
            // Debug mode takes the product from the ordinal of AppConfig.currentModel, does not
            // move the pager, and refreshes the presenter 300 ms later through a post on
            // btnLocate.
            int product = AppConfig.currentModel.ordinal();
            mainPresenter.setProductType(product);
            AppConfig.debugMode = false;
            AppLog.debug("onResume", product + "------");
            binding.btnLocate.postDelayed(this::refreshPresenter, 300);
        } else {
            // The saved type doubles as the pager index; with nothing saved it is 1, the second
            // page, and ViewPager clamps it to the last page when only one exists.
            int productType = SPStoreManager.getInstance().getInt("sp_key_product_type", initialPage);
            mainPresenter.setProductType(productType);
            binding.viewPager.setCurrentItem(productType);
            // Reloads firmware state before refreshFirmwareViews reads hasNewFirmware and the
            // download state.
            MainPresenter.loadFirmwareState();
            refreshFirmwareViews();
        }
    }

    private void refreshFirmwareViews() {
        updateLocateButtonState();
        updateFirmwareText();
    }

    private void updateLocateButtonState() {
        // The locate button stays disabled while the presenter reports busy.
        if (mainPresenter.isBusy()) {
            binding.btnLocate.setEnabled(false);
        } else {
            binding.btnLocate.setEnabled(true);
        }
    }

    private void updateFirmwareText() {
        // New firmware wins over a finished download; with neither, the text is cleared and its
        // color is left as it was.
        if (MainPresenter.hasNewFirmware()) {
            binding.tvFirmware.setTextColor(getResources().getColor(R.color.host_fw_color));
            binding.tvFirmware.setText(R.string.host_find_new_fwname);
        } else if (DownFwService.DownState.Finish.equals(DownFwService.getState())) {
            binding.tvFirmware.setTextColor(getResources().getColor(R.color.host_fw_color));
            binding.tvFirmware.setText(R.string.host_down_fwname_finish);
        } else {
            binding.tvFirmware.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 navigates to the teacher route through the presenter; code 10010 from settings
        // has no follow-up.
        switch (requestCode) {
            case 10010:
                break;
            case 1:
                mainPresenter.navigate("activity://gh2.teacher");
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    public void initPresenters() {
        // The result of checkForUpdate reaches linkCallback; the firmware detail fetch is handed
        // to ThreadUtils.execute2.
        mainDataHelper = new UpdateChecker(this, this);
        mainDataHelper.setUpdateListener(linkCallback);
        mainDataHelper.checkForUpdate();
        ThreadUtils.execute2(this::fetchFirmwareDetail);
        // Created here in onCreate because onResume, which runs later, calls into it directly.
        mainPresenter = new MainPresenter(this, this);
        registerLanguageReceiver();
    }

    public void initListeners() {
        binding.tvFirmware.setOnClickListener(this::onFirmwareClick);

        binding.btnSetting.setOnClickListener(this::onSettingsClick);

        binding.btnAccount.setOnClickListener(this::onAccountClick);

        binding.btnLocate.setOnClickListener(this::onLocateClick);

        // The page count comes from the image array, so the dots match the pages;
        // setProductPositon(0) highlights the first dot before any page is selected.
        ProductPagerAdapter productPagerAdapter = new ProductPagerAdapter(productImageResIds);
        binding.selectButtonView.createButtons(productPagerAdapter.getPageCount());
        binding.selectButtonView.setProductPositon(0);
        binding.viewPager.setAdapter(productPagerAdapter);
        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position indexes all three arrays, which hold the same number of entries as
                // the adapter's pages.
                mainPresenter.setProductType(position);
                binding.tvDeviceName.setText(deviceNameResIds[position]);
                binding.selectButtonView.setProductPositon(position);
                binding.tvSlogan.setText(deviceSloganResIds[position]);
            }
        });

        binding.btnAlbum.setOnClickListener(this::onAlbumClick);

        binding.btnNoFlyZone.setOnClickListener(this::onNoFlyZoneClick);

        binding.btnLink.setOnClickListener(this::onLinkClick);

        binding.btnContact.setOnClickListener(this::showContractPopup);
    }

    private void fetchFirmwareDetail() {
        // On success the response is parsed as NetModel and its data as an UpfirewareDto list
        // saved to HostConstants; any parse exception saves an empty list, while a failed request
        // or an unsuccessful response saves nothing.
        new FwManager().getX9FwNetDetail(new TransferState(new ResultCallback() {
            @Override
            public void onFailure(Object error) {
            }

            @Override
            public void onSuccess(Object data) {
                try {
                    NetModel net = JSON.parseObject(data.toString(), NetModel.class);
                    if (net.isSuccess() && net.getData() != null) {
                        List<UpfirewareDto> list = JSON.parseArray(net.getData().toString(), UpfirewareDto.class);
                        HostConstants.saveFirmwareDetail(list);
                    }
                } catch (Exception e) {
                    HostConstants.saveFirmwareDetail(new ArrayList<>());
                }
            }
        }));
    }

    public void registerLanguageReceiver() {
        localChangeLanguageReceiver = new LocalChangeLanguageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Broadcasts must use this exact action string to trigger the recreate.
        intentFilter.addAction("com.briritor.app.changelanguge");
        LocalBroadcastManager.getInstance(this).registerReceiver(localChangeLanguageReceiver , intentFilter);
    }

    @Override
    public void onDownloadState(DownFwService.DownState state, int progress, String fwName) {
        // While downloading, progress below 100 shows the formatted name and number followed by
        // "%", for example progress 42 gives the formatted text with 42 plus "%"; exactly 100
        // defers to refreshFirmwareViews.
        if (state == DownFwService.DownState.Downing) {

            if (progress == 100) {
                refreshFirmwareViews();
            }
            if (progress < 100) {
                binding.tvFirmware.setTextColor(getResources().getColor(R.color.host_fw_color));
                String progressText = String.format(getString(R.string.host_down_fwname), fwName, progress) + "%";
                binding.tvFirmware.setText(progressText);
            }

        } else if (state == DownFwService.DownState.DownFail) {
            binding.tvFirmware.setTextColor(getResources().getColor(R.color.host_fw_color));
            binding.tvFirmware.setText(R.string.host_down_fwname_failed);
        } else if (state == DownFwService.DownState.Finish) {
            refreshFirmwareViews();
            MainPresenter.loadFirmwareState();
            binding.tvFirmware.setText(R.string.host_down_fwname_finish);

        } else if (state == DownFwService.DownState.StopDown && progress < 100) {
            String progressText = String.format(getString(R.string.host_down_fwname), fwName, progress) + "%";
            binding.tvFirmware.setTextColor(getResources().getColor(R.color.host_fw_color));
            binding.tvFirmware.setText(progressText);
        }
    }
}
