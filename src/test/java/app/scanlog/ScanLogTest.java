/*
 * Checks the scan log that follows a dot read, sent to /log/scan/create on logserver.example over
 * a secure connection. It covers the survey, device and location fields, the block list and photo
 * upload set off by the server's block answer, the cases where no log goes out, and the
 * NV21-to-bitmap conversion. dot registers one dot with ApiStandIn, and scanner stores gender and
 * age before it opens the scanner. await idles until a path has been requested exactly n times.
 */
package app.scanlog;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.eldazo.abib.R;
import com.eldazo.scanner.controller.ScanCameraActivity;
import com.eldazo.scanner.controller.WebViewActivity;
import com.talbemex.dms.readers.ImageFrame;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import app.AppTestBase;
import standin.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanLogTest extends AppTestBase {

    private static final String DOT = "GC41.KE.TEST.v5.00000001";
    private static final String LOG = "/log/scan/create";


    @Test
    public void scanLogSendsSurveyDeviceAndLocation() {
        // The first read has no location fix, so la and lo are sent empty. A device id is made,
        // stored under DeviceUniqueId and sent.
        dot("N");
        read(scanner(), DOT, null);
        ApiStandIn.Request log = await(LOG, 1);
        Map<String, String> p = log.params;
        assertEquals("logserver.example", log.host);
        assertTrue(log.secure);
        assertEquals("Android", p.get("deviceTy"));
        assertEquals("Y", p.get("authncYN"));
        assertEquals(DOT, p.get("dotId"));
        assertEquals("IMAGE", p.get("dotTy"));
        assertEquals("SAMPLECO", p.get("companyNm"));
        assertEquals("F", p.get("gender"));
        assertEquals("30", p.get("age"));
        assertEquals("1.0.0", p.get("appVersion"));
        assertEquals("", p.get("la"));
        assertEquals("", p.get("lo"));
        assertTrue(p.get("os"), p.get("os").startsWith("Android "));
        assertNotNull(p.get("brand"));
        assertNotNull(p.get("model"));
        assertEquals("N", p.get("standYN"));
        String deviceId = PrefsUtil.getString(app, "DeviceUniqueId", "");
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, p.get("deviceId"));

        // The second scan gives the network provider a known fix. The log must carry its
        // coordinates as text and leave no location listener registered, and the device id is
        // reused, not made again.
        ScanCameraActivity scan = scanner();
        LocationManager lm = (LocationManager) scan.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(127.25);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        read(scan, DOT, null);
        p = await(LOG, 2).params;
        assertEquals("37.5", p.get("la"));
        assertEquals("127.25", p.get("lo"));
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        assertEquals(deviceId, p.get("deviceId"));
        assertEquals(deviceId, PrefsUtil.getString(app, "DeviceUniqueId", ""));
    }

    @Test
    public void blockAnswerMakesTheNextScanOfTheDotTakeABlockAction() {
        dot("N");
        // A BLOCK answer adds the dot to blockDotList, while this read still opens
        // WebViewActivity. The next read, with noaction drawn, opens nothing and sends no second
        // log.
        api.blockTypes.put(DOT, "BLOCK");
        ScanCameraActivity scan = scanner();
        read(scan, DOT, null);
        await(LOG, 1);
        assertEquals(Collections.singleton(DOT), PrefsUtil.getStringSet(app, "blockDotList"));
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        PrefsUtil.putStringSet(app, "blockActionHistory", Collections.singleton("noaction"));
        scan = scanner();
        read(scan, DOT, null);
        idle();
        assertNull(shadowOf(scan).getNextStartedActivity());
        assertEquals(1, count(LOG));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void warnAnswerUploadsASquareJpegOfTheFrame() throws Exception {
        dot("N");
        api.blockTypes.put(DOT, "WARN");
        // A 64x48 frame, left half red and right half white, read while the server answers WARN.
        read(scanner(), DOT, new ImageFrame(nv21(64, 48), new Point(64, 48)));
        ApiStandIn.Request upload = await("/pattern/screen/upload", 1);
        assertEquals("logserver.example", upload.host);
        assertTrue(upload.secure);
        assertEquals("1", upload.params.get("logId"));
        assertEquals("1", upload.params.get("blockSeq"));
        assertEquals(PrefsUtil.getString(app, "DeviceUniqueId", ""), upload.params.get("deviceId"));
        byte[] photo = upload.files.get("photo");
        assertNotNull(photo);
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(0xFF, photo[0] & 0xff);
        assertEquals(0xD8, photo[1] & 0xff);
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(photo));
        // 48 is the shorter side of the 64x48 frame, so the square keeps the full height.
        assertEquals(48, jpeg.getWidth());
        assertEquals(48, jpeg.getHeight());
        // The square is cut from the middle: red and white halves meet at its centre.
        assertTrue((jpeg.getRGB(20, 20) & 0xff) < 100);
        // getRGB's low byte is blue: red has little and white nearly 255. So (20,20) lies in the
        // red part and (28,28) in the white part, either side of column 24.
        assertTrue((jpeg.getRGB(28, 28) & 0xff) > 200);
        // A copy is also kept in the cache directory, named by the dot id plus .jpg.
        assertTrue(new File(app.getCacheDir(), DOT + ".jpg").isFile());
    }

    @Test
    public void nothingIsSentWithoutLocationPermissionOrNetwork() {
        // The offline dot still logs on its first read. Later reads without location permission,
        // or without a network, still open WebViewActivity but send no further log.
        dot("Y");
        read(scanner(), DOT, null);
        await(LOG, 1);

        ScanCameraActivity scan = scanner();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        read(scan, DOT, null);
        assertShownWithoutLog(scan);

        grantPermissions();
        scan = scanner();
        shadowOf((ConnectivityManager) scan.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        read(scan, DOT, null);
        assertShownWithoutLog(scan);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nv21FrameBecomesItsColoursAndRotates() {
        YuvBitmapConverter converter = new YuvBitmapConverter(app);
        // At rotation 0 the 8x4 frame keeps its size: columns 0 to 3 are red (FFFF0000) and
        // columns 4 to 7 are white.
        Bitmap flat = converter.yuvFrameToBitmap(nv21(8, 4), new Point(8, 4), ImageFormat.NV21, 0);
        assertEquals(8, flat.getWidth());
        assertEquals(4, flat.getHeight());
        assertEquals(0xFFFF0000, flat.getPixel(0, 0));
        assertEquals(0xFFFF0000, flat.getPixel(3, 3));
        assertEquals(0xFFFFFFFF, flat.getPixel(4, 0));
        assertEquals(0xFFFFFFFF, flat.getPixel(7, 3));

        // At rotation 90 the size turns to 4x8, with the red half in rows 0 to 3 and the white
        // half in rows 4 to 7.
        Bitmap turned = converter.yuvFrameToBitmap(nv21(8, 4), new Point(8, 4), ImageFormat.NV21, 90);
        assertEquals(4, turned.getWidth());
        assertEquals(8, turned.getHeight());
        assertEquals(0xFFFF0000, turned.getPixel(0, 0));
        assertEquals(0xFFFF0000, turned.getPixel(3, 3));
        assertEquals(0xFFFFFFFF, turned.getPixel(0, 4));
        assertEquals(0xFFFFFFFF, turned.getPixel(3, 7));
    }

    private void assertShownWithoutLog(ScanCameraActivity scan) {
        // Two idle rounds give any late log request time to arrive before the count is checked.
        idle();
        idle();
        assertEquals(WebViewActivity.class.getName(),
                shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, count(LOG));
    }

    private ScanCameraActivity scanner() {
        // These values are expected back as the log's gender and age fields.
        PrefsUtil.putString(app, "userGender", "F");
        PrefsUtil.putString(app, "userAge", "30");
        return openScanner(R.id.btnPackage);
    }

    /**
     * Registers the dot as dotSeq 7 with one en title and one offline file, index.html; only
     * offlineYn varies.
     */
    private void dot(String offlineYn) {
        Map<String, Object> lang = new LinkedHashMap<>();
        lang.put("dotSeq", 7);
        lang.put("langCd", "en");
        lang.put("title", "Cream");
        lang.put("detail", "Night cream");
        Map<String, Object> file = new LinkedHashMap<>();
        file.put("dotSeq", 7);
        file.put("dotOfflineSeq", 1);
        file.put("fileName", "index.html");
        file.put("fileConnectUri", "index.html");
        file.put("downloadFileYn", "N");
        Map<String, Object> info = new HashMap<>();
        info.put("dotId", DOT);
        info.put("dotSeq", 7);
        info.put("dotNm", "Cream");
        info.put("serviceTarget", "http://shop.example/cream?x=1");
        info.put("offlineYn", offlineYn);
        info.put("displayOrientation", "P");
        info.put("metadataLang", Collections.singletonList(lang));
        info.put("offlineFileInfo", Collections.singletonList(file));
        api.dots.put(DOT, info);
    }


    /**
     * Left half red (Y 81, U 90, V 240), right half white (Y 235, U = V = 128).
     */
    private static byte[] nv21(int w, int h) {
        // NV21 is a full-size Y plane followed by interleaved V,U pairs at quarter resolution, so
        // it takes w*h*3/2 bytes; 8x4 gives 48.
        byte[] data = new byte[w * h * 3 / 2];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                data[row * w + col] = (byte) (col < w / 2 ? 81 : 235);
            }
        }
        // Each chroma row has w bytes, and a pair covers two columns, so (i - w*h) % w is the
        // column of the pair's first pixel; for w 8, offsets 0 to 3 are left. V comes first, as
        // NV21 puts it.
        for (int i = w * h; i < data.length; i += 2) {
            boolean left = (i - w * h) % w < w / 2;
            data[i] = (byte) (left ? 240 : 128);
            data[i + 1] = (byte) (left ? 90 : 128);
        }
        return data;
    }

    /**
     * Counts while holding the lock on api.received, so no other holder of that lock changes the
     * list during the stream.
     */
    private int count(String path) {
        synchronized (api.received) {
            return (int) api.received.stream().filter(r -> r.path.endsWith(path)).count();
        }
    }

    /**
     * Up to 40 idle rounds, each about 400 ms of 20 ms sleeps, wait for n requests. The final
     * check needs exactly n, so more than n also fails.
     */
    private ApiStandIn.Request await(String path, int n) {
        for (int i = 0; i < 40 && count(path) < n; i++) {
            idle();
        }
        assertEquals(n, count(path));
        return api.last(path);
    }
}
