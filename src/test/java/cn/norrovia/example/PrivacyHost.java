/*
 * Puts the privacy library through its paces against a stub config server, which it starts and
 * whose address it publishes as a system property. Each command calls the library with the game
 * activity as context. Then it either settles the device, or waits with Device.await until a
 * stored value or a log line shows that the background work is done. helper is only set by show,
 * so update and jump need an earlier show. status reads the stored state back.
 */
package cn.norrovia.example;

import static cn.norrovia.example.Device.count;


import com.draralia.privacy.policy.IPrivacyPolicyCallback;
import com.draralia.privacy.policy.PrivacyPolicyHelper;
import com.draralia.privacy.policy.common.Constants;
import com.draralia.privacy.policy.common.StorageHelper;
import com.draralia.privacy.policy.permissioncheck.PermissionDialogActivity;
import com.draralia.privacy.policy.permissioncheck.PermissionDialogActivityV2;
import com.draralia.privacy.policy.permissioncheck.PermissionHelper;
import com.draralia.privacy.stub.PrivacyConfigServer;
import com.draralia.privacy.policy.utils.SharedPrefHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.function.Consumer;

/**
 * The example's use of the privacy library, and the stub config server it talks to.
 */
public class PrivacyHost {
    /**
     * Started in the constructor; commands after "server" change what it answers.
     */
    public final PrivacyConfigServer server;
    private final Device device;
    private final Consumer<String> out;
    /**
     * Null until show builds it.
     */
    public PrivacyPolicyHelper helper;

    public PrivacyHost(Device device, Consumer<String> out) throws IOException {
        this.device = device;
        this.out = out;
        server = PrivacyConfigServer.start();
        // The system property must be set before the library first contacts the server.
        System.setProperty(Constants.SERVER_PROPERTY, server.getAddress());
    }

    /** "[service]": builds the helper and shows its dialog, then waits for its fetches to store the
     * config, its update times and the id */
    public void show(boolean serviceAgreement) {
        PrivacyPolicyHelper.Builder builder = new PrivacyPolicyHelper.Builder(device.game())
                .callback(new IPrivacyPolicyCallback() {
                    @Override
                    public void onUserAgree() {
                        out.accept("privacy: agreed");
                    }

                    @Override
                    public void onUserDisagree() {
                        out.accept("privacy: disagreed");
                    }
                });
        // The service agreement is requested only for "privacy service".
        helper = (serviceAgreement ? builder.needServiceAgreement() : builder).build();
        helper.showDialog();
        // The wait ends once the stored config, the agreement update time and the id all have
        // values, or after five seconds.
        device.await(() -> !SharedPrefHelper.getHarborPrivacyConfig(device.game()).isEmpty()
                && SharedPrefHelper.getUserAgreementUpdateTime(device.game()) != 0
                && !StorageHelper.getInstance(device.game()).getId().isEmpty());
    }

    /** checkPrivacyPolicy, waiting for its answer */
    public void check() {
        // The baseline count makes the wait below end only on a new matching log line, not an old
        // one.
        long before = count("PrivacyPolicy", "UserAgreement has");
        // The app id is looked up by resource name from the game's string resources.
        PrivacyPolicyHelper.checkPrivacyPolicy(device.game(), device.game().getString(
                device.game().getResources().getIdentifier("tgCenter_appId", "string", device.game().getPackageName())));
        device.await(() -> count("PrivacyPolicy", "UserAgreement has") > before);
    }

    /** hasUpdate's answer */
    public Boolean hasUpdate() {
        // A one-slot array lets the callback record its answer; it stays null until the callback
        // runs.
        Boolean[] answer = new Boolean[1];
        helper.hasUpdate(hasUpdate -> answer[0] = hasUpdate);
        device.await(() -> answer[0] != null);
        // After the five-second limit this can still be null.
        return answer[0];
    }

    public String status() {
        return "agreed=" + PrivacyPolicyHelper.isUserAgreePolicy(device.game())
                + " offline=" + PrivacyPolicyHelper.isOffline(device.game())
                + " privacyUpdateTime=" + SharedPrefHelper.getPrivacyUpdateTime(device.game())
                + " agreementUpdateTime=" + SharedPrefHelper.getUserAgreementUpdateTime(device.game())
                + " id=" + StorageHelper.getInstance(device.game()).getId();
    }

    /**
     * Starts the permission dialog (V2 when asked) for "P=hint,P2=hint2"; a name without a dot
     * is one of android.permission. The result is printed.
     */
    public void permissions(String list, boolean v2) {
        // A LinkedHashMap keeps the permissions in the order they were typed.
        HashMap<String, String> map = new LinkedHashMap<>();
        for (String item : list.split(",")) {
            String[] pair = item.split("=", 2);
            // "CAMERA=Needed for photos" becomes android.permission.CAMERA with the hint "Needed
            // for photos"; a name with no hint gets an empty string.
            String name = pair[0].contains(".") ? pair[0] : "android.permission." + pair[0];
            map.put(name, pair.length > 1 ? pair[1] : "");
        }
        // The callback is registered before the dialog activity starts, so the result printed is
        // from this request.
        PermissionHelper.setCallback((allGranted, denied) ->
                out.accept("permissions: allGranted=" + allGranted + " denied=" + denied));
        if (v2) {
            PermissionDialogActivityV2.start(device.game(), map);
        } else {
            PermissionDialogActivity.start(device.game(), map);
        }
        device.settle();
    }

    /** the words after "privacy" */
    public void command(String words) {
        String[] parts = words.split("\\s+");
        switch (parts[0]) {
            // A bare "privacy" splits to a single empty word, which lands here like "privacy".
            case "":
            case "service":
                show(parts[0].equals("service"));
                break;
            case "check":
                check();
                out.accept(status());
                break;
            case "update":
                out.accept("hasUpdate: " + hasUpdate());
                break;
            case "jump":
                String which = parts.length > 1 ? parts[1] : "";
                if (which.equals("privacy")) {
                    helper.jumpToPrivacyPolicy();
                } else if (which.equals("topup")) {
                    helper.jumpToTopUpAgreement();
                } else if (which.equals("service")) {
                    helper.jumpToServiceAgreement();
                } else {
                    helper.jumpToUserAgreement();
                }
                device.settle();
                break;
            case "offline":
                PrivacyPolicyHelper.showOfflineDialog(device.game());
                device.settle();
                break;
            case "clear":
                PrivacyPolicyHelper.clearCache(device.game());
                out.accept(status());
                break;
            case "status":
                out.accept(status());
                break;
            default:
                out.accept("privacy words: [service], check, update, jump user|privacy|topup|service, offline, clear, status");
                break;
        }
    }

    /** the words after "server": id ID, time MILLIS, offline true|false */
    public void server(String words) {
        String[] parts = words.split("\\s+");
        if (parts[0].equals("id")) {
            server.setId(parts[1]);
        } else if (parts[0].equals("time")) {
            server.setPrivacyUpdateTime(Long.parseLong(parts[1]));
        } else {
            // Any first word other than id or time sets the offline flag; parseBoolean is true
            // only for "true", in any case.
            server.setOffline(Boolean.parseBoolean(parts[1]));
        }
    }
}
