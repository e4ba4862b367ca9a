/*
 * Runs a firmware upgrade on a background scheduler and reports its progress to an optional view
 * on the Android main thread. The constructor creates the FirmwareUpgrader and adds a chunk
 * receiver to the UsbSessionManager singleton, which only logs chunks that begin with -2.
 * startUpdate wraps upgradeFirmware in a Flowable whose emitter forwards every progress callback.
 * Progress values are then delivered to the view on the main thread.
 */
package app.codec;

import app.command.FirmwareUpgrader;
import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import app.provider.ProviderHolder;
import app.format.ByteFormatter;
import app.util2.AppLog;
import usb.session.ChunkCallback;
import usb.session.UsbSessionManager;

public class UpgradeManager {
    private final FirmwareUpgrader updater;
    private ProgressListener view;
    private Disposable disposable;
    private final ChunkCallback receiver = new ChunkCallback() {
        @Override
        public void onChunk(byte[] response) {
            // Only chunks starting with -2 (0xFE, the value PacketHeader.MAGIC holds) are logged;
            // all others are ignored.
            if(response[0] != -2) return;

            AppLog.info("AR8030UpdatePresenter","receive data=>" + ByteFormatter.toHexString(response));
        }
    };

    public UpgradeManager(){
        updater = new FirmwareUpgrader();
        // The receiver is added once per instance, at construction.
        UsbSessionManager.getInstance().addChunkCallback(receiver);
    }

    public void setView(ProgressListener view){
        this.view = view;
    }

    public void startUpdate(final String path){
        // Any earlier upgrade subscription still running is disposed before a new one starts, so
        // only one pipeline delivers progress.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // subscribe runs on ProviderHolder.getSecondary(), so upgradeFirmware blocks that
        // scheduler's thread rather than the main thread. LATEST keeps only the newest progress
        // value when the main thread falls behind.
        disposable = Flowable.create(new FlowableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(final FlowableEmitter<Integer> emitter) throws Exception {
                        updater.setListener(new FirmwareUpgrader.ProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                emitter.onNext(progress);
                            }
                        });
                        updater.upgradeFirmware(path);
                    }
                }, BackpressureStrategy.LATEST)
                .subscribeOn(ProviderHolder.getSecondary())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        // view may be null or replaced at any time; it is read again for each
                        // progress value.
                        if(view != null){
                            view.onProgress(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error thrown by upgradeFirmware ends the stream and is only logged.
                        AppLog.debug("AR8030UpdatePresenter","升级异常：" + throwable);
                    }
                });
    }
    public interface ProgressListener {
        void onProgress(int progress);
    }
}
