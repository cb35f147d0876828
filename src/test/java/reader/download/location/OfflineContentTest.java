/*
 * Robolectric tests of what happens after the scanner reads a dot whose info has offlineYn Y. Each
 * test seeds api with the dot's info and, where needed, a zip, then opens the scanner and feeds a
 * payload through read. Answering yes to the update question must download through
 * /dot/downloadOfflineFile, unzip under filesDir/contents/<dotSeq>, store the local index.html as
 * serviceTarget and open it in WebViewActivity. Answering no must leave scanning running. A failed
 * download toasts download_fail, or through the scanner falls back to the online page, and any
 * dotSeq, file name or zip entry that would leave the content folder is refused.
 */
package reader.download.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.webkit.WebView;

import com.eldazo.abib.R;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.WebViewActivity;
import com.talbemex.dms.readers.ImageFrame;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.AppTestBase;
import app.api.DotApiClient;
import app.data.DotInfo;
import app.scan.result.OfflineDownloadHandler;
import app.scanlog.CommonUtil;
import app.scanlog.PrefsUtil;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineContentTest extends AppTestBase {

    @Test
    public void yesDownloadsUnzipsAndOpensTheLocalContent() throws Exception {
        // dotSeq 31 decides the folder, so the files are expected under contents/31 and the saved
        // row is looked up with "31".
        api.dots.put("D1", dot("D1", 31, "content.zip"));
        // The nested entry checks that extraction creates subfolders; each entry holds "<p>" + its
        // name + "</p>", which the text asserts compare.
        api.offlineFiles.put("D1", zip("index.html", "sub/page.html"));
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        read(scan, "D1");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The question is only asked for a dot with offline file info;
        // offlineDotWithoutFileInfoOpensOnline covers the other case.
        assertEquals(app.getString(R.string.check_content_update_msg), shadowOf(ask).getMessage().toString());
        ask.getButton(BUTTON_POSITIVE).performClick();
        // Download and unzip finish off the main thread, so the test waits for a started activity;
        // peek leaves it queued for follow.
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);

        File dir = new File(scan.getFilesDir(), "contents/31");
        assertEquals("<p>index.html</p>", text(new File(dir, "index.html")));
        assertEquals("<p>sub/page.html</p>", text(new File(dir, "sub/page.html")));
        // Only the extracted files remain; the downloaded zip itself is gone.
        assertFalse(new File(dir, "content.zip").exists());
        // The download request carries the scanned dotId as a parameter.
        assertEquals("D1", api.last("/dot/downloadOfflineFile").params.get("dotId"));
        assertEquals(dir + "/index.html", stored("31").get("serviceTarget"));
        assertNotNull(PrefsUtil.getString(app, "offlineDataChangeLastUpdateDate", null));
        WebViewActivity web = follow(scan);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // startsWith rather than equals lets a query or fragment follow the file path.
        assertTrue(url, url.startsWith("file://" + dir + "/index.html"));
        // No second activity start is queued, so the content was opened once.
        assertNull(shadowOf(scan).getNextStartedActivity());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The download's progress dialog must be dismissed by the time the page is open, not left
        // over the scanner.
        assertTrue(progress instanceof ProgressDialog && shadowOf(progress).hasBeenDismissed());
    }

    @Test
    public void noClosesTheQuestionAndScanningResumes() {
        api.dots.put("D1", dot("D1", 31, "content.zip"));
        api.offlineFiles.put("D1", zip("index.html"));
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        read(scan, "D1");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(BUTTON_NEGATIVE).performClick();
        // idle runs the work the click posted to the main looper before the checks.
        idle();

        assertFalse(ask.isShowing());
        // resultHandled staying false keeps the scanner taking reads, which the second read below
        // relies on.
        assertFalse(scan.resultHandled);
        assertFalse(scan.isFinishing());
        // null means no download request reached api.
        assertNull(api.last("/dot/downloadOfflineFile"));
        read(scan, "D1");
        // A new dialog object shows that a second read of the same dot asks again.
        assertNotSame(ask, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedDownloadShowsTheOnlineResultOrTheFailToast() {
        api.dots.put("D1", dot("D1", 31, "content.zip"));
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        String dir = scan.getFilesDir() + "/contents/31";
        DotInfo info = new DotInfo();
        info.putAll(api.dots.get("D1"));
        // The handler is built directly so its download URL can point at an unreachable address;
        // dir and info match dot D1 with dotSeq 31.
        new OfflineDownloadHandler(scan, dir, "content.zip", null, info, "index.html",
                new DotApiClient(scan, scan), "http://127.0.0.1:1/unreachable").startDownload();
        await(() -> ShadowToast.shownToastCount() > 0);
        idle();
        // Exactly one toast once the looper is idle, so the failure is not reported twice.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());

        // No zip is registered for D1 yet, so this download through the scanner fails too, and the
        // scanner opens the online page instead.
        read(scan, "D1");
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        idle();
        Intent shown = shadowOf(scan).getNextStartedActivity();
        assertTrue(shown.getStringExtra("url").contains("www.brand.example/x"));
        assertNull(shadowOf(scan).getNextStartedActivity());
        // After the failure the saved row keeps the web target rather than a local path.
        assertEquals("www.brand.example/x", stored("31").get("serviceTarget"));
        assertFalse(new File(dir, "index.html").exists());

        api.offlineFiles.put("D1", zip("index.html", "index.html/page.html")); // a file where a folder must go
        new OfflineDownloadHandler(scan, dir, "content.zip", null, info, "index.html", new DotApiClient(scan, scan),
                "http://api.example/api//dot/downloadOfflineFile?dotId=D1").startDownload();
        // The count must pass 1 because the first failure's toast is still counted.
        await(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineDotWithoutFileInfoOpensOnline() {
        // Without offlineFileInfo there is nothing to download, so the scanner goes straight to
        // the online page.
        Map<String, Object> dot = dot("D3", 34, "content.zip");
        dot.remove("offlineFileInfo");
        api.dots.put("D3", dot);
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        read(scan, "D3");
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        assertTrue(shadowOf(scan).getNextStartedActivity().getStringExtra("url").startsWith("http://www.brand.example/x"));
    }

    @Test
    public void pathsThatLeaveTheContentFolderAreRefused() throws Exception {
        // dotSeq "../x" would turn contents/../x into filesDir/x, where keep.txt is planted below;
        // dot takes dotSeq as an Object so a string can go in.
        api.dots.put("D1", dot("D1", "../x", "content.zip"));
        // The file name "../../evil.zip" would resolve from contents/32 to filesDir/evil.zip,
        // which the last check of this block looks for.
        api.dots.put("D2", dot("D2", 32, "../../evil.zip"));
        api.offlineFiles.put("D1", zip("index.html"));
        api.offlineFiles.put("D2", zip("index.html"));
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        File keep = new File(scan.getFilesDir(), "x/keep.txt");
        keep.getParentFile().mkdirs();
        Files.write(keep.toPath(), new byte[]{1});
        read(scan, "D1");
        // Refusal ends the scan: the scanner finishes and keep.txt survives.
        assertTrue(scan.isFinishing());
        assertTrue(keep.exists());

        scan = openScanner(R.id.btnPackage);
        read(scan, "D2");
        assertTrue(scan.isFinishing());
        // null also covers D1, since the latest dialog carries across both scanners in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(api.last("/dot/downloadOfflineFile"));
        assertFalse(new File(scan.getFilesDir(), "evil.zip").exists());

        File dest = new File(scan.getFilesDir(), "contents/33");
        dest.mkdirs();
        File evil = new File(dest, "evil.zip");
        Files.write(evil.toPath(), zip("../evil.txt"));
        // Direct unzip check: the entry ../evil.txt would land in contents/, beside dest; unzip
        // must return false and write nothing there.
        assertFalse(CommonUtil.unzip(evil.getPath(), dest.getPath()));
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
    }

    private void read(ScanCameraActivity scan, String payload) {
        // A blank frame of YUV 4:2:0 size: 64 × 48 = 3072 luma bytes plus half as many for chroma
        // gives 4608 bytes.
        read(scan, payload, new ImageFrame(new byte[64 * 48 * 3 / 2], new Point(64, 48)));
    }

    private DotInfo stored(String dotSeq) {
        HashMap<String, String> key = new HashMap<>();
        key.put("dotSeq", dotSeq);
        // Reads the row the app saved in its local DOT_INFO table for that dotSeq and takes the
        // first match.
        return new DotApiClient(null, app).query("DOT_INFO", key).get(0);
    }

    /**
     * Builds the dot info in the shape api returns, with one offlineFileInfo entry marked
     * downloadFileYn Y and one English metadataLang entry; LinkedHashMap keeps the key order.
     */
    private static Map<String, Object> dot(String dotId, Object dotSeq, String fileName) {
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("dotSeq", dotSeq);
        file.put("dotOfflineSeq", 1);
        file.put("fileName", fileName);
        file.put("fileConnectUri", "index.html");
        file.put("downloadFileYn", "Y");
        Map<String, Object> lang = new LinkedHashMap<>();
        lang.put("dotSeq", dotSeq);
        lang.put("langCd", "en");
        lang.put("title", "Brand");
        lang.put("detail", "Offline page");
        Map<String, Object> dot = new LinkedHashMap<>();
        dot.put("dotId", dotId);
        dot.put("dotSeq", dotSeq);
        dot.put("dotNm", "Brand dot");
        dot.put("serviceTarget", "www.brand.example/x");
        dot.put("offlineYn", "Y");
        dot.put("offlineFileInfo", List.of(file));
        dot.put("metadataLang", List.of(lang));
        return dot;
    }

    /**
     * Builds a zip in memory; each entry's content is "<p>" + name + "</p>", so a test can tell
     * extracted files apart by content.
     */
    private static byte[] zip(String... names) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("<p>" + name + "</p>").getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        } catch (Exception e) {
            // Turns a write failure into a test failure, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return bytes.toByteArray();
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
