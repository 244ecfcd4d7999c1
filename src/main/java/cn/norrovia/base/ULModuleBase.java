package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * 模块基类：NorroViaManager按配置创建模块，调用onInitModule，并把游戏的JSON指令交给onJsonAPI
 */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonRpcCall(String jsonData);

    public abstract String onJsonAPI(String jsonData);

    /**
     * Adds this module's part to the channel info, in place or through the returned object, which
     * is merged in when not null.
     */
    public abstract JsonObject onResultChannelInfo(JsonObject result);
}
