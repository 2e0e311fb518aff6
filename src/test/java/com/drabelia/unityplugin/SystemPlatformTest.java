/*
 * Checks SystemPlatform's clipboard, memory and signature bridges and DrabeLiaJni's SHA-256 digest
 * under Robolectric. Tests that need the activity start through UnityHost.launch, which clears the
 * clipboard manager and the other bridge statics so each test begins as a new process would.
 */
package com.drabelia.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.Signature;

import com.drabelia.CrystralHearts.ndk.DrabeLiaJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SystemPlatformTest {
    @Test
    public void nativeSha256GivesLowercaseHex() {
        DrabeLiaJni jni = new DrabeLiaJni();
        // Empty input must give the SHA-256 of zero bytes as 64 lowercase hex digits; "abc" checks
        // a non-empty digest the same way.
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", jni.getSHA256Key(new byte[0]));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", jni.getSHA256Key("abc".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void clipboardWorksAfterInitialize() {
        UnityHost.launch();
        SystemPlatform.SetClipboard("label", "early");
        // Launch has cleared clipboardManager, so before Initialize the test expects the write to
        // be dropped and the read to give "", not null.
        assertEquals("", SystemPlatform.GetClipboard());
        SystemPlatform.Initialize();
        // The test treats Initialize as finishing later on the main thread, so it runs the main
        // looper until the manager is set.
        UnityHost.await(() -> SystemPlatform.clipboardManager != null);
        SystemPlatform.SetClipboard("label", "code-123");
        assertEquals("code-123", SystemPlatform.GetClipboard());
        // An empty clip must read back as "" too, so an empty result alone cannot tell a dropped
        // write from an empty one.
        SystemPlatform.SetClipboard("label", "");
        assertEquals("", SystemPlatform.GetClipboard());
    }

    @Test
    public void memoryInfoAndSignatureComeFromTheDevice() {
        Activity activity = UnityHost.launch().get();
        ActivityManager.MemoryInfo device = new ActivityManager.MemoryInfo();
        device.availMem = 1234;
        device.totalMem = 5678;
        // The shadowed ActivityManager now answers with these numbers, so the asserts show
        // GetMemoryInfo reads the device's values.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(device);
        ActivityManager.MemoryInfo info = SystemPlatform.GetMemoryInfo();
        assertEquals(1234, info.availMem);
        assertEquals(5678, info.totalMem);

        // The package has no signatures installed yet, and the test expects 0 in that case.
        assertEquals(0, SystemPlatform.GetSignature());
        Signature signature = new Signature("30820122");
        // Puts one signature into Robolectric's package info for this app; GetSignature is
        // expected to return that signature's hashCode.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {signature};
        assertEquals(signature.hashCode(), SystemPlatform.GetSignature());
    }
}
