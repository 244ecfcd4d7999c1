/*
 * Robolectric tests of the framework core. They cover event dispatch by priority with stopping,
 * cloud parameters merged over the config file, and game commands routed through modules by way of
 * a simulated Device.
 */
package cn.norrovia.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.Device;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkCoreTest {

    @Test
    public void listenersRunByPriorityUntilOneStopsTheEvent() {
        List<String> calls = new ArrayList<>();
        ULEventDispatcher dispatcher = ULEventDispatcher.getInstance();
        // Priority 5 runs before both -1 listeners, and those two keep the order they were added
        // in.
        dispatcher.addEventListener("eventCoreTest", -1, e -> calls.add("low"));
        dispatcher.addEventListener("eventCoreTest", 5, e -> calls.add("high:" + e.data));
        dispatcher.addEventListener("eventCoreTest", -1, e -> calls.add("low2"));
        dispatcher.dispatchEventWith("eventCoreTest", "d");
        assertEquals("[high:d, low, low2]", calls.toString());

        calls.clear();
        // The dispatcher is a shared singleton and keeps its listeners, so the second dispatch
        // still has all three. The priority 0 stopper runs after the priority 5 listener and
        // before the -1 listeners, leaving only "high:d".
        dispatcher.addEventListener("eventCoreTest", 0, ULEvent::stopImmediatePropagation);
        dispatcher.dispatchEventWith("eventCoreTest", "d");
        assertEquals("[high:d]", calls.toString());
        // An event nobody listens to, with null data, must complete without throwing.
        dispatcher.dispatchEventWith("eventNobodyListens", null);
    }

    @Test
    public void cloudParametersOverrideTheConfigFile() {
        // "11" comes from the config file; the game id as an int, 1001, is read through its own
        // getter.
        assertEquals("11", ULTool.getMergeJsonConfigString("cop_game_id", ""));
        assertEquals(1001, ULConfig.getGameIdInt());

        JsonObject third = new JsonObject().add("cop_game_id", "5").add("remote_only", "r");
        ULCop.setThirdPlatformCopJsonObject(third);
        // The third-platform object is merged and installed. Its values then win over the file,
        // and keys only it has become readable, while the config object itself still holds "11".
        ULCop.setCopJsonObject(ULCop.mergeCop());
        assertEquals("5", ULTool.getMergeJsonConfigString("cop_game_id", ""));
        assertEquals("r", ULTool.getMergeJsonConfigString("remote_only", ""));
        assertEquals("11", ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "cop_game_id", ""));
        // Resetting the cloud parameters lets other tests see config-file values only.
        ULCop.setCopJsonObject(null);
    }

    @Test
    public void bridgeHandsCommandsToModulesAndRepliesToTheGame() {
        // The Device discards the lines it writes out.
        Device device = new Device(line -> { });
        List<String> seen = new ArrayList<>();
        // The module is added to the shared module list, so it sees the commands sent below.
        NorroViaManager.getModules().add(new ULModuleBase() {
            @Override
            public void onInitModule() {
            }

            @Override
            public void onDisposeModule() {
            }

            @Override
            public String onJsonRpcCall(String jsonData) {
                seen.add("rpc " + jsonData);
                return null;
            }

            @Override
            public String onJsonAPI(String jsonData) {
                seen.add("api " + jsonData);
                // The reply is sent from inside onJsonAPI. The expected order is the api call
                // first, then the reply passing through onJsonRpcCall, and the reply also reaching
                // the game.
                NorroViaManager.JsonRpcCall("/c/testResult", new JsonObject().add("code", 1));
                return null;
            }

            @Override
            public JsonObject onResultChannelInfo(JsonObject result) {
                result.set("fromModule", true);
                // The test expects both the field set on result and the returned object's field in
                // the game's /c/getChannelInfoResult.
                return new JsonObject().add("returned", 2);
            }
        });
        device.send("{\"cmd\":\"/c/test\",\"data\":{}}");
        String reply = "{\"cmd\":\"/c/testResult\",\"data\":{\"code\":1}}";
        assertEquals("[api {\"cmd\":\"/c/test\",\"data\":{}}, rpc " + reply + "]", seen.toString());
        assertTrue(device.game().received.contains(reply));

        device.send("{\"cmd\":\"/c/getChannelInfo\"}");
        JsonObject info = device.received("/c/getChannelInfoResult").get(0);
        assertTrue(info.get("fromModule").asBoolean());
        assertEquals(2, info.get("returned").asInt());
    }
}
