/*
 * Opens the scanner from the main screen's buttons, feeds it reads of a fixed id, and checks what
 * follows: /dot/info requests to ApiStandIn, rows that DotApiClient keeps in DOT_INFO,
 * DOT_METADATA and DOT_OFFLINE_INFO, the screen started, vibration, and block handling driven by
 * preferences. The last two tests call ApiUtil.toMap and DotApiClient directly, with no screen.
 * Within one test, openScanner reuses one main screen for each scanner it opens.
 */
package app.scan.result;

import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.widget.TextView;

import com.eldazo.abib.R;
import com.eldazo.scanner.controller.*;
import com.talbemex.dms.readers.*;

import org.json.JSONObject;
import org.junit.Test;

import java.util.*;

import app.AppTestBase;
import app.api.ApiUtil;
import app.api.DotApiClient;
import app.scanlog.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

public class DotLookupTest extends AppTestBase {

    private static final String DOT = "GC41.KE.TEST.v5.00000001";
    /**
     * The blank frame is 96 bytes, which is 8*8*3/2, the NV21 size of an 8x8 frame.
     */
    private void read(ScanActivity scan, String payload) {
        read(scan, payload, new ImageFrame(new byte[96], new Point(8, 8)));
    }

    /**
     * Pairs alternating keys and values, so map("a",1,"b",2) gives {a=1, b=2}. The value cast is
     * unchecked, and an odd count throws on the last key.
     */
    private static <V> HashMap<String, V> map(Object... kv) {
        HashMap<String, V> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], (V) kv[i + 1]);
        return m;
    }

    /**
     * Joins one column of every dotSeq 7 row as "a;b;". Tests call it only after rows are saved,
     * because query gives null when nothing matches.
     */
    private String rows(String table, String column) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> r : new DotApiClient(null, app).query(table, map("dotSeq", "7"))) b.append(r.get(column)).append(';');
        return b.toString();
    }

    /**
     * Counts the requests ApiStandIn has received whose path ends in /dot/info, which are the
     * server lookups made so far in this test.
     */
    private long lookups() {
        return api.received.stream().filter(r -> r.path.endsWith("/dot/info")).count();
    }

    /**
     * Any nonzero vibration time recorded by Robolectric's Vibrator shadow counts as vibrated.
     */
    private boolean vibrated() {
        return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds() > 0;
    }

    /**
     * ApiStandIn stores this very map, so a test can change the returned dot after registering it
     * and the next lookup sees the change.
     */
    private Map<String, Object> onlineDot(String id) {
        Map<String, Object> dot = map("dotId", id, "dotSeq", 7, "dotNm", "Cream", "serviceTarget", "dots.example/p?id=7",
                "offlineYn", "N", "displayOrientation", "P", "metadataLang", List.of(
                        map("dotSeq", 7, "langCd", "ko", "title", "Krem"), map("dotSeq", 7, "langCd", "en", "title", "Cream EN")));
        api.dots.put(id, dot);
        return dot;
    }

    @Test
    public void onlineDotOpensItsContentAndClosesTheScanner() {
        onlineDot(DOT);
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        read(scan, DOT);
        assertEquals(DOT, api.last("/dot/info").params.get("dotId"));
        assertTrue(scan.isFinishing());
        assertTrue(vibrated());
        Intent web = this.<WebViewActivity>follow(scan).getIntent();
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").matches("http://dots\\.example/p\\?id=7&dt=\\d{14}"));
        assertEquals("Cream EN 7 P", web.getStringExtra("title") + " " + web.getStringExtra("dotSeq") + " "
                + web.getStringExtra("displayOrientation"));
    }

    @Test
    public void localDotOpensWithoutAskingTheServer() {
        // With VibrateAlarm false, this read must not vibrate.
        PrefsUtil.putBoolean(app, "VibrateAlarm", false);
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        // The dot is saved locally under dotSeq 21 before the read. The read must then be served
        // from these rows: no /dot/info request, and the local URL gains "&dt=".
        DotApiClient store = new DotApiClient(scan, scan);
        assertTrue(store.save("DOT_INFO", map("dotId", DOT, "dotSeq", "21", "serviceTarget", "https://local.example/x?a=1")));
        assertTrue(store.save("DOT_METADATA", map("dotSeq", "21", "langCd", "en", "title", "Local")));
        read(scan, DOT);
        assertNull(api.last("/dot/info"));
        assertFalse(vibrated());
        Intent web = shadowOf(scan).getNextStartedActivity();
        assertTrue(web.getStringExtra("url").startsWith("https://local.example/x?a=1&dt="));
        assertEquals("Local", web.getStringExtra("title"));
    }

    @Test
    public void offlineDotInfoIsSavedThenUpdated() {
        Map<String, Object> dot = onlineDot(DOT);
        dot.put("offlineYn", "Y");
        Map<String, Object> file = map("dotSeq", 7, "dotOfflineSeq", 1, "fileName", "a.html", "fileConnectUri", "a.html", "downloadFileYn", "N");
        dot.put("offlineFileInfo", List.of(file));
        read(openScanner(R.id.btnPackage), DOT);
        assertEquals("Cream;", rows("DOT_INFO", "dotNm"));
        assertEquals("Krem;Cream EN;", rows("DOT_METADATA", "title"));
        assertEquals("a.html;", rows("DOT_OFFLINE_INFO", "fileName"));
        // Deleting the DOT_INFO rows straight from abib.db makes the next read miss locally and
        // ask the server again, hence two lookups. The changed file name and en title then show
        // that the metadata and offline rows are replaced, not added.
        app.openOrCreateDatabase("abib.db", 0, null).delete("DOT_INFO", null, null);
        file.put("fileName", "b.html");
        ((Map<String, Object>) ((List<?>) dot.get("metadataLang")).get(1)).put("title", "New");
        read(openScanner(R.id.btnPackage), DOT);
        assertEquals(2, lookups());
        assertEquals("Cream;", rows("DOT_INFO", "dotNm"));
        assertEquals("Krem;New;", rows("DOT_METADATA", "title"));
        assertEquals("b.html;", rows("DOT_OFFLINE_INFO", "fileName"));
    }

    @Test
    public void unknownDotClosesTheScannerOrShowsTheNetworkAlert() {
        // With no dot registered, one lookup runs and the scanner finishes without starting a
        // screen. With no active network, the second read sends no request, keeps the scanner open
        // and shows the network error alert.
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        read(scan, DOT);
        assertEquals(1, lookups());
        assertTrue(scan.isFinishing());
        assertFalse(scan.reading);
        assertNull(shadowOf(scan).getNextStartedActivity());
        scan = openScanner(R.id.btnPackage);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        read(scan, DOT);
        assertEquals(1, lookups());
        assertFalse(scan.isFinishing());
        assertEquals(scan.getString(R.string.networkErrTitle), shadowOf(getLatestAlertDialog()).getTitle());
    }

    @Test
    public void repeatsAndAdminIdsAreDroppedUntilRestart() {
        onlineDot(DOT);
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        // Outside admin mode an admin id is dropped with no lookup, and resultHandled stays false.
        read(scan, scan.adminDotIds[0]);
        assertEquals(0, lookups());
        assertFalse(scan.resultHandled);
        read(scan, DOT);
        assertNotNull(shadowOf(scan).getNextStartedActivity());
        // After a handled read, both the same id and a different one are dropped: still one lookup
        // and no new screen, until restartScan.
        read(scan, DOT);
        read(scan, "GC41.KE.TEST.v5.00000002");
        assertEquals(1, lookups());
        assertNull(shadowOf(scan).getNextStartedActivity());
        scan.restartScan();
        read(scan, DOT);
        assertEquals(2, lookups());
    }

    @Test
    public void adminDotsOpenTheirAdminResult() {
        PrefsUtil.putBoolean(app, "adminModeVisible", true);
        // texts[i] is the message expected on AbibAdminScanResult for adminDotIds[i]. Each pass
        // opens a fresh scanner from the same main screen.
        int[] texts = {R.string.admin_result_msg, R.string.authorized_dutyfree_title, R.string.authorized_china_title};
        for (int i = 0; i < texts.length; i++) {
            ScanCameraActivity scan = openScanner(R.id.btnAdminCameraView);
            onlineDot(scan.adminDotIds[i]);
            read(scan, scan.adminDotIds[i]);
            AbibAdminScanResult result = follow(scan);
            assertEquals(scan.getString(texts[i]), result.<TextView>findViewById(R.id.txtAdminResultMsg).getText().toString());
        }
    }

    @Test
    public void blockedDotTakesTheDrawnAction() {
        onlineDot(DOT);
        // The block list holds the id in lower case. Before each read, blockActionHistory is set
        // to a single action, and every read must leave it empty.
        PrefsUtil.putStringSet(app, "blockDotList", Set.of(DOT.toLowerCase()));
        ScanCameraActivity scan = openScanner(R.id.btnPackage);
        for (String action : new String[]{"warn", "noaction", "unknown"}) {
            PrefsUtil.putStringSet(app, "blockActionHistory", Set.of(action));
            scan.restartScan();
            read(scan, DOT);
            assertTrue(PrefsUtil.getStringSet(app, "blockActionHistory").isEmpty());
            // warn and noaction mark the read handled, while an unknown action does not. None of
            // the three asks the server or opens a screen, and the warn alert shows
            // block_warn_msg.
            assertEquals(action, !action.equals("unknown"), scan.resultHandled);
        }
        assertEquals(scan.getString(R.string.block_warn_msg), shadowOf(getLatestAlertDialog()).getMessage());
        assertEquals(0, lookups());
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertFalse(scan.isFinishing());
        // skip lets the read carry on to a normal lookup and WebViewActivity. After one more read,
        // the history holds three entries.
        PrefsUtil.putStringSet(app, "blockActionHistory", Set.of("skip"));
        scan.restartScan();
        read(scan, DOT);
        assertTrue(follow(scan) instanceof WebViewActivity);
        scan.restartScan();
        read(scan, DOT);
        assertEquals(3, PrefsUtil.getStringSet(app, "blockActionHistory").size());
    }

    @Test
    public void jsonBecomesNestedMapsAndLists() throws Exception {
        // Integers stay Integer and decimals Double, JSON null becomes Java null, and nested
        // objects and arrays become HashMap and List, as the casts below require.
        Map<?, ?> map = ApiUtil.toMap(new JSONObject("{\"n\":3,\"d\":1.5,\"z\":null,\"o\":{\"k\":[1,{\"q\":true}]}}"));
        assertEquals(3, map.get("n"));
        assertEquals(1.5, map.get("d"));
        assertNull(map.get("z"));
        List<?> list = (List<?>) ((HashMap<?, ?>) map.get("o")).get("k");
        assertEquals(1, list.get(0));
        assertEquals(true, ((HashMap<?, ?>) list.get(1)).get("q"));
    }

    @Test
    public void storeMatchesValuesLiterallyAndUpdatesOnlyTheKeyedRow() {
        DotApiClient store = new DotApiClient(null, app);
        // An empty table yields null, not an empty list.
        assertNull(store.query("DOT_METADATA", map()));
        // Titles with quotes, one of them shaped like an SQL condition, must be stored and matched
        // as literal text. That one matches only its own row, and as a langCd value it matches
        // none.
        String[] titles = {"it's", "' OR '1'='1", "plain"};
        for (int i = 0; i < titles.length; i++) {
            assertTrue(store.save("DOT_METADATA", map("dotSeq", "" + i, "langCd", "en", "title", titles[i], "other", "x")));
        }
        assertEquals("0", store.query("DOT_METADATA", map("title", "it's")).get(0).get("dotSeq"));
        assertEquals(1, store.query("DOT_METADATA", map("title", titles[1])).size());
        assertNull(store.query("DOT_METADATA", map("langCd", titles[1])));
        // The three-argument save updates the rows that match the key map. It returns true when a
        // row matches and false when none does, as with dotSeq 9. Row 2 keeps its title.
        assertTrue(store.save("DOT_METADATA", map("title", "changed"), map("dotSeq", "1", "langCd", "en")));
        assertFalse(store.save("DOT_METADATA", map("title", "none"), map("dotSeq", "9")));
        assertEquals("1", store.query("DOT_METADATA", map("title", "changed")).get(0).get("dotSeq"));
        assertEquals("plain", store.query("DOT_METADATA", map("dotSeq", "2")).get(0).get("title"));
    }
}
