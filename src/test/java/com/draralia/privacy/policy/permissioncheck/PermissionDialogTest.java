/*
 * Drives the permission dialogs opened by PrivacyHost.permissions, which takes a comma list of
 * NAME=hint pairs and a flag that picks PermissionDialogActivityV2 over PermissionDialogActivity.
 * Each reported result is added to results, so assertions index it in report order, and Device
 * answers the system permission prompt. The first dialog lists rows and asks for all permissions
 * at once after agree; the second asks one round at a time.
 */
package com.draralia.privacy.policy.permissioncheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.norrovia.example.Device;
import cn.norrovia.example.PrivacyHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogTest {
    private Device device;
    private PrivacyHost host;
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        device = new Device(line -> { });
        host = new PrivacyHost(device, results::add);
    }

    @After
    public void stop() {
        host.server.stop();
    }

    /**
     * Collects title=hint for each row and sorts them so row order does not matter.
     */
    private String rows() {
        RecyclerView list = device.find("permission_rv");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(com.draralia.privacy.policy.R.id.permission_title)).getText() + "="
                    + ((TextView) row.findViewById(com.draralia.privacy.policy.R.id.permission_hint)).getText());
        }
        Collections.sort(rows);
        return rows.toString();
    }

    @Test
    public void dialogListsTitlesAndHintsAndReportsTheResult() {
        // CAMERA and RECORD_AUDIO get titles from the dialog, while com.example.A and B get empty
        // titles and only one of them is listed, so either hint may show.
        host.permissions("CAMERA=拍照,RECORD_AUDIO=语音,com.example.A=a,com.example.B=b", false);
        String listed = rows();
        assertTrue(listed, listed.equals("[=a, 访问摄像头进行拍照和摄像=拍照, 通过麦克风录制声音=语音]")
                || listed.equals("[=b, 访问摄像头进行拍照和摄像=拍照, 通过麦克风录制声音=语音]"));
        // No system prompt appears until agree is tapped, then all four permissions are asked
        // together.
        assertEquals(null, device.permissionPrompt());
        device.tap("agree_btn");
        assertEquals(4, device.permissionPrompt().length);
        device.answerPermissions(true, Arrays.asList("CAMERA", "RECORD_AUDIO", "A", "B"));
        assertEquals("[permissions: allGranted=true denied=[]]", results.toString());

        // This run denies CAMERA, so results.get(1) reports it under its full android.permission
        // name; the grant in the next run is results.get(2).
        host.permissions("CAMERA=拍照", false);
        device.tap("agree_btn");
        device.answerPermissions(false, Collections.emptyList());
        host.permissions("CAMERA=拍照", false);
        device.tap("agree_btn");
        device.answerPermissions(true, Collections.emptyList());
        assertEquals("permissions: allGranted=false denied=[android.permission.CAMERA]", results.get(1));

        // Back reports nothing, since the disagree that follows is results.get(3); disagreeing
        // reports the permission denied without any system prompt.
        host.permissions("RECORD_AUDIO=语音", false);
        device.back();
        device.tap("disagree_btn");
        assertEquals("permissions: allGranted=false denied=[android.permission.RECORD_AUDIO]", results.get(3));
        assertEquals(null, device.permissionPrompt());

        // an interrupted request comes back empty: reported as denied, and the window closes
        host.permissions("RECORD_AUDIO=语音", false);
        // Calls the result callback with request code 10000 and empty arrays, as an interrupted
        // request arrives.
        device.activity(PermissionDialogActivity.class).onRequestPermissionsResult(10000, new String[0], new int[0]);
        device.settle();
        assertEquals("permissions: allGranted=false denied=[android.permission.RECORD_AUDIO]", results.get(4));
        assertEquals(null, device.activity(PermissionDialogActivity.class));
    }

    @Test
    public void v2AsksOneRoundAtATimeWithTheStoragePairTogether() {
        // Each prompt is one round; the loop records what the round asks and the hint shown, and
        // denies only the CAMERA round.
        host.permissions("CAMERA=拍照,READ_EXTERNAL_STORAGE=读存档,WRITE_EXTERNAL_STORAGE=写存档", true);
        List<String> rounds = new ArrayList<>();
        while (device.permissionPrompt() != null) {
            String[] asked = device.permissionPrompt().clone();
            Arrays.sort(asked);
            rounds.add(Arrays.toString(asked) + " " + ((TextView) device.find("tvPermissionHint")).getText());
            // Nothing is reported until the last round is answered.
            assertTrue(results.isEmpty());
            device.answerPermissions(!asked[0].endsWith("CAMERA"), Collections.emptyList());
        }
        Collections.sort(rounds);
        // The storage read and write pair is asked in one round under one shared hint instead of
        // their own hints.
        assertEquals("[[android.permission.CAMERA] 拍照, [android.permission.READ_EXTERNAL_STORAGE, "
                + "android.permission.WRITE_EXTERNAL_STORAGE] 用于保存和读取应用运行过程中产生的数据]", rounds.toString());
        assertEquals("[permissions: allGranted=false denied=[android.permission.CAMERA]]", results.toString());

        // a round interrupted after a denied one: the denials so far are reported and the window closes
        host.permissions("CAMERA=拍照,RECORD_AUDIO=语音", true);
        // Denies the first round, whichever permission it asks, so only the shared prefix of the
        // report is checked.
        device.answerPermissions(false, Collections.emptyList());
        device.activity(PermissionDialogActivityV2.class).onRequestPermissionsResult(10000, new String[0], new int[0]);
        device.settle();
        assertTrue(results.get(1), results.get(1).startsWith("permissions: allGranted=false denied=[android.permission."));
        assertEquals(null, device.activity(PermissionDialogActivityV2.class));
    }
}
