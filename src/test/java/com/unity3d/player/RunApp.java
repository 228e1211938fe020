package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Not a test: the start. Does the host's part that Robolectric leaves out (installing the manifest's
 * content providers), then launches the manifest's LAUNCHER activity through PackageManager, like
 * tapping the app icon, and lets it run, printing the log (every UnitySendMessage, the SDK's lines).
 * Its name matches none of Surefire's default includes, so only `mvn -q test -Dtest=RunApp` runs it;
 * the SDK server stand-in must be listening (see README).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RunApp {

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        Activity activity = launchApp();
        System.out.println("launched: " + activity.getClass().getName());
        runUntil(() -> false, 5000);
    }

    /**
     * As Android would: grants the manifest's install-time permissions before the application is
     * created (it is created lazily, on first use), installs the manifest's providers and starts
     * its launcher activity.
     */
    public static Activity launchApp() throws Exception {
        NodeList permissions = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getElementsByTagName("uses-permission");
        String[] names = new String[permissions.getLength()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Element) permissions.item(i)).getAttribute("android:name");
        }
        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        grant.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), (Object) names);
        Context ctx = RuntimeEnvironment.getApplication();
        PackageManager pm = ctx.getPackageManager();
        ProviderInfo[] providers = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo launcher = pm.resolveActivity(main, 0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, main.setClassName(ctx, launcher.activityInfo.name)).setup().get();
    }

    /** Runs the main looper (its clock going with real time) until the condition holds or the time is up; true when it holds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
