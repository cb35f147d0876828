/*
 * Turns decoded reads from the video capture reader into app behaviour for the shared
 * ScanActivity. onRead drops blocked and duplicate payloads and marks the activity as handled. For
 * dots in the stored block list, it then draws a random block action. Image and audio symbologies
 * go through a local-store lookup, then a network lookup, and end in showing the result, a
 * download confirmation or an error. Other symbologies store the captured frame and hand the
 * payload to the activity's resultResolver. All state shared across reads lives on the activity,
 * so the order of flag checks and updates in onRead controls which later reads are ignored.
 */
package app.scan.result;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import app.scanlog.ActionHistorySet;
import app.scanlog.CommonUtil;
import app.scanlog.DialogNoListener;
import app.scanlog.DialogYesListener;
import app.scanlog.FileUtil;
import app.scanlog.PrefsUtil;

import common.text.TextBuilder;
import com.eldazo.abib.R;
import app.scanlog.type.BlockAction;
import app.data.ApiResponse;
import app.data.DotInfo;
import app.api.DotApiClient;

import com.talbemex.dms.readers.BaseReader;
import com.talbemex.dms.readers.ImageFrame;
import com.talbemex.dms.readers.Manager;
import com.talbemex.dms.readers.ReadResult;
import com.talbemex.dms.readers.ReaderException;
import com.talbemex.dms.readers.ReaderOptions;
import com.talbemex.dms.readers.image.CaptureFormat;
import com.talbemex.dms.readers.image.VideoCaptureReader;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScanCaptureReader extends VideoCaptureReader {

    /**
     * Owner of the shared state this reader reads and changes on every call: blockedPayloads,
     * resultHandled, firstResult, frameCaptureEnabled, frameStore, resultResolver and the busy
     * flag.
     */
    public final ScanActivity activity;

    public ScanCaptureReader(ScanActivity receiver, int readerMode, ReaderOptions options, CaptureFormat captureFormat) throws ReaderException {
        super(readerMode, options, captureFormat);
        activity = receiver;
    }

    /**
     * Only the first element of readResults is ever examined, so the list must hold at least one
     * result or get(0) throws.
     */
    @Override public void onRead(List<ReadResult> readResults) {
        boolean isMatched = false;
        // An exact, case-sensitive match against any entry of blockedPayloads drops the read
        // before any shared state changes. With an empty array the loop is skipped.
        if (activity.blockedPayloads.length > 0) {
            for (int i = 0; i < activity.blockedPayloads.length; i++) {
                if (readResults.get(0).getDecodedPayload().getPayloadString().equals(activity.blockedPayloads[i])) {
                    isMatched = true;
                    break;
                }
            }
            if (isMatched) {
                return;
            }
        }

        // Once a read has been accepted, every later read is dropped here until resultHandled is
        // false again.
        if (activity.resultHandled) {
            return;
        }


        // The first accepted payload is remembered. When resultHandled has been cleared, a new
        // read with that same payload string is still ignored, so only a different code gets
        // through.
        if (activity.firstResult == null) {
            activity.firstResult = readResults.get(0);
        } else if (readResults.get(0).getDecodedPayload().getPayloadString().equals(activity.firstResult.getDecodedPayload().getPayloadString())) {
            return;
        }

        // The flag is set before the slow work below, so frames arriving while this read is being
        // processed return early at the resultHandled check.
        activity.resultHandled = true;

        // SKIP is also the outcome for dots that are not in the block list, and it leads to normal
        // handling in the default branch.
        BlockAction action = BlockAction.SKIP;

        Context context = activity.context;
        String result = readResults.get(0).getDecodedPayload().getPayloadString();

        // A blocked dot gets an action drawn at random from the stored action history
        Set<String> blockKey = PrefsUtil.getStringSet(context, "blockDotList");
        // The block list is matched case-insensitively, unlike blockedPayloads above.
        if (blockKey != null) {
            String[] dots = blockKey.toArray(new String[blockKey.size()]);
            boolean exists = false;
            for (String dot : dots) {
                if (result.equalsIgnoreCase(dot)) {
                    exists = true;
                    break;
                }
            }
            if (exists)
            {
                Set<String> behaviors = PrefsUtil.getStringSet(context, "blockActionHistory");
                // When no history is stored, or it has been used up, a fresh ActionHistorySet
                // supplies the actions to draw from.
                if (behaviors == null || behaviors.size() == 0) {
                    behaviors = new ActionHistorySet();
                    Collections.shuffle(Arrays.asList(behaviors));
                }

                String behaviorIndex;
                String[] actionNames = behaviors.toArray(new String[behaviors.size()]);
                if (behaviors.size() == 1)
                {
                    behaviorIndex = actionNames[0];
                }
                else {
                    // Math.random is in [0, 1), so the index is always in [0, size - 1]. For
                    // example, size 4 and random 0.73 give 2.92, cast to index 2.
                    double randomIndex = Math.random();
                    int index = (int) (behaviors.size() * randomIndex);

                    behaviorIndex = actionNames[index];
                }

                // The drawn action is removed and the shrunken set saved back. Successive blocked
                // scans therefore draw without repetition until the set is empty and gets
                // replaced.
                behaviors.remove(behaviorIndex);
                PrefsUtil.putStringSet(context, "blockActionHistory", behaviors);

                // A name outside these four cases leaves action at SKIP.
                switch (behaviorIndex) {
                    case "warn":
                        action = BlockAction.WARN;
                        break;
                    case "skip":
                        action = BlockAction.SKIP;
                        break;
                    case "noaction":
                        action = BlockAction.NOACTION;
                        break;
                    case "unknown":
                        action = BlockAction.UNKNOWN;
                        break;
                }
            }
        }

        // WARN only shows an alert and leaves the busy flag untouched. NOACTION clears busy.
        // UNKNOWN also restarts scanning. Every one of the three leaves resultHandled set.
        switch (action) {
            case WARN:
                PrefsUtil.showAlert(context, activity.getString(R.string.error), activity.getString(R.string.block_warn_msg));
                return;

            case NOACTION:
                activity.setBusy(false);
                return;

            case UNKNOWN:
                activity.setBusy(false);
                activity.restartScan();
                return;

            default: {
                // The symbology name picks the dot path (image or audio symbologies) over the
                // generic resolver path in the else branch.
                if ((readResults.get(0).getSymbology().getName().equals("Image Talbemex")) || (readResults.get(0).getSymbology().getName().equals("Audio Talbemex"))) {
                    activity.setBusy(true);
                    final String code = readResults.get(0).getDecodedPayload().getPayloadString();

                    DotInfo dotInfo;

                    DotApiClient apiClient = new DotApiClient(activity.activity, activity.context);

                    // Look up the dot in the local store first
                    try {
                        // The local store is tried first. A non-null but empty list makes get(0)
                        // throw, which the catch below turns into dotInfo = null.
                        HashMap<String, String> dotKey = new HashMap<>();
                        dotKey.put("dotId", code);
                        List<DotInfo> localDots = apiClient.query("DOT_INFO", dotKey);
                        if (localDots != null) {
                            HashMap<String, String> seqKey = new HashMap<>();
                            // The dot's metadata and offline file rows are looked up by its dotSeq
                            // and attached to the same DotInfo under metadataLang and
                            // offlineFileInfo. The rest of the method reads them from these keys.
                            seqKey.put("dotSeq", String.valueOf(localDots.get(0).get("dotSeq")));
                            List<DotInfo> localMetadata = apiClient.query("DOT_METADATA", seqKey);
                            localDots.get(0).put("metadataLang", localMetadata);
                            List<DotInfo> localOfflineInfo = apiClient.query("DOT_OFFLINE_INFO", seqKey);
                            localDots.get(0).put("offlineFileInfo", localOfflineInfo);
                            dotInfo = localDots.get(0);
                        } else {
                            dotInfo = null;
                        }
                    } catch (Exception e) {
                        Log.e("ScannerApiBO", e.toString());
                        dotInfo = null;
                    }


                    // The network lookup runs only when the local store has nothing and a network
                    // is available.
                    if (dotInfo == null && PrefsUtil.isNetworkAvailable(activity.activity)) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("dotId", code);
                        params.put("cmpnyCd", "ACME");
                        params.put("onlyAppContentYn", "Y");

                        ApiResponse response = apiClient.get("http://api.example/api//dot/info", params);
                        // Success requires both status "S" and code 1. Any other response leaves
                        // dotInfo null and goes to the not-found handling below.
                        if (response != null && response.result.status.equals("S") && response.result.code == 1) {
                            Map<String, Object> fields = (Map<String, Object>) response.data.items.get(0);
                            Set<String> keys = fields.keySet();
                            Iterator<String> iterator = keys.iterator();

                            dotInfo = new DotInfo();

                            if (keys.size() > 0) {
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    // Integer values are stored as strings (dotSeq 42 becomes
                                    // "42"). Strings and other types, such as the nested lists,
                                    // are stored as they are.
                                    Object value = fields.get(key) instanceof String ? fields.get(key) : (fields.get(key) instanceof Integer) ? String.valueOf(fields.get(key)) : fields.get(key);
                                    dotInfo.put(key, value);
                                }
                            }

                            // Offline dots are stored locally along with their metadata and file info
                            if (CommonUtil.toTrimmedString(dotInfo.get("offlineYn")).equals("Y")) {
                                // Offline dots are written to the local store so later scans can
                                // find them without a network.
                                boolean isSave = false;
                                try {
                                    String dotId = CommonUtil.trimString((String) dotInfo.get("dotId"));
                                    HashMap<String, String> keyObj = new HashMap<>();
                                    keyObj.put("dotId", dotId);

                                    // Each table is written as an insert when no row matches the
                                    // key and as an update keyed on it otherwise. DOT_INFO is
                                    // keyed by dotId, metadata by dotSeq and langCd, and file rows
                                    // by dotSeq and dotOfflineSeq.
                                    HashMap<String, String> queryParams = apiClient.toParams(dotInfo);
                                    List<DotInfo> dotInfoClone = apiClient.query("DOT_INFO", keyObj);
                                    if (dotInfoClone == null) {
                                        isSave = apiClient.save("DOT_INFO", queryParams);
                                    } else {
                                        isSave = apiClient.save("DOT_INFO", queryParams, keyObj);
                                    }

                                    List<HashMap<String, Object>> metadataLang = (List<HashMap<String, Object>>) dotInfo.get("metadataLang");
                                    if (metadataLang != null && metadataLang.size() > 0) {
                                        for (int i = 0; i < metadataLang.size(); i++) {
                                            HashMap<String, Object> lang = metadataLang.get(i);
                                            HashMap<String, String> langKey = new HashMap<>();
                                            langKey.put("dotSeq", String.valueOf(lang.get("dotSeq")));
                                            langKey.put("langCd", (String) lang.get("langCd"));

                                            queryParams = apiClient.toParams(lang);

                                            List<DotInfo> metadataLangClone = apiClient.query("DOT_METADATA", langKey);
                                            if (metadataLangClone == null) {
                                                isSave = apiClient.save("DOT_METADATA", queryParams);
                                            } else {
                                                isSave = apiClient.save("DOT_METADATA", queryParams, langKey);
                                            }

                                            // isSave holds the result of the most recent save. A
                                            // failed save ends its loop and leaves isSave false
                                            // for the check below.
                                            if (!isSave) break;
                                        }
                                    }
                                    List<HashMap<String, Object>> offlineFileInfo = (List<HashMap<String, Object>>) dotInfo.get("offlineFileInfo");
                                    if (offlineFileInfo != null && offlineFileInfo.size() > 0) {
                                        for (int i = 0; i < offlineFileInfo.size(); i++) {
                                            HashMap<String, Object> file = offlineFileInfo.get(i);
                                            HashMap<String, String> fileKey = new HashMap<>();
                                            fileKey.put("dotSeq", String.valueOf(file.get("dotSeq")));
                                            fileKey.put("dotOfflineSeq", String.valueOf(file.get("dotOfflineSeq")));

                                            queryParams = apiClient.toParams(file);
                                            List<DotInfo> offlineInfoClone = apiClient.query("DOT_OFFLINE_INFO", fileKey);
                                            if (offlineInfoClone == null) {
                                                isSave = apiClient.save("DOT_OFFLINE_INFO", queryParams);
                                            } else {
                                                isSave = apiClient.save("DOT_OFFLINE_INFO", queryParams, fileKey);
                                            }

                                            if (!isSave) break;
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("ScannerApiBO", e.toString());
                                    isSave = false;
                                }

                                // A failed or throwing save ends the scan without showing
                                // anything.
                                if (!isSave) {
                                    activity.setBusy(false);
                                    activity.finishScan();
                                    return;
                                }
                            }
                        }
                    }

                    // If no dot was found, the reader ends the scan when a network is available.
                    // Without a network, it shows a network error instead.
                    if (dotInfo == null) {
                        boolean hasNet = PrefsUtil.isNetworkAvailable(activity.activity);
                        activity.setBusy(false);

                        if (hasNet) {
                            activity.finishScan();
                            return;
                        }

                        PrefsUtil.showAlert(context, activity.getString(R.string.networkErrTitle), activity.getString(R.string.networkErrMsg));
                        return;
                    }

                    ReadResult data = readResults.get(0);

                    List<HashMap<String, Object>> fileInfo = (List<HashMap<String, Object>>) dotInfo.get("offlineFileInfo");

                    // Online content is shown directly. This path is taken unless the dot is
                    // offline, has at least one file row, and the first row's downloadFileYn is
                    // "Y".
                    if (!CommonUtil.toTrimmedString(dotInfo.get("offlineYn")).equals("Y") || fileInfo == null || fileInfo.isEmpty() || !"Y".equals(fileInfo.get(0).get("downloadFileYn"))) {
                        if (!CommonUtil.toTrimmedString(dotInfo.get("serviceTarget")).toLowerCase().startsWith("http")) {
                            dotInfo.put("serviceTarget", TextBuilder.start("http://").append(CommonUtil.toTrimmedString(dotInfo.get("serviceTarget"))).toString());
                        }
                        activity.showDotResult(data, dotInfo);
                        return;
                    }

                    String url;
                    boolean showResult = false;
                    Log.e("ScanMBaseActivity", ">>>>>>>>>>>>>>>>>>>DOWNLOAD FILE PATH: " + CommonUtil.toTrimmedString(dotInfo.get("serviceTarget")));
                    // A downloaded file already on the device is shown without downloading again
                    if (CommonUtil.toTrimmedString(dotInfo.get("serviceTarget")).startsWith("/data")) {
                        // The query string is cut off before the existence check. For example,
                        // "/data/x/index.html?v=2" is checked as "/data/x/index.html", while
                        // dotInfo keeps the full value.
                        url = CommonUtil.toTrimmedString(dotInfo.get("serviceTarget"));
                        if (url.lastIndexOf("?") > -1) {
                            url = url.substring(0, url.lastIndexOf("?"));
                        }

                        Log.e("ScanMBaseActivity", ">>>>>>>>>>>>>>>>>>>DOWNLOAD FILE PATH: " + url + "[" + PrefsUtil.getString(activity.context, "offlineDataChangeLastUpdateDate", "0000-00"));
                        // Only an existing file skips the download. A missing file, or a target
                        // not starting with "/data", falls through to the download path.
                        File urlFile = new File(url);
                        showResult = urlFile.exists();
                    }

                    if (showResult) {
                        activity.showDotResult(data, dotInfo);
                        return;
                    }

                    // Downloading needs a network, so without one the reader clears busy and
                    // alerts instead.
                    if (!PrefsUtil.isNetworkAvailable(activity.activity)) {
                        activity.setBusy(false);
                        PrefsUtil.showAlert(context, activity.getString(R.string.networkErrTitle), activity.getString(R.string.networkErrMsg));
                        return;
                    }

                    // The download URL carries the scanned code as dotId, the same one sent in the
                    // info lookup.
                    url = TextBuilder.start("http://api.example/api/")
                            .append("/dot/downloadOfflineFile?")
                            .append("dotId=")
                            .append(code)
                            .append("&cmpnyCd=ACME")
                            .append("&onlyAppContentYn=Y")
                            .toString();
                    String dotSeq = String.valueOf(dotInfo.get("dotSeq"));
                    // dotSeq becomes a directory name under files/contents. A value that
                    // canonicalizes outside that folder, such as "../x", ends the scan before
                    // anything is deleted.
                    if (!staysInside(new File(activity.getFilesDir(), "contents"), dotSeq)) {
                        activity.setBusy(false);
                        activity.finishScan();
                        return;
                    }
                    String filePath = activity.getFilesDir() + "/contents/" + dotSeq;
                    // Any earlier content for this dot is removed and the directory recreated
                    // empty, so the download starts from a clean folder.
                    FileUtil.deleteDir(filePath);
                    FileUtil.createDirectory(filePath);

                    List<HashMap<String, Object>> offlineInfos = (List<HashMap<String, Object>>) dotInfo.get("offlineFileInfo");
                    String fileName = "";
                    String fileConnectUri = "";
                    // The list is non-empty here because of the earlier fileInfo check. When there
                    // are several rows, the last row's fileName and fileConnectUri win.
                    for (int i = 0; i < offlineInfos.size(); i++) {
                        HashMap<String, Object> file = offlineInfos.get(i);
                        fileName = (String) file.get("fileName");
                        fileConnectUri = (String) file.get("fileConnectUri");
                    }
                    // A null or empty fileName skips the containment check. A name that escapes
                    // the dot's folder ends the scan.
                    if (fileName != null && !fileName.isEmpty() && !staysInside(new File(filePath), fileName)) {
                        activity.setBusy(false);
                        activity.finishScan();
                        return;
                    }

                    String confirmMsg = activity.getString(R.string.check_content_update_msg);
                    String title = activity.getString(R.string.alarm);

                    DotApiClient downloader = new DotApiClient(activity.activity, activity.context);
                    // The handler only gathers the download inputs. Building it starts nothing,
                    // and it is passed to both dialog buttons' listeners.
                    OfflineDownloadHandler handler = new OfflineDownloadHandler(activity, filePath, fileName, data, dotInfo, fileConnectUri, downloader, url);
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);

                        // The dialog cannot be dismissed by back or an outside touch, so the user
                        // must choose yes or no.
                        builder.setMessage(confirmMsg)
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.yes), new DialogYesListener(handler))
                                .setNegativeButton(context.getString(R.string.no), new DialogNoListener(handler));


                        AlertDialog alertDialog = builder.create();
                        alertDialog.setTitle(title);
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    } catch (Exception e) {
                        Log.e("CommonUtil", e.toString());
                    }
                } else {
                    // When frame capture is disabled, the read is dropped after resultHandled was
                    // set, so later reads are ignored too.
                    if (!activity.frameCaptureEnabled) {
                        return;
                    }

                    // The captured frame is stored under its payload string, but only when a
                    // network is available and the result carries a frame.
                    if (PrefsUtil.isNetworkAvailable(activity.activity)) {
                        ImageFrame capturedImageFrame = readResults.get(0).getImageFrame();

                        if (capturedImageFrame != null) {
                            activity.frameStore.storeFrame(readResults.get(0).getDecodedPayload().getPayloadString(), capturedImageFrame);
                        }
                    }

                    // Resolution of the payload is handed to the activity's resultResolver with
                    // busy set.
                    if (PrefsUtil.isNetworkAvailable(activity.activity)) {
                        activity.setBusy(true);
                        activity.resultResolver.resolve(readResults.get(0).getDecodedPayload());
                        return;
                    }

                    PrefsUtil.showAlert(context, activity.getString(R.string.networkErrTitle), activity.getString(R.string.networkErrMsg));
                    return;
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. For example, base
     * /f/contents with child "../x" gives /f/x, which returns false.
     */
    private static boolean staysInside(File base, String child) {
        try {
            String basePath = base.getCanonicalPath();
            String childPath = new File(base, child).getCanonicalPath();
            // The trailing separator rejects sibling names that share the prefix, such as
            // /f/contents2. It also rejects an empty child, whose path equals the base itself.
            return childPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be canonicalized is treated as outside.
            return false;
        }
    }

    /**
     * Reader errors are reported as a long toast built from the error's description, using the
     * mContext field inherited from the reader base class.
     */
    @Override public void onError(BaseReader.ReaderError readerError) {
        Toast.makeText(mContext, TextBuilder.start("Reader Error: ").append(Manager.getDescriptionForErrorCode(readerError)).toString(), Toast.LENGTH_LONG).show();
    }
}
