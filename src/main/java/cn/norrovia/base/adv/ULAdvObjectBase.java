/*
 * Base for a single ad placement registered as a module, holding its arg, advType and advKey, its
 * load state, an open flag and the game's last show data. Subclasses implement init, load, show
 * and close. preLoadAdv stops a second load from starting while one runs, and reLoadAdv retries on
 * the main thread after a delay. Skip results and failure messages go out through ULAdvManager and
 * the event dispatcher.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 广告对象基类：一个广告位(arg为广告单元id)，advType为ULAdvManager.typeExp的名称
 * preLoadState: 0 未加载, 1 已加载, 2 加载中, 3 加载失败
 */
public abstract class ULAdvObjectBase extends ULModuleBase {
    private static final String TAG = "ULAdvObjectBase";
    /**
     * 加载失败后重新加载的延时
     */
    public static final long RELOAD_DELAY_MILLIS = 10000;

    protected boolean isInit;
    protected boolean initState;
    /**
     * Takes the values listed in the class comment; subclasses set it as loads finish.
     */
    protected int preLoadState;
    protected String onLoadFailMsg;

    private final String arg;
    private final String advType;
    private final String advKey;
    private String statisticsType;
    private boolean opened;
    private JsonObject showData;

    public ULAdvObjectBase(String arg, String advType, String advKey) {
        this.arg = arg;
        this.advType = advType;
        this.advKey = advKey;
        // Starts equal to the ad type and only changes the label in the play logs.
        this.statisticsType = advType;
    }

    public String getArg() {
        return arg;
    }

    public String getAdvType() {
        return advType;
    }

    public String getAdvKey() {
        return advKey;
    }

    public void setStatisticsType(String statisticsType) {
        this.statisticsType = statisticsType;
    }

    public int getPreLoadState() {
        return preLoadState;
    }

    public void setPreLoadState(int preLoadState) {
        this.preLoadState = preLoadState;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public JsonObject getShowData() {
        return showData;
    }

    public void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    /**
     * Starts a load unless one is running.
     */
    public void preLoadAdv() {
        // While a load is running (state 2) calls do nothing; any other state, loaded included,
        // starts a new load.
        if (preLoadState == 2) {
            return;
        }
        preLoadState = 2;
        loadAdv();
    }

    /**
     * 加载失败后延时重新加载
     */
    public void reLoadAdv() {
        ULLog.i(TAG, advKey + " reload in " + RELOAD_DELAY_MILLIS + "ms");
        // Posted to the main looper after 10000 ms; the delayed preLoadAdv still does nothing if
        // another load started meanwhile.
        NorroVia.runOnMainThreadDelay(new Runnable() {
            @Override
            public void run() {
                preLoadAdv();
            }
        }, RELOAD_DELAY_MILLIS);
    }

    /**
     * 跳过本次广告展示，通知游戏
     */
    public void advSkip(JsonObject data, String msg) {
        ULAdvManager.advSkip(this, data, msg);
    }

    /**
     * 失败信息发给模块检测页面
     */
    public void dispatchFailMsgToMc(String event, String msg) {
        ULEventDispatcher.getInstance().dispatchEventWith(event, msg);
    }

    public void statisticVideoPlayStart() {
        ULLog.i(TAG, statisticsType + " play start:" + advKey);
    }

    public void statisticVideoPlayComplete() {
        ULLog.i(TAG, statisticsType + " play complete:" + advKey);
    }

    protected abstract void initAdv();

    protected abstract void loadAdv();

    protected abstract void receiveSetVersion();

    protected abstract void receiveMainActivityCreate();

    public abstract void receiveInitState(boolean state);

    /**
     * 所属广告模块(ULAdvBase)的类名
     */
    public abstract String getMainClassName();

    public abstract void showAdv(JsonObject parameters);

    public abstract void closeAdv(JsonValue parameters);
}
