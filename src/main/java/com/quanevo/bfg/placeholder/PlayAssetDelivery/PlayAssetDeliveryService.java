/*
 * Drives Play Asset Delivery for the four fast-follow packs and feeds the result to GameActivity.
 * updateAssetState creates the AssetPackManager once and queues a PADDownloadingTasks entry for
 * every pack without a location. It then either finishes at once or opens PlayAssetDeliveryUI and
 * starts fetching. State updates arrive in assetPackStateUpdateListener, which updates the tasks
 * and the progress bar, ends the process on a failure state, and calls onAssetsReady when the
 * tasks report ready. onAssetsReady hands the joined asset paths to GameActivity and tells the UI
 * to close.
 */
package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.quanevo.bfg.placeholder.GameActivity;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayAssetDeliveryService {
    private static final String LOG_TAG = "PADService";

    /**
     * Created lazily by updateAssetState; getAssetsPathList and the Wi-Fi dialog need it set
     * first.
     */
    private AssetPackManager m_AssetPackManager;

    private PADDownloadingTasks m_DownloadingTasks;

    private final String m_fastFollowAssetPack0 = "fast_follow_asset_pack0";
    private final String m_fastFollowAssetPack1 = "fast_follow_asset_pack1";
    private final String m_fastFollowAssetPack2 = "fast_follow_asset_pack2";
    private final String m_fastFollowAssetPack3 = "fast_follow_asset_pack3";
    /**
     * Packs checked in this order on each updateAssetState call; adding a name here makes
     * updateAssetState check it too.
     */
    private List<String> m_AssetPackList;

    private Activity m_Activity;

    /**
     * True while a cellular-data confirmation request is pending, so repeated WAITING_FOR_WIFI
     * updates do not stack dialogs.
     */
    private boolean m_bWaitForWifiConfirmationShown = false;

    public PlayAssetDeliveryService(Activity activity) {
        m_Activity = activity;

        m_AssetPackList = new ArrayList<>();
        m_AssetPackList.add(m_fastFollowAssetPack0);
        m_AssetPackList.add(m_fastFollowAssetPack1);
        m_AssetPackList.add(m_fastFollowAssetPack2);
        m_AssetPackList.add(m_fastFollowAssetPack3);
    }

    public Activity getActivity() {
        return m_Activity;
    }

    public void updateAssetState() {
        // The null check makes manager creation and listener registration happen once, however
        // often updateAssetState is called.
        if (m_AssetPackManager == null) {
            m_AssetPackManager = AssetPackManagerFactory.getInstance(m_Activity.getApplicationContext());
            m_AssetPackManager.registerListener(assetPackStateUpdateListener);
        }

        // Publishes the paths of packs already present before any download, so GameActivity has
        // them even while some packs are still missing.
        GameActivity.getGameActivity().setAssetsPathList(getAssetsPathList());

        m_DownloadingTasks = new PADDownloadingTasks(this);

        for (String assetPackName : m_AssetPackList) {
            // A null location means the pack is not on the device yet, so only missing packs
            // become tasks.
            if (m_AssetPackManager.getPackLocation(assetPackName) == null) {
                m_DownloadingTasks.addTask(assetPackName);
            }
        }

        // If isAssetsReady is already true, onAssetsReady runs straight away and no download UI is
        // shown.
        if (m_DownloadingTasks.isAssetsReady()) {
            onAssetsReady();
        } else {
            GameActivity.getGameActivity().PlayAssetDelivelyUI();

            m_DownloadingTasks.prepareToFetch();
        }
    }

    AssetPackManager getAssetPackManager() {
        return m_AssetPackManager;
    }
    /**
     * Joins each installed pack's assets folder with ';'. For example, packs at /p0/assets and
     * /p1/assets give "/p0/assets;/p1/assets", and no installed packs give an empty string. Map
     * iteration order decides path order.
     */
    public String getAssetsPathList() {
        String pathList = new String();

        Map<String, AssetPackLocation> assetPackLocations = m_AssetPackManager.getPackLocations();

        for (Map.Entry<String, AssetPackLocation> entry : assetPackLocations.entrySet()) {
            AssetPackLocation location = entry.getValue();
            String assetsFolderPath = location.assetsPath();

            if (pathList.isEmpty())
                pathList = assetsFolderPath;
            else
                pathList += ";" +assetsFolderPath;
        }

        return pathList;
    }

    AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {
            // DOWNLOADING and COMPLETED refresh the task totals and the bar; FAILED, CANCELED,
            // NOT_INSTALLED and UNKNOWN each end the app through a dialog; PENDING and
            // TRANSFERRING are only logged.
            switch (assetPackState.status()) {
                case AssetPackStatus.PENDING:
                    Log.i(LOG_TAG, "Pending: " + assetPackState.name());
                    break;
                case AssetPackStatus.DOWNLOADING:
                    m_DownloadingTasks.updateTaskState(assetPackState);
                    updateDownloadingState();
                    break;
                case AssetPackStatus.TRANSFERRING:
                    Log.i(LOG_TAG, "TRANSFERRING: " + assetPackState.name());
                    break;
                case AssetPackStatus.COMPLETED:
                    Log.i(LOG_TAG, "COMPLETED: " + assetPackState.name());
                    m_DownloadingTasks.updateTaskState(assetPackState);
                    updateDownloadingState();
                    // Within the listener, readiness is checked only on COMPLETED, so the last
                    // pack to complete triggers onAssetsReady.
                    if (m_DownloadingTasks.isAssetsReady()) {
                        onAssetsReady();
                    }
                    break;
                case AssetPackStatus.FAILED:
                    Log.i(LOG_TAG, "FAILED: " + assetPackState.name());
                    Log.e(LOG_TAG, String.valueOf(assetPackState.errorCode()));
                    showAlertAndExit("Download failed");
                    break;
                case AssetPackStatus.CANCELED:
                    Log.i(LOG_TAG, "CANCELED: " + assetPackState.name());
                    showAlertAndExit("Download canceled");
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    Log.i(LOG_TAG, "WAITING_FOR_WIFI: " + assetPackState.name());
                    showWifiConfirmationDialog();
                    break;
                case AssetPackStatus.NOT_INSTALLED:
                    Log.i(LOG_TAG, "NOT_INSTALLED: " + assetPackState.name());
                    showAlertAndExit("The asset pack is not installed");
                    break;
                case AssetPackStatus.UNKNOWN:
                    Log.i(LOG_TAG, "UNKNOWN: " + assetPackState.name());
                    showAlertAndExit("Unknown error");
                    break;
            }
        }
    };

    /**
     * Shows a dialog whose only button kills this process, so each of these failure states ends
     * the app.
     */
    private void showAlertAndExit(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(m_Activity);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setNeutralButton(
                "close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                });
        builder.show();
    }

    private void showWifiConfirmationDialog() {
        // Only push the user to unfreeze downloads if we have't displayed the dialog yet
        // for the current downloading task.
        if (!m_bWaitForWifiConfirmationShown) {
            m_AssetPackManager
                    .showCellularDataConfirmation(m_Activity)
                    .addOnSuccessListener(
                            new OnSuccessListener<Integer>() {
                                @Override
                                public void onSuccess(Integer resultCode) {
                                    if (resultCode == Activity.RESULT_OK) {
                                        Log.d(LOG_TAG, "Confirmation dialog has been accepted.");
                                    } else if (resultCode == Activity.RESULT_CANCELED) {
                                        Log.d(LOG_TAG, "Confirmation dialog has been denied by the user.");
                                        Toast.makeText(m_Activity, "Please Connect to Wifi to begin app files to download", Toast.LENGTH_SHORT).show();
                                    }

                                    // Cleared in the success callback whatever the result code, so
                                    // a later WAITING_FOR_WIFI update can show the dialog again.
                                    m_bWaitForWifiConfirmationShown = false;
                                }
                            });
            // Set right after the request is issued and before its result arrives, so updates in
            // between skip the dialog.
            m_bWaitForWifiConfirmationShown = true;
        }
    }

    void updateDownloadingState() {
        long totalBytesToDownload = m_DownloadingTasks.getTotalBytesToDownload();
        long bytesDownloaded = m_DownloadingTasks.getTotalBytesDownloaded();
        // Sums over all tasks; e.g. 5,000,000 of 20,000,000 bytes gives 25.0, and the int cast
        // truncates 25.9 to 25 before it reaches the bar.
        double PercentDone = ((double) bytesDownloaded * 100.0) / (double) totalBytesToDownload;
        Log.i(LOG_TAG, "PercentDone: " + String.format("%.2f", PercentDone));

        PlayAssetDeliveryUI.SetProgress((int)PercentDone);
    }

    /**
     * Sends the final path list to GameActivity and passes the same list with a "1 - " prefix to
     * GameActivity.getRequest. It then signals that resources are ready and asks the UI to finish
     * on its next timer tick.
     */
    void onAssetsReady() {
        PlayAssetDeliveryUI.SetMessage("Preparing assets");
        GameActivity pActivity = GameActivity.getGameActivity();
        pActivity.setAssetsPathList(getAssetsPathList());
        GameActivity.getRequest("1 - " + getAssetsPathList());
        pActivity.onObbResourceReady();
        PlayAssetDeliveryUI.Hide();
    }
}
