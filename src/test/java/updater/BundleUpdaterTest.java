/*
 * Runs BundleUpdater's check-and-install against an HttpServer on a loopback port and records the
 * callbacks it makes. The config endpoint answers whatever JSON is in config. The zip endpoint
 * sends the first half of zip, waits on a latch when slow is set, then sends the rest. serve()
 * sets both before a run, and run() calls loadBundle, then pumps the main looper until onEnd. The
 * Recorder turns each callback into a string, so whole sequences can be compared.
 */
package updater;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import download.DownloadStep;
import download.DownloadTask;
import download.UpdateCallback;
import fileutil.FileUtils;
import updateconfig.UpdateConfig;
import url.UrlBuilder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The check-and-install run as HotUpdateManager and BundleManager drive it, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class BundleUpdaterTest {
    /**
     * The bundle content every served zip carries; jsMd5() gives the digest a correct config.json
     * states for it.
     */
    private static final String JS = "console.log('1.2.0');";
    private HttpServer server;
    private Context context;
    private BundleUpdater updater;
    /**
     * Volatile because the server's handler threads read what the test thread last served.
     */
    private volatile String config;
    private volatile byte[] zip;
    /**
     * The zip handler waits on this when slow is set; it is counted down either by the cancel test
     * or in tearDown.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * When true, the zip download stalls halfway, leaving time to cancel mid-transfer.
     */
    private volatile boolean slow;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base() reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bundles/withdraw", exchange -> {
            // config is read per request, so a test can change it between runs, down to text that
            // is not JSON.
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/withdraw.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            OutputStream out = exchange.getResponseBody();
            // Half the body is sent and flushed before any stall, so the client is already
            // receiving when it is held up.
            out.write(zip, 0, zip.length / 2);
            out.flush();
            try {
                // Waits at most 5 seconds, so a run whose cancel never comes still finishes.
                if (slow) release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            out.write(zip, zip.length / 2, zip.length - zip.length / 2);
            exchange.close();
        });
        server.start();
        context = RuntimeEnvironment.getApplication();
        updater = new BundleUpdater();
        // The sdk name withdraw is also the path the config context and the zip's bundle file use.
        updater.init(context, UpdateConfig.builder().setSdkName("withdraw").setChannel("gp").setDebug(true).build());
    }

    @After
    public void tearDown() {
        // Counted down before stopping, so a handler still waiting on the latch lets go instead of
        // holding the stop.
        release.countDown();
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves a config for version, with a zip whose config.json states md5 for the bundle. */
    private void serve(String version, boolean gray, String zipName, String md5) throws Exception {
        // The url points at zipName on this server; a name with no context behind it makes the
        // download fail.
        config = "{\"version\":\"" + version + "\",\"gray\":" + gray + ",\"url\":\"" + base() + zipName + "\"}";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("config.json"));
            // The md5 passed in is what config.json claims for the bundle; jsMd5() makes it true,
            // any other value makes it false.
            out.write(("{\"fileName\":\"withdraw.android.bundle\",\"md5\":\"" + md5 + "\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("withdraw.android.bundle"));
            out.write(JS.getBytes(StandardCharsets.UTF_8));
            // Stored noise so the zip spans several reads.
            out.putNextEntry(new ZipEntry("assets/pad.bin"));
            out.write(new byte[64 * 1024]);
        }
        zip = bytes.toByteArray();
    }

    private String jsMd5() {
        // The digest config.json must state for JS to pass verification.
        return FileUtils.INSTANCE.md5Hex(JS);
    }

    /** Runs loadBundle with the callers' URL and returns the callbacks in order, progress left out. */
    private List<String> run(Recorder recorder) throws Exception {
        // HttpServer matches contexts by path prefix, so the built config URL is answered by the
        // /bundles/withdraw context.
        updater.loadBundle(UrlBuilder.build(base() + "/bundles/", "withdraw", "test", "proj", "1.1.0"), recorder);
        long deadline = System.currentTimeMillis() + 10000;
        // Callbacks arrive through the main looper, so it is pumped; after 10 seconds the loop
        // gives up and returns whatever events were recorded.
        while (!recorder.events.contains("onEnd") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder.events;
    }

    @Test
    public void newerBundleIsFetchedVerifiedAndInstalled() throws Exception {
        // Gray true with a correct md5 is the one case here that installs.
        serve("1.2.0", true, "/withdraw.zip", jsMd5());
        assertEquals(List.of("onConfigSuccess 1.2.0", "onGrayStatus true", "onDownloadStart", "onDownloadComplete",
                "onVerifying", "onVerifySuccess", "onSuccess 1.2.0", "onEnd"), run(new Recorder()));
        assertEquals("1.2.0", updater.getCurrentBundle().getVersion());
        File bundle = new File(updater.getCurrentBundle().getPath());
        assertEquals(JS, new String(java.nio.file.Files.readAllBytes(bundle.toPath()), StandardCharsets.UTF_8));
        // The installed file is where FileUtils places the withdraw bundle for version 1.2.0.
        assertEquals(FileUtils.INSTANCE.getBundleFile(context, "withdraw", "1.2.0"), bundle);
    }

    @Test
    public void aFolderMovedToAVersionedFolderNotYetMadeLandsInsideIt() throws Exception {
        // A folder is moved to a versioned path that does not exist yet, and ends up inside it as
        // unzipped/ rather than replacing it.
        File folder = new File(context.getFilesDir(), "bundle_temp/withdraw/unzipped");
        assertTrue(folder.mkdirs() && new File(folder, "withdraw.android.bundle").createNewFile());
        File target = new File(context.getFilesDir(), "bundles/withdraw/withdraw_1.2.0");
        assertTrue(FileUtils.INSTANCE.moveOrCopy(folder, target));
        assertTrue(new File(target, "unzipped/withdraw.android.bundle").isFile());
    }

    @Test
    public void installedVersionIsSkippedAndGrayMissInstallsNothing() throws Exception {
        serve("1.2.0", true, "/withdraw.zip", jsMd5());
        // The first run installs 1.2.0; the second finds that version installed and ends right
        // after the gray status.
        run(new Recorder());
        assertEquals(List.of("onConfigSuccess 1.2.0", "onGrayStatus true", "onEnd"), run(new Recorder()));

        // Gray false means 1.3.0 is not downloaded at all: 1.2.0 stays current and no 1.3.0 folder
        // is made.
        serve("1.3.0", false, "/withdraw.zip", jsMd5());
        assertEquals(List.of("onConfigSuccess 1.3.0", "onGrayStatus false", "onEnd"), run(new Recorder()));
        assertEquals("1.2.0", updater.getCurrentBundle().getVersion());
        assertFalse(FileUtils.INSTANCE.getBundleFile(context, "withdraw", "1.3.0").getParentFile().exists());
    }

    @Test
    public void badMd5IsRefusedAndFailedStepsAreNamed() throws Exception {
        // An md5 that is not JS's digest must fail verification, leaving no version folder and no
        // current bundle.
        serve("1.2.0", true, "/withdraw.zip", "0123456789abcdef0123456789abcdef");
        Recorder recorder = new Recorder();
        List<String> events = run(recorder);
        // Only the last two events are compared; the error names the failing step, read from
        // task.getStep() in the Recorder.
        assertEquals(List.of("onError MD5_CHECK", "onEnd"), events.subList(events.size() - 2, events.size()));
        assertFalse(FileUtils.INSTANCE.getBundleFile(context, "withdraw", "1.2.0").getParentFile().exists());
        assertNull(updater.getCurrentBundle());

        // No handler serves /missing.zip, so the download step fails.
        serve("1.2.0", true, "/missing.zip", jsMd5());
        events = run(new Recorder());
        assertEquals(List.of("onError DOWNLOAD", "onEnd"), events.subList(events.size() - 2, events.size()));
        assertNull(updater.getCurrentBundle());

        // With a config that is not JSON the run fails before any other callback, so the whole
        // list is compared.
        config = "not json";
        assertEquals(List.of("onError CONFIG_FETCH", "onEnd"), run(new Recorder()));
    }

    @Test
    public void cancelMidDownloadEndsWithOnCancel() throws Exception {
        serve("1.2.0", true, "/withdraw.zip", jsMd5());
        // The stall keeps the download open until the task is cancelled.
        slow = true;
        List<String> events = run(new Recorder() {
            @Override
            public void onDownloadStart(DownloadTask task) {
                super.onDownloadStart(task);
                // The cancel comes from inside onDownloadStart; releasing the latch then lets the
                // server's handler finish.
                task.cancel();
                release.countDown();
            }
        });
        // After the cancel there is no completion or verification, only onCancel and then onEnd,
        // and nothing is installed.
        assertEquals(List.of("onConfigSuccess 1.2.0", "onGrayStatus true", "onDownloadStart", "onCancel", "onEnd"), events);
        assertNull(updater.getCurrentBundle());
    }

    /**
     * Records each callback except progress as one string, with its version, gray flag or failed
     * step.
     */
    static class Recorder extends UpdateCallback {
        final List<String> events = new ArrayList<>();

        @Override public void onConfigSuccess(DownloadTask task, String version) { events.add("onConfigSuccess " + version); }
        @Override public void onGrayStatus(DownloadTask task, boolean hit) { events.add("onGrayStatus " + hit); }
        @Override public void onDownloadStart(DownloadTask task) { events.add("onDownloadStart"); }
        @Override public void onDownloadComplete(DownloadTask task) { events.add("onDownloadComplete"); }
        @Override public void onVerifying(DownloadTask task) { events.add("onVerifying"); }
        @Override public void onVerifySuccess(DownloadTask task) { events.add("onVerifySuccess"); }
        @Override public void onSuccess(DownloadTask task, String version) { events.add("onSuccess " + version); }
        @Override public void onError(DownloadTask task, Throwable e) { events.add("onError " + task.getStep()); }
        @Override public void onCancel(DownloadTask task) { events.add("onCancel"); }
        @Override public void onEnd(DownloadTask task) { events.add("onEnd"); }
    }
}
