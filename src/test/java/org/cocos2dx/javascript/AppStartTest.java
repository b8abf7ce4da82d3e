/*
 * Starts the app through Launcher and checks what the start sets up. This covers the attribution
 * SDK's key, the local-storage database, a unique device id, the unified event manager's init flag
 * and the pinned socket factory. Setup clears conversion and deep-link info, the evaluated scripts
 * and the SDK's logged events, and teardown clears the bridge's activity. The later tests follow
 * attribution and deep links to the scripts, check device ids and emulator detection, and check
 * pinning per host. The last test runs a script file of native calls through the activity.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.appsflyer.AppsFlyerLib;

import network.pinning.CertificatePinning;

import org.cocos2dx.javascript.aviaunifiedeventmanager.AviaUnifiedManager;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        BridgeJS.conversionInfo = null;
        BridgeJS.deepLinkInfo = null;
        Cocos2dxJavascriptJavaBridge.evaluated.clear();
        AppsFlyerLib.getInstance().getLoggedEvents().clear();
    }

    /** The next test's Application starts with no activity, as in the app. */
    @After
    public void forgetTheActivity() {
        BridgeJS.appActivity = null;
    }

    private static List<String> received(String callback) {
        return Cocos2dxJavascriptJavaBridge.evaluated.stream()
                .filter(s -> s.startsWith("window.BridgeJS?." + callback + "(")).collect(Collectors.toList());
    }

    @Test
    public void startBringsUpTheSdksAndReportsFirstLaunchOnce() {
        Launcher.launch(null);
        // The start configures the attribution SDK with the app's dev key.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().getDevKey());
        // jsb.sqlite is the database that local storage opens during the start.
        assertTrue(app.getDatabasePath("jsb.sqlite").exists());
        assertNotNull(Cocos2dxLocalStorage.getItem("UniqueDeviceID"));
        assertTrue(AviaUnifiedManager.getIsInitSuccess());
        assertNotNull(CertificatePinning.INSTANCE.getSslSocketFactory());

        ((AFApplication) app).onCreate();
        Launcher.idle();
        List<String> events = AppsFlyerLib.getInstance().getLoggedEvents();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("app_first_launch_native "));
        // The event text carries the device id the bridge reports.
        assertTrue(events.get(0).contains(BridgeJS.getDeviceID()));
    }

    @Test
    public void attributionReachesTheScripts() throws Exception {
        // The launch URL carries deep_link_value=level5, which must reach the scripts.
        Launcher.launch("game://open?deep_link_value=level5");
        assertEquals(1, received("uploadConversionInfo").size());
        // Starting the SDK again must not resend conversion info, and the deep link still arrives
        // only once.
        AppsFlyerLib.getInstance().start(app);
        Launcher.idle();
        assertEquals(1, received("uploadConversionInfo").size());
        assertEquals(1, received("uploadDeepLink").size());
        assertTrue(received("uploadDeepLink").get(0).contains("\"deep_link_value\":\"level5\""));

        String before = AppsFlyerLib.getInstance().getCustomerUserId();
        AFApplication.setCustomerUserId("u1");
        // While the event manager reports a successful init, setting a customer user id leaves the
        // SDK's id unchanged; once the flag is cleared, the new id passes through.
        assertEquals(before, AppsFlyerLib.getInstance().getCustomerUserId());
        AviaUnifiedManager.setIsInitSuccess(false);
        AFApplication.setCustomerUserId("u2");
        assertEquals("u2", AppsFlyerLib.getInstance().getCustomerUserId());
    }

    @Test
    public void launchWithoutLinkSendsNoDeepLink() {
        Launcher.launch(null);
        assertTrue(received("uploadDeepLink").isEmpty());
        // Without a launch link, deepLinkInfo stays unset.
        assertNull(BridgeJS.deepLinkInfo);
    }

    @Test
    public void deviceIdsKeepTheirValues() {
        Launcher.launch(null);
        // The bridge's device id is the one DeviceIDHelper derives for the app.
        assertEquals(DeviceIDHelper.getDeviceId(app), BridgeJS.getDeviceID());
        String unique = DeviceIDHelper.getUniqueDeviceID();
        assertEquals(unique, DeviceIDHelper.getUniqueDeviceID());
        String uuid = DeviceIDHelper.getDeviceUUID();
        assertEquals(uuid, DeviceIDHelper.getDeviceUUID(app));
        // A uuid that is too short is rejected: the setter returns an empty result and the stored
        // uuid stays as it was. A longer one such as "0123456789-long" is accepted.
        assertEquals("", DeviceIDHelper.setDeviceUUID("short"));
        assertEquals(uuid, DeviceIDHelper.getDeviceUUID());
        DeviceIDHelper.setDeviceUUID("0123456789-long");
        assertEquals("0123456789-long", DeviceIDHelper.getDeviceUUID());

        // With no advertising id available, getGAID answers "unknown" at once, and the GAID
        // callback reaches the scripts only after idling.
        assertEquals("unknown", DeviceIDHelper.getGAID());
        Launcher.idle();
        assertEquals(1, received("deviceGAIDInfoCallBack").size());
        assertTrue(received("deviceGAIDInfoCallBack").get(0).contains("\"isLimitAdTrackingEnabled\":false"));

        // The host has no light sensor, which counts as an emulator; no qemu process runs.
        assertTrue(BridgeJS.notHasLightSensorManager());
        assertTrue(BridgeJS.isSimulator());
        assertFalse(DeviceIDHelper.isVirtualMachine());
        // The app holds no phone permission, and from Android 10 on only privileged apps read the IMEI.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertNull(BridgeJS.getIMIEStatus());
    }

    @Test
    public void pinnedHostsTrustOnlyTheBundledCas() throws Exception {
        Launcher.launch(null);
        // The pinning trust manager decides per host, reading the host from the thread-local
        // holder set below.
        X509TrustManager trust = CertificatePinning.INSTANCE.getTrustManager();
        X509Certificate[] amazon;
        // The bundled CA certificate, read from the pinning library's raw resources.
        try (InputStream in = app.getResources().openRawResource(com.playquick.cerpin.R.raw.amazon_ca1)) {
            amazon = new X509Certificate[]{(X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in)};
        }
        KeyStore system = KeyStore.getInstance("PKCS12");
        // The JDK's own cacerts store supplies a root outside the bundle, used to check rejection.
        try (InputStream in = new FileInputStream(System.getProperty("java.home") + "/lib/security/cacerts")) {
            system.load(in, null);
        }
        X509Certificate[] other = new X509Certificate[1];
        for (String alias : Collections.list(system.aliases())) {
            X509Certificate cert = (X509Certificate) system.getCertificate(alias);
            if (cert.getSubjectX500Principal().getName().contains("DigiCert Global Root G2")) other[0] = cert;
        }

        ThreadLocal<String> host = CertificatePinning.INSTANCE.getHostHolder();
        // This host is pinned, so only the bundled CA is accepted, and the other root makes the
        // check throw.
        host.set("s3.AmazonAWS.com");
        trust.checkServerTrusted(amazon, "RSA");
        assertThrows(CertificateException.class, () -> trust.checkServerTrusted(other, "RSA"));
        // The bare domain falls back to ordinary trust, which accepts the system root.
        host.set("amazonaws.com");
        trust.checkServerTrusted(other, "RSA");
        // Removing the value keeps the host from affecting later checks on this thread.
        host.remove();
    }

    @Test
    public void scriptCallsReachNativeCodeAndItsAnswersComeBack() throws Exception {
        AppActivity activity = Launcher.launch(null);
        Path script = Files.createTempFile("calls", ".script");
        // Each script line is tab-separated into class path, method name and JVM descriptor,
        // followed by the argument when the method takes one.
        Files.write(script, ("org/cocos2dx/javascript/BridgeJS\tgetAppID\t()Ljava/lang/String;\n"
                + "org/cocos2dx/javascript/DeviceIDHelper\tsetDeviceUUID\t(Ljava/lang/String;)Ljava/lang/String;\tscripted-device-id\n"
                + "org/cocos2dx/javascript/DeviceIDHelper\tgetGAID\t()Ljava/lang/String;\n").getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Standard output is captured because the script run prints each call's result there, and
        // it is restored in the finally block even if the run throws.
        System.setOut(new PrintStream(out, true));
        try {
            activity.runScript(script.toString());
            Launcher.idle();
        } finally {
            System.setOut(stdout);
        }
        // Each return value is printed as "[script] class.method -> value".
        assertTrue(out.toString(), out.toString().contains("[script] org/cocos2dx/javascript/BridgeJS.getAppID -> 10001"));
        assertEquals("scripted-device-id", DeviceIDHelper.getDeviceUUID());
        assertEquals(1, received("deviceGAIDInfoCallBack").size());
        // Scripts sent to the engine are printed with an "[engine]" prefix, so the GAID callback
        // shows up there as well.
        assertNotEquals(-1, out.toString().indexOf("[engine] window.BridgeJS?.deviceGAIDInfoCallBack"));
    }
}
