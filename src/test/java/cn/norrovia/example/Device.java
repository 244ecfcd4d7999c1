/*
 * Plays the device around the game activity inside Robolectric. Each public action does its work
 * and then calls settle. settle drains the main looper and sorts every recorded activity start
 * into one of three places: a new entry on the stack, the external list, or a pending permission
 * prompt. It then pops finishing activities and hands their results back to whoever started them.
 * The stack decides which activity and dialog top, find, tap and describe look at. Two counters
 * remember how many toasts and notifications were already printed, so each settle reports only new
 * ones.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrovia.base.ULCop;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULFirebaseMessagingService;

import com.eclipsesource.json.JsonObject;
import com.google.firebase.messaging.RemoteMessage;
import com.snebula.ads.core.api.model.Network;
import com.snebula.ads.core.api.tracker.SNebulaAdsTracker;
import com.snebula.ads.core.api.tracker.TrackerInfo;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The host side of the example: plays Android's part around the game. It starts the activities the
 * SDK asks for, hands results back to their callers, shows what is on top and taps views by their
 * resource id names.
 */
public class Device {
    /**
     * The bottom activity, set up once in the constructor. It is never pushed onto the stack, so
     * topController falls back to it whenever the stack is empty.
     */
    public final ActivityController<GameActivity> game;
    /** intents for apps outside this one (markets, browsers) */
    public final List<Intent> external = new ArrayList<>();
    /**
     * Activities started above the game, newest at the head: push and peek work at the front, and
     * iteration runs from newest to oldest.
     */
    private final Deque<Entry> stack = new ArrayDeque<>();
    private final Consumer<String> out;
    /**
     * How many shown toasts have already been printed. It starts at Robolectric's running count,
     * so toasts from before this device are not reprinted.
     */
    private int toasts;
    /**
     * Index of the next notification in the manager's posted list to print; the list is read by
     * position.
     */
    private int notifications;
    /**
     * The action and extras Android uses for its runtime permission prompt. settle recognises the
     * action, and answerPermissions sends its results back under these two extras.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** the system's permission prompt, open over the activity that asked */
    private Intent permissionPrompt;
    /**
     * The activity that was on top when the prompt was started. It receives the prompt's answer,
     * and the prompt is dropped once this activity finishes.
     */
    private Activity permissionAsker;

    /**
     * One activity above the game: its controller, the activity that started it, the starting
     * intent, and whether a result is owed to that starter.
     */
    private static class Entry {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
        /**
         * Set only when the starter's next pending for-result start matches this intent; settle
         * then delivers the result when the entry is closed.
         */
        boolean forResult;
    }

    public Device(Consumer<String> out) {
        this.out = out;
        // a new app process: Robolectric keeps the statics of the test before
        ULEventDispatcher.getInstance().eventsMap.clear();
        ULCop.setCopJsonObject(null);
        // Baseline for the toast counter, taken before the game can show any toast of its own.
        toasts = ShadowToast.shownToastCount();
        // setup runs the game through create, start, postCreate, resume and visible before init's
        // callbacks are needed.
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // Picks up any activity the SDK started while the game was being created.
        settle();
    }

    public GameActivity game() {
        return game.get();
    }

    private ActivityController<? extends Activity> topController() {
        return stack.isEmpty() ? game : stack.peek().controller;
    }

    public Activity top() {
        return topController().get();
    }

    /** the activity of that class in the stack above the game, if any */
    public <T extends Activity> T activity(Class<T> type) {
        // The deque iterates from its head, so the topmost activity of the given type is returned
        // first. The game itself is never checked.
        for (Entry entry : stack) {
            if (type.isInstance(entry.controller.get())) {
                return type.cast(entry.controller.get());
            }
        }
        return null;
    }

    public void send(String json) {
        // The SDK answers through the game's callback; settle then runs whatever that call posted
        // or started.
        game.get().send(json);
        settle();
    }

    /** lets the given time pass on the main thread, then settles */
    public void waitFor(long millis) {
        // Advances the looper's clock by the given time and runs every task that falls due in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** runs what is due, starts requested activities and closes finished ones until nothing changes */
    @SuppressWarnings("unchecked")
    public void settle() {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        // Starting or closing an activity can post more tasks or start further activities, so
        // passes repeat until a whole pass changes nothing.
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Each recorded start is taken only once; this one queue covers starts made from the
            // application and from its activities.
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                // A permission request is not pushed onto the stack. It stays pending until
                // answerPermissions, and a newer request replaces an older one.
                if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    permissionPrompt = intent;
                    permissionAsker = top();
                    continue;
                }
                // Intents with no component, or whose class is not a loadable Activity here, are
                // kept in external and are never run.
                Class<?> target = activityClass(intent.getComponent());
                if (target == null) {
                    external.add(intent);
                    out.accept("started outside: " + intent);
                    continue;
                }
                Entry entry = new Entry();
                entry.caller = top();
                entry.intent = intent;
                // Peeking first means a plain startActivity does not consume an unrelated
                // for-result record. filterEquals compares action, data, type, class and
                // categories, but not extras.
                ShadowActivity.IntentForResult forResult = shadowOf(entry.caller).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(intent)) {
                    shadowOf(entry.caller).getNextStartedActivityForResult();
                    entry.forResult = true;
                }
                out.accept("activity: " + target.getSimpleName());
                // as on Android, the activity underneath pauses while another is on top of it
                topController().pause();
                stack.push(entry);
                // setup drives the new activity up to resumed, so anything it starts while doing
                // so is found by this same loop.
                entry.controller = Robolectric.buildActivity((Class<Activity>) target, intent).setup();
            }
            // Only finishing activities at the head are popped. A finishing activity under a live
            // one stays on the stack until it surfaces.
            while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
                changed = true;
                Entry entry = stack.pop();
                Activity activity = entry.controller.get();
                // Runs the closing part of the lifecycle in Android's order before the result is
                // handed back.
                entry.controller.pause().stop().destroy();
                out.accept("closed: " + activity.getClass().getSimpleName());
                if (entry.forResult) {
                    // receiveResult matches the starter's recorded for-result intent and calls its
                    // onActivityResult with that request code and the closed activity's result.
                    shadowOf(entry.caller).receiveResult(entry.intent,
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // The newly exposed activity is resumed only when it is not itself finishing; a
                // finishing one is popped by the next pass of this loop instead.
                if (!top().isFinishing()) {
                    topController().resume();
                }
            }
        }
        // A prompt is dropped when its asking activity finishes, so permissionPrompt and describe
        // stop showing it.
        if (permissionAsker != null && permissionAsker.isFinishing()) {
            permissionPrompt = null;
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        // The counter jumps straight to the list size, so one settle prints a single line with the
        // latest toast's text. For example, 3 toasts counted and 5 shown print only the fifth.
        while (toasts < shown.size()) {
            out.accept("toast: " + ShadowToast.getTextOfLatestToast());
            toasts = shown.size();
        }
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Prints each notification posted since the last settle, in posting order, as its title
        // and text extras.
        for (; notifications < posted.size(); notifications++) {
            Notification n = posted.get(notifications);
            out.accept("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Resolves to a class only when it is on this classpath and extends Activity. An app added by
     * install has no such class, so starts aimed at it count as external.
     */
    private static Class<?> activityClass(ComponentName component) {
        if (component == null) {
            return null;
        }
        try {
            Class<?> c = Class.forName(component.getClassName());
            return Activity.class.isAssignableFrom(c) ? c : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The ads SDK behind the SNebula tracker reports an event of a sample rewarded ad:
     * "EVENT [NETWORK]", e.g. "callshow toutiao".
     */
    public void track(String words) {
        // "callshow toutiao" gives event "callshow" and Network.TOUTIAO. With one word the network
        // is APPLOVIN, and valueOf throws on a name that is not an enum constant.
        String[] parts = words.split("\\s+");
        Network network = parts.length > 1 ? Network.valueOf(parts[1].toUpperCase()) : Network.APPLOVIN;
        SNebulaAdsTracker.getInstance().track(parts[0], new TrackerInfo(network.getNetworkId(), 4, 12.5f,
                "demo_placement", "demo_unit", "demo_reward", "demo_scene"));
        settle();
    }

    /** Firebase Cloud Messaging delivers a message with a notification part to the app's service */
    public void push(String title, String body) {
        Bundle message = new Bundle();
        message.putString("from", "demo-sender");
        message.putString("notification_title", title);
        message.putString("notification_body", body);
        message.putString("campaign", "demo");
        // A fresh service per message: it is created, given one message and destroyed.
        ServiceController<ULFirebaseMessagingService> service =
                Robolectric.buildService(ULFirebaseMessagingService.class).create();
        service.get().onMessageReceived(new RemoteMessage(message));
        service.destroy();
        settle();
    }

    /** starts an activity by class name with string extras: "CLASS [KEY=VALUE ...]" */
    public void open(String words) {
        // "com.x.Foo a=1 b" starts com.x.Foo with the extras a="1" and b="".
        String[] parts = words.split("\\s+");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[0])
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (int i = 1; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        // The start is recorded like any other. settle pushes it when the class is a loadable
        // Activity and lists it in external otherwise.
        RuntimeEnvironment.getApplication().startActivity(intent);
        settle();
    }

    /** the messages logged under tag */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // ShadowLog keeps what was logged under the tag so far in this run, so earlier messages
        // are included.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** how many messages logged under tag start with prefix */
    public static long count(String tag, String prefix) {
        // Counts rather than checks for presence, so callers can compare before and after to see
        // that a new line was logged.
        return logs(tag).stream().filter(m -> m.startsWith(prefix)).count();
    }

    /** the messages the SDK sent to the game with this command */
    public List<JsonObject> received(String cmd) {
        List<JsonObject> found = new ArrayList<>();
        // Scans every message the game has received, in order. A data part that is not an object
        // still counts, as an empty object.
        for (String message : game().received) {
            JsonObject json = JsonObject.readFrom(message);
            if (cmd.equals(json.get("cmd").asString())) {
                found.add(json.get("data").isObject() ? json.get("data").asObject() : new JsonObject());
            }
        }
        return found;
    }

    /** the showing dialog of the activity on top, if any */
    public Dialog topDialog() {
        // Newer dialogs come later in Robolectric's list, so scanning backwards finds the most
        // recent showing one.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            // Dialogs belonging to activities further down the stack are ignored.
            if (dialog.isShowing() && owner(dialog.getContext()) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Context owner(Context context) {
        // Unwraps theme and other wrapper contexts until an Activity, or a context that wraps
        // nothing, is reached.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    public View topWindow() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** the view with that resource id name in the window on top, else the topmost showing that text */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String idOrText) {
        View root = topWindow();
        // getIdentifier returns 0 when the package has no id resource of that name; the text
        // search is then the only way left.
        int id = root.getResources().getIdentifier(idOrText, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        // The cast is unchecked, so a wrong type argument surfaces as a ClassCastException where
        // the caller uses the result.
        return (T) (view != null ? view : findText(root, idOrText));
    }

    private static View findText(View view, String text) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        View found = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = findText(((ViewGroup) view).getChildAt(i), text);
                // Later children overwrite earlier matches, and any matching descendant beats the
                // view itself, so the last match in drawing order (the topmost) wins.
                found = child != null ? child : found;
            }
        }
        return found;
    }

    /** installs an app whose activity opens VIEW intents of these schemes */
    public static void install(String packageName, String... schemes) {
        // The component is only registered with the package manager. Lookups for matching VIEW
        // intents then find a handler, and starts go to external because no class is loaded.
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /** clicks the view with that id name or text, else the link (clickable span) with that text */
    public boolean tap(String idOrText) {
        // A view found by id is clicked even if it is not visible; only the text search skips
        // hidden views.
        View view = find(idOrText);
        if (view != null) {
            view.performClick();
        } else if (!tapLink(topWindow(), idOrText)) {
            return false;
        }
        settle();
        return true;
    }

    private static boolean tapLink(View view, String text) {
        // A span is matched on the exact text it covers; the first matching span in the order
        // getSpans returns them is clicked.
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        // The tree is searched depth first, and the search stops at the first click.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapLink(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** settles until the condition holds, for work on other threads; at most 5 s */
    public void await(BooleanSupplier condition) {
        // The deadline uses the wall clock, and the sleeps let other threads run. On timeout the
        // method just returns, so callers check the condition themselves.
        long end = System.currentTimeMillis() + 5000;
        settle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            settle();
        }
    }

    /** the permissions the system's prompt asks for, if one is open */
    public String[] permissionPrompt() {
        return permissionPrompt == null ? null : permissionPrompt.getStringArrayExtra(PERMISSION_NAMES);
    }

    /**
     * Answers the system's permission prompt as the user: with allow, the permissions listed (all
     * when none is) are granted; the others are denied.
     */
    public boolean answerPermissions(boolean allow, List<String> granted) {
        String[] names = permissionPrompt();
        if (names == null) {
            return false;
        }
        int[] results = new int[names.length];
        for (int i = 0; i < results.length; i++) {
            String permission = names[i];
            // With allow, an empty list grants everything; a listed name matches in full or by its
            // part after the last dot, so "CAMERA" grants "android.permission.CAMERA". Deny grants
            // nothing, whatever the list holds.
            boolean grant = allow && (granted.isEmpty() || granted.contains(permission)
                    || granted.contains(permission.substring(permission.lastIndexOf('.') + 1)));
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (grant) {
                // Recording the grant on the application makes later permission checks report it
                // as granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            }
        }
        out.accept("permission prompt answered: " + Arrays.toString(names) + " -> " + Arrays.toString(results));
        // The field is cleared before the result is delivered. A new request made in response is
        // then recorded by settle and is not wiped afterwards.
        Intent prompt = permissionPrompt;
        permissionPrompt = null;
        // The names and results go back to the activity that asked, under the same extras the real
        // prompt uses.
        shadowOf(permissionAsker).receiveResult(prompt, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
        settle();
        return true;
    }

    public void back() {
        // As on Android, back goes to a showing dialog before it goes to the activity underneath.
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** the visible texts and ids of the window on top, one view a line */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        Dialog dialog = topDialog();
        builder.append(dialog != null ? "dialog over " + top().getClass().getSimpleName()
                : "activity " + top().getClass().getSimpleName());
        // Only the top window is walked: the dialog if one is showing, the activity otherwise.
        describe(topWindow(), 1, builder);
        if (permissionPrompt() != null) {
            builder.append("\n  permission prompt: ").append(Arrays.toString(permissionPrompt()));
        }
        return builder.toString();
    }

    /**
     * Indents two spaces per depth. A view with neither an id name nor text prints no line, but
     * its children are still walked.
     */
    private static void describe(View view, int depth, StringBuilder builder) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = "";
        if (view.getId() != View.NO_ID) {
            try {
                name = "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (Resources.NotFoundException e) {
                name = "";
            }
        }
        String text = view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
                : view instanceof WebView ? "url " + ((WebView) view).getUrl() : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            builder.append('\n').append("  ".repeat(depth)).append(name)
                    .append(view.getClass().getSimpleName()).append(' ').append(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), depth + 1, builder);
            }
        }
    }
}
