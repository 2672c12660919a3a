/*
 * Runs the plug-in outside the app runtime. It grants the manifest's permissions, finds the
 * plug-in class through its registered feature, then reads a calls file line by line. Each line
 * invokes every public plug-in method of that name. Afterwards the main looper is idled, each
 * activity started is built, and new callbacks logged under the JSUtil tag are printed.
 */
package com.mitatix.benben;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import io.dcloud.common.DHInterface.IWebview;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plays the web runtime's part, which is not here: a page over an activity calls the plug-in with
 * the lines of a calls file (method name, then its JavaScript argument) and prints what the page
 * receives and which activity opens. Run: mvn -B -ntp test -Dtest=HostExample -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user grants what the manifest asks for.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // IWebview has a single abstract method, met by a lambda that answers the host activity.
        IWebview webview = () -> activity;
        // Loaded by reflection through the registered class name and its no-argument constructor,
        // so a wrong feature entry fails here.
        Object plugin = Class.forName(featureClass(app, "PGPlugintest")).getDeclaredConstructor().newInstance();

        // Counts the JSUtil log entries already printed; it is kept across lines so each callback
        // prints once.
        int printed = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            // The name runs up to the first space, and the trimmed rest is the argument: 'loginIM
            // {"userID":"a"}' gives loginIM and the JSON text. A non-blank line must contain a
            // space, since indexOf returning -1 makes substring throw.
            String name = line.substring(0, line.indexOf(' '));
            String argument = line.substring(name.length()).trim();
            for (Method method : plugin.getClass().getMethods()) {
                if (method.getName().equals(name)) {
                    // Methods taking an IWebview get the argument parsed as a JSON array; the
                    // others get the activity and the raw string.
                    if (method.getParameterTypes()[0] == IWebview.class) {
                        method.invoke(plugin, webview, new JSONArray(argument));
                    } else {
                        method.invoke(plugin, activity, argument);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Opening one activity can start another, so started intents are drained until none is
            // left, each built with its intent and followed by an idle.
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("  opened " + started.getComponent().getClassName());
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
            List<ShadowLog.LogItem> callbacks = ShadowLog.getLogsForTag("JSUtil");
            for (; printed < callbacks.size(); printed++) {
                System.out.println("  callback " + callbacks.get(printed).msg);
            }
        }
    }

    /** How the runtime finds a plug-in: its feature in assets/data/dcloud_properties.xml. */
    private static String featureClass(Application app, String feature) throws Exception {
        NodeList features = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(app.getAssets().open("data/dcloud_properties.xml")).getElementsByTagName("feature");
        for (int i = 0; i < features.getLength(); i++) {
            Element element = (Element) features.item(i);
            if (feature.equals(element.getAttribute("name"))) {
                return element.getAttribute("value");
            }
        }
        throw new IllegalStateException("no feature " + feature);
    }
}
