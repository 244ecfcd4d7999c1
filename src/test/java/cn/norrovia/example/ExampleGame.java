/*
 * Starts a Robolectric sandbox by running the single test method through JUnit, and turns standard
 * input into an interactive session. Lines that start with "{" go straight to the SDK as game
 * commands. Any other line is split into a command word and an argument, and dispatched to Device
 * or PrivacyHost. Every dispatched command prints its input first. Output, log lines and SDK
 * messages all go to standard output. The session ends on quit or at the end of input.
 */
package cn.norrovia.example;

import android.content.Intent;
import android.os.SystemClock;

import cn.norrovia.base.ULWebActivity;
import cn.norrovia.base.myinterface.ULICallback;
import cn.norrovia.module.modulecheck.MCULManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (not a test: surefire's default includes skip the name). main() runs the example game
 * in Robolectric's sandbox and answers lines from standard input:
 * a game command {"cmd":"/c/...","data":...}; show; tap ID|TEXT; back; wait MS; mc; web URL;
 * track EVENT [NETWORK]; open CLASS [KEY=VALUE ...]; push TITLE|BODY; install PACKAGE SCHEME...;
 * privacy [WORDS]; server WORDS; permissions P=HINT,...; permissions2 P=HINT,...; allow [P,...]; deny;
 * quit.
 * Every message the SDK sends to the game is printed as "<< json", every log line as "X/TAG: msg".
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExampleGame {
    public static void main(String[] args) {
        // Going through JUnit gets Robolectric's runner to build the sandbox and the application
        // before run is entered.
        Result result = new JUnitCore().run(ExampleGame.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // A non-zero exit status reports a failing or throwing session.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the device's clock reads today's date; the application starts after this, on first use
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Sends every log line from the app and the SDK to standard output as it is logged.
        ShadowLog.stream = System.out;
        // Registers a handler for http and https links before the game starts, so link-opening
        // code finds one.
        Device.install("com.android.chrome", "http", "https");
        Device device = new Device(System.out::println);
        // Constructing this starts the stub config server and publishes its address before any
        // privacy call is made.
        PrivacyHost privacy = new PrivacyHost(device, System.out::println);
        // The printer is set only after the game's creation, so messages from setup are kept in
        // received but not printed.
        device.game().printer = new ULICallback.One<String>() {
            @Override
            public void onResult(String message) {
                System.out.println("<< " + message);
            }

            @Override
            public void onError(Object errorInfo) {
                System.out.println("!! not a json object: " + errorInfo);
            }
        };
        System.out.println("ready");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // The loop ends on quit or when standard input closes.
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println(">> " + line);
            if (line.startsWith("{")) {
                device.send(line);
                continue;
            }
            // The split limit of 2 keeps everything after the first word as one argument, spaces
            // included.
            String[] words = line.split("\\s+", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "show":
                    System.out.println(device.describe());
                    break;
                case "tap":
                    if (!device.tap(arg)) {
                        System.out.println("no view #" + arg + " on top");
                    }
                    break;
                case "back":
                    device.back();
                    break;
                case "wait":
                    // A non-numeric argument throws here, which ends the session as a failed test.
                    device.waitFor(Long.parseLong(arg));
                    break;
                case "track":
                    device.track(arg);
                    break;
                case "install":
                    String[] app = arg.split("\\s+");
                    // The first word is the package; every further word is a scheme.
                    Device.install(app[0], java.util.Arrays.copyOfRange(app, 1, app.length));
                    break;
                case "privacy":
                    privacy.command(arg);
                    break;
                case "server":
                    privacy.server(arg);
                    break;
                case "permissions":
                case "permissions2":
                    privacy.permissions(arg, words[0].equals("permissions2"));
                    break;
                case "allow":
                case "deny":
                    if (!device.answerPermissions(words[0].equals("allow"),
                            arg.isEmpty() ? java.util.Collections.emptyList() : java.util.Arrays.asList(arg.split(",")))) {
                        System.out.println("no permission prompt on top");
                    }
                    break;
                case "mc":
                    MCULManager.open(device.game());
                    device.settle();
                    break;
                case "web":
                    // The web activity is started from the game, so it is pushed above the game
                    // once settle runs.
                    device.game().startActivity(new Intent(device.game(), ULWebActivity.class).putExtra("url", arg));
                    device.settle();
                    break;
                case "push":
                    // "Title|Body text" splits once at the first bar; with no bar the body is
                    // empty.
                    String[] parts = arg.split("\\|", 2);
                    device.push(parts[0], parts.length > 1 ? parts[1] : "");
                    break;
                case "open":
                    device.open(arg);
                    break;
                case "quit":
                    System.out.println("bye");
                    return;
                default:
                    System.out.println("unknown: " + line);
                    break;
            }
        }
    }
}
