/*
 * Wraps the Play Billing client in static methods that load product prices, start purchases, and
 * deliver, consume or acknowledge what was bought. init must run first. It stores the pay
 * configuration (payId keys mapping to items with payCode, price and optional consumable), builds
 * the client and connects; a successful connection queries product details and then the purchases
 * still held for reissue. A purchase starts in launchBillingFlow, which stores the pay params and
 * product id that the purchases-updated callback matches its results against; the listener then
 * hands purchases back to handleCurrentPurchase, handlePurchaseOwned or handleQueryPurchase.
 * Delivered, consumed and acknowledged flags for each purchase token persist as JSON strings in a
 * shared store, so a purchase found again later is not delivered twice.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroVia;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULString;
import cn.norrovia.utils.ULTool;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so one process shares a single billing connection, one listener and one
 * pending purchase; a second launch replaces the params and product id of the first.
 */
public class ULGooglePayAdapter {

    private static final String TAG = "ULGooglePayAdapter";

    /**
     * 缓存支付信息
     */
    private static final String PAY_SHARED_NAME = "payCacheInfo";

    /**
     * 保存订单token信息
     */
    private static final String PURCHASE_TOKEN_SHARED_NAME = "purchaseTokenInfo";

    /**
     * Built once in init; every query, launch, consume and acknowledge call goes through it, so
     * none of those methods may run before init.
     */
    private static BillingClient billingClient;
    /**
     * Becomes true only when setup finishes with an OK code and false on disconnect;
     * launchBillingFlow refuses to start a purchase while it is false.
     */
    public static boolean isBillingServiceConnected = false;

    /**
     * Receives every result of this class; each call site checks it for null, so with no listener
     * results are only logged and dispatched as events.
     */
    private static GooglePayListener mPayListener;

    /**
     * Pay configuration passed to init: each member name is a payId and each value an object with
     * payCode (the store product id), price as a string that is divided by 100 for the reported
     * amount, and optionally consumable.
     */
    private static JsonObject mPayInfoObj;
    /**
     * Params of the latest launchBillingFlow call; their payId and userData are read later, when
     * the purchase result is handled.
     */
    private static JsonObject mPayParams;

    /**
     * Product ids derived from the configuration in init; when it is empty, queryProduct returns
     * without querying the store.
     */
    private static List<String> mProductIdList = new ArrayList<>();
    /**
     * Replaced as a whole by each non-empty product-details result and handed to the listener as
     * is.
     */
    private static List<ProductDetails> mProductDetailsList = new ArrayList<>();
    private static List<SkuDetails> mSkuDetailList = new ArrayList<>();
    /**
     * Lookup by product id for launching and the existence check; entries are only added on each
     * query result and never removed, unlike the lists.
     */
    private static final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    private static final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Time launchBillingFlow last started a purchase, used to gate the purchase statistics event;
     * 0 means no launch has happened in this process.
     */
    private static long lastPayRequestTime = 0;

    /**
     * Language code last recorded by checkLanguage; the tip strings are reloaded only when it
     * changes.
     */
    private static String LANG = "";

    /**
     * 商品配置不存在提示
     */
    public static String PRODUCT_CONFIGURATION_NOT_EXISTS = "商品配置不存在!";
    /**
     * 支付服务不可用提示
     */
    public static String PAYMENT_SERVICE_UNAVAILABLE = "支付服务不可用";
    /**
     * 支付处理中提示
     */
    public static String PAYMENT_EXECUTING = "支付处理中";

    /**
     * 初始化
     */
    public static void init(Context context, JsonObject payInfoObj, GooglePayListener listener) {
        // The configuration must be stored before getProductIdList runs, because that method reads
        // it back through getPayInfoObj.
        mPayInfoObj = payInfoObj;

        // 支付商品配置
        mProductIdList = getProductIdList();

        mPayListener = listener;

        // Receives the outcome of each purchase flow; every path dispatches the callback event and
        // clears mCurrentPayProductId, so a result can be matched to only one launch.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            String msg = String.format("onPurchasesUpdated:code=%s;msg=%s",
                    responseCode, debugMessage);
            ULLog.e(TAG, msg);
            ULLog.i(TAG, "onPurchasesUpdated:" + purchases);
            boolean paySuccess = false;
            if (mPayListener != null) {
                switch (billingResult.getResponseCode()) {
                    // queryPurchase(false) is asynchronous, so the owned list reaches
                    // onHandleOwnedProduct later; meanwhile this result falls into the OK branch
                    // and reports onPayFail unless purchases holds a matching bought item.
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        //处理已拥有商品：查询补发，随后按本次结果继续处理
                        queryPurchase(false);
                        // fall through
                    case BillingClient.BillingResponseCode.OK:
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Only the first product of each purchase is compared with the id
                                // stored by launchBillingFlow; purchases for other products are
                                // skipped, and pending ones do not count as success.
                                boolean equals = TextUtils.equals(mCurrentPayProductId,
                                        purchase.getProducts().get(0));
                                if (equals) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        mPayListener.onPaySuccess(mPayParams, purchase);
                                        paySuccess = true;
                                    }
                                }
                            }
                        }
                        // Reached without success when purchases is null, empty or has no matching
                        // PURCHASED entry; for example, a pending purchase for the current id is
                        // reported here as a failure.
                        if (!paySuccess) {
                            mPayListener.onPayFail(mCurrentPayProductId, msg);
                        }
                        break;
                    // Cancel and the default branch dispatch the event and clear the id
                    // themselves, then return, so the shared tail below runs only after the OK and
                    // already-owned branches.
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        mPayListener.onPayCancel(mCurrentPayProductId);
                        ULEventDispatcher.getInstance().dispatchEventWith(
                                "eventOpenModooplayUnionPayCallBack", msg);
                        mCurrentPayProductId = null;
                        return;
                    default:
                        mPayListener.onPayFail(mCurrentPayProductId, msg);
                        ULEventDispatcher.getInstance().dispatchEventWith(
                                "eventOpenModooplayUnionPayCallBack", msg);
                        mCurrentPayProductId = null;
                        return;
                }
            }
            // Also reached whenever no listener is set, so the callback event always fires and the
            // id is cleared before the next launch.
            ULEventDispatcher.getInstance().dispatchEventWith(
                    "eventOpenModooplayUnionPayCallBack", msg);
            mCurrentPayProductId = null;
        };

        // Keeps the connection alive and, on each successful setup, refreshes product details and
        // redelivers purchases the store still holds.
        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect right away.
                ULLog.i(TAG, "onBillingServiceDisconnected");
                isBillingServiceConnected = false;
                // Reconnects with this same listener, so a successful reconnect again queries
                // products and runs the reissue query.
                billingClient.startConnection(this);
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                String msg = String.format("onBillingSetupFinished:code=%s;msg=%s",
                        responseCode, debugMessage);
                ULLog.e(TAG, msg);
                // Only an OK setup marks the service connected; any other code leaves it false and
                // triggers no queries.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    isBillingServiceConnected = true;
                    // The BillingClient is ready. You can query purchases here.
                    // 查询商品
                    queryProduct();

                    // true routes each owned purchase to onReissuePurchase for redelivery rather
                    // than passing the list to the owned-product handler.
                    queryPurchase(true);
                }
            }
        };

        // Language and strings are set before the client is built, so even the earliest failure
        // toast uses the localized text.
        checkLanguage(context);
        initString(context);

        // initialize a Builder and then call build() on that Builder instance.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // To connect to Google Play, call the startConnection() method on BillingClient
        billingClient.startConnection(billingClientStateListener);
    }

    /**
     * v5版本
     */
    public static boolean isSupportV5() {
        // Asks the built client whether the product-details API is supported; billingClient must
        // exist, so init has to run first. The answer picks the ProductDetails or SkuDetails path
        // in querying, launching and the existence check.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * v6版本
     */
    public static boolean isSupportV6() {
        // Delegates to isSupportV5, so both checks always give the same answer.
        return isSupportV5();
    }

    /**
     * Returns true and records the new code only when the current language differs from the one
     * last recorded; a repeated call with the same locale returns false.
     */
    private static boolean checkLanguage(Context context) {
        String newLang;
        // From API 24 the first entry of the locale list is used; older versions read the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newLang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        } else {
            newLang = context.getResources().getConfiguration().locale.getLanguage();
        }

        if (LANG.equals(newLang)) {
            return false;
        }

        LANG = newLang;
        return true;
    }

    /**
     * Overwrites each public tip string with the resource of the given name, passing the current
     * text as the default value for the lookup.
     */
    private static void initString(Context context) {
        PRODUCT_CONFIGURATION_NOT_EXISTS = ULString.get(context,
                "ul_pay_common_product_info_not_exist", PRODUCT_CONFIGURATION_NOT_EXISTS);
        PAYMENT_SERVICE_UNAVAILABLE = ULString.get(context,
                "ul_pay_common_payment_service_unavailable", PAYMENT_SERVICE_UNAVAILABLE);
        PAYMENT_EXECUTING = ULString.get(context,
                "ul_pay_common_payment_executing", PAYMENT_EXECUTING);
    }

    /**
     * Skips the store entirely when no product ids are configured; otherwise the feature check
     * decides which query API runs.
     */
    public static void queryProduct() {
        if (mProductIdList == null || mProductIdList.isEmpty()) {
            ULLog.i(TAG, "queryProduct:product id list is empty");
            return;
        }
        if (isSupportV6()) {
            queryProductDetailsAsync();
        } else {
            querySkuDetails();
        }
    }

    /**
     * 查询ProductDetails(v5)
     */
    public static void queryProductDetailsAsync() {
        // Queries each configured id as an in-app product in one request; the result arrives later
        // through the listener below.
        ULLog.i(TAG, "queryProductDetailsAsync");
        if (mProductIdList == null || mProductIdList.isEmpty()) {
            ULLog.i(TAG, "queryProductDetailsAsync:product id list is empty");
            return;
        }
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : mProductIdList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {

                        // A null or empty result leaves the previous list, map and listener
                        // untouched, so earlier prices stay in use.
                        if (productDetailsList != null && !productDetailsList.isEmpty()) {
                            mProductDetailsList.clear();
                            mProductDetailsList.addAll(productDetailsList);
                            for (ProductDetails productDetails : productDetailsList) {
                                productDetailsMap.put(productDetails.getProductId(), productDetails);
                            }
                            if (mPayListener != null) {
                                mPayListener.onProductDetailsUpdate(mProductDetailsList);
                            }
                        }

                    }
                }
        );
    }

    /**
     * 查询SkuDetail
     */
    public static void querySkuDetails() {

        // Rebuilds the id list from the configuration instead of reading mProductIdList;
        // queryProduct performs the empty check before calling here.
        List<String> skuList = getProductIdList();
        ULLog.e(TAG, "skuList:" + skuList);

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();

        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                ULLog.i(TAG, "onSkuDetailsResponse:" + skuDetailsList);
                // 处理skuDetailsList中的每个商品信息
                if (skuDetailsList == null) {
                    return;
                }

                // Unlike the product-details path, an empty but non-null result clears the list
                // and still notifies the listener.
                mSkuDetailList.clear();
                mSkuDetailList.addAll(skuDetailsList);
                for (SkuDetails skuDetails : skuDetailsList) {
                    skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                }
                if (mPayListener != null) {
                    mPayListener.onSkuDetailsUpdate(mSkuDetailList);
                }
            }
        });
    }

    /**
     * 当前发起支付的商品ID
     */
    private static String mCurrentPayProductId;

    /**
     * 请求支付
     */
    public static String launchBillingFlow(Activity activity, String productId,
                                           JsonObject payParams) {
        // Params and id are stored before any check, even when the launch fails below, because the
        // purchases-updated listener matches its results against them.
        mPayParams = payParams;
        mCurrentPayProductId = productId;
        // Every path returns a message string, so callers get the failure reason here as well as
        // through onPayFail.
        if (!isBillingServiceConnected) {
            if (mPayListener != null) {
                mPayListener.onPayFail(productId, "isBillingServiceConnected:" +
                        isBillingServiceConnected);
            }
            ULTool.showToast(activity, PAYMENT_SERVICE_UNAVAILABLE);
            return "launchBillingFlow:" + PAYMENT_SERVICE_UNAVAILABLE;
        }

        // The details maps are filled only by query callbacks, so a launch before the first query
        // result arrives fails here.
        if (!isProductConfigExists(productId)) {
            String msg = "launchBillingFlow:商品配置不存在";
            ULLog.e(TAG, msg);
            if (mPayListener != null) {
                mPayListener.onPayFail(productId, "商品配置不存在");
            }
            return msg + ",productId:" + productId;
        }

        BillingFlowParams billingFlowParams;
        // Uses whichever details type was cached for this feature level; the existence check above
        // read the same map, so the details looked up here are present.
        if (isSupportV6()) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
            ProductDetails productDetails = productDetailsMap.get(productId);
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build()
            );
            billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .build();
        } else {
            SkuDetails skuDetails = skuDetailsMap.get(productId);
            // Retrieve a value for "skuDetails" by calling querySkuDetailsAsync().
            billingFlowParams =
                    BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build();
        }
        // Recorded just before launching so handleCurrentPurchase can measure how long the flow
        // took.
        lastPayRequestTime = System.currentTimeMillis();
        BillingResult billingResult = billingClient.launchBillingFlow(activity,
                billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String msg = String.format("code:%s,msg:%s", responseCode, debugMessage);
        ULLog.e(TAG, "launchBillingFlow:" + msg);
        if (mPayListener != null) {
            switch (responseCode) {
                // OK only means the purchase screen opened; the final outcome arrives through the
                // purchases-updated listener.
                case BillingClient.BillingResponseCode.OK:
                    mPayListener.onPayLaunch(productId);
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    mPayListener.onPayCancel(productId);
                    break;
                default:
                    mPayListener.onPayFail(productId, msg);
                    break;
            }
        }
        return msg;
    }

    /**
     * 处理购买结果
     */
    public static void handleCurrentPurchase(Purchase purchase) {
        // Each guard returns silently: no params, no payId, no configuration item for that payId,
        // or no payCode means nothing is reported, consumed or recorded.
        if (mPayParams == null) {
            return;
        }
        String payId = ULTool.GetJsonVal(mPayParams, "payId", "");
        if (TextUtils.isEmpty(payId)) {
            return;
        }
        JsonObject payInfoItemObj = ULTool.GetJsonValObject(getPayInfoObj(), payId, null);
        ULLog.i(TAG, "handlePurchaseDirectly:payInfoItemObj:" + payInfoItemObj);
        if (payInfoItemObj == null) {
            return;
        }
        String payCode = ULTool.GetJsonVal(payInfoItemObj, "payCode", "");
        if (TextUtils.isEmpty(payCode)) {
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.set("code", 1);
        jsonObject.set("msg", "支付成功");
        jsonObject.set("payId", payId);
        jsonObject.set("userData", ULTool.GetJsonVal(mPayParams, "userData", ""));
        // The success report is sent before consuming or acknowledging, so it goes out even if
        // that asynchronous call later fails.
        NorroViaManager.JsonRpcCall("/c/payResult", jsonObject);

        String price = ULTool.GetJsonVal(payInfoItemObj, "price", "0");
        // price is read as hundredths of the amount; for example "600" gives 6.0.
        float amount = Float.parseFloat(price) / 100f;
        long now = System.currentTimeMillis();
        // Statistics fire only when more than 3000 ms passed since the launch: a result handled
        // 5000 ms after launch is counted, one after 2000 ms is not, and with no launch recorded
        // (0) nothing is counted.
        if (lastPayRequestTime > 0 && now - lastPayRequestTime > 3000) {
            // 支付统计
            ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                    ULTool.getStrArray(String.valueOf(2), TAG, "",
                            String.valueOf(amount), "success", payId, purchase.getOrderId()));
        }
        // A missing consumable key counts as "1", so an item is consumed unless its configuration
        // says otherwise.
        String consumable = ULTool.GetJsonVal(payInfoItemObj, "consumable", "1");
        if (consumable.equals("1")) {
            // 消耗品
            consumePurchaseToken(purchase);
        } else {
            // 非消耗品 确认订单
            acknowledgePurchase(purchase);
        }

        // The delivered flag is merged into any existing token record, so consumed or acknowledged
        // flags written by earlier callbacks are kept.
        String purchaseToken = purchase.getPurchaseToken();
        String productId = purchase.getSkus().get(0);
        JsonObject purchaseTokenInfoObj = getPurchaseTokenInfoObj(purchaseToken);
        if (purchaseTokenInfoObj == null) {
            purchaseTokenInfoObj = new JsonObject();
        }
        // 发货
        purchaseTokenInfoObj.set("purchaseToken", purchaseToken);
        purchaseTokenInfoObj.set("productId", productId);
        purchaseTokenInfoObj.set("delivered", true);
        savePurchaseTokenInfo(purchaseToken, purchaseTokenInfoObj);

        JsonObject payReporter = new JsonObject();
        payReporter.set("price", price);
        payReporter.set("orderId", purchase.getOrderId());
        ULEventDispatcher.getInstance().dispatchEventWith("eventOnModooplayPaymentReport", payReporter);
    }

    /**
     * Settles the owned purchase whose product equals the payCode of the current payId and reports
     * to /c/payResult whether such a purchase was found; it needs the same params and
     * configuration as handleCurrentPurchase.
     */
    public static void handlePurchaseOwned(List<Purchase> purchases) {
        if (mPayParams == null) {
            return;
        }
        String payId = ULTool.GetJsonVal(mPayParams, "payId", "");
        if (TextUtils.isEmpty(payId)) {
            return;
        }
        JsonObject payInfoObj = getPayInfoObj();
        JsonObject payInfoItemObj = ULTool.GetJsonValObject(payInfoObj, payId, null);
        ULLog.i(TAG, "handlePurchaseDirectly:payInfoItemObj:" + payInfoItemObj);
        if (payInfoItemObj == null) {
            return;
        }
        String payCode = ULTool.GetJsonVal(payInfoItemObj, "payCode", "");
        if (TextUtils.isEmpty(payCode)) {
            return;
        }
        boolean hasOwned = false;
        Purchase currentPurchase = null;
        // Takes the first PURCHASED purchase whose first product equals payCode; pending
        // purchases, purchases with no products and other products are skipped.
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                List<String> products = purchase.getProducts();
                if (products != null && !products.isEmpty()) {
                    String productId = products.get(0);
                    if (payCode.equals(productId)) {
                        hasOwned = true;
                        currentPurchase = purchase;
                        break;
                    }
                }
            }
        }
        JsonObject jsonObject = new JsonObject();
        if (hasOwned) {
            //处理已支付商品：确认订单或消耗
            //消耗品调用 billingClient.consumeAsync
            //非消耗品调用billingClient.acknowledgePurchase
            boolean first = false;
            // first decides whether this counts as a new sale: consumables always count,
            // non-consumables only when the queried purchase was not yet acknowledged, which is
            // read before acknowledgePurchase runs.
            String consumable = ULTool.GetJsonVal(payInfoItemObj, "consumable", "1");
            if (consumable.equals("1")) {
                // 消耗品
                consumePurchaseToken(currentPurchase);
                first = true;
            } else {
                // 非消耗品 确认订单
                first = !currentPurchase.isAcknowledged();
                acknowledgePurchase(currentPurchase);
            }

            // Only a first sale triggers the payment report and statistics events, so an owned
            // item seen again is not counted twice.
            if (first) {
                String price = ULTool.GetJsonVal(payInfoItemObj, "price", "0");
                float amount = Float.parseFloat(price) / 100f;

                JsonObject payReporter = new JsonObject();
                payReporter.set("price", price);
                payReporter.set("orderId", currentPurchase.getOrderId());
                ULEventDispatcher.getInstance().dispatchEventWith(
                        "eventOnModooplayPaymentReport", payReporter);
                ULEventDispatcher.getInstance().dispatchEventWith(
                        "eventULAccountTask",
                        ULTool.getStrArray(String.valueOf(2),
                                TAG, "", String.valueOf(amount), "success", payId,
                                currentPurchase.getOrderId()));
            }

            // Marks the token delivered the same way handleCurrentPurchase does, merging into any
            // existing record.
            String purchaseToken = currentPurchase.getPurchaseToken();
            String productId = currentPurchase.getProducts().get(0);
            JsonObject purchaseTokenInfoObj = getPurchaseTokenInfoObj(purchaseToken);
            if (purchaseTokenInfoObj == null) {
                purchaseTokenInfoObj = new JsonObject();
            }
            // 发货
            purchaseTokenInfoObj.set("purchaseToken", purchaseToken);
            purchaseTokenInfoObj.set("productId", productId);
            purchaseTokenInfoObj.set("delivered", true);
            savePurchaseTokenInfo(purchaseToken, purchaseTokenInfoObj);

            // code 1 with first 1 or 0 tells the server whether this owned purchase counts as a
            // new sale.
            jsonObject.set("code", 1);
            jsonObject.set("msg", "已拥有该商品");
            if (first) {
                jsonObject.set("first", 1);
            } else {
                jsonObject.set("first", 0);
            }
        } else {
            // code 0 tells the server the product is owned but no matching purchase was in this
            // list.
            jsonObject.set("code", 0);
            jsonObject.set("msg", "已拥有该商品，但未查询到该商品购买信息");
        }
        jsonObject.set("payId", payId);
        jsonObject.set("userData", ULTool.GetJsonVal(mPayParams, "userData", ""));
        NorroViaManager.JsonRpcCall("/c/payResult", jsonObject);
    }

    /**
     * Queries the in-app purchases the store still holds. With isPreReissue true each purchase
     * goes to onReissuePurchase in turn; with false the whole list goes to onHandleOwnedProduct. A
     * null or empty result, or no listener, calls nothing.
     */
    public static void queryPurchase(boolean isPreReissue) {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params,
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                        // Process the result.
                        if (purchaseList == null || purchaseList.isEmpty()) {
                            return;
                        }

                        if (mPayListener != null) {
                            if (isPreReissue) {
                                for (Purchase purchase : purchaseList) {
                                    mPayListener.onReissuePurchase(purchase);
                                }
                            } else {
                                mPayListener.onHandleOwnedProduct(purchaseList);
                            }
                        }
                    }
                }
        );
    }

    /**
     * 处理查询到的单个订单
     */
    public static void handleQueryPurchase(Purchase purchase) {
        // Purchases without products are ignored; for the rest, delivery is decided by the local
        // token record and settling by the configured consumable flag.
        ULLog.i(TAG, "handlePurchase:" + purchase.getOriginalJson());
        // 后台查询时 未确认订单
        if (purchase.getProducts() != null && !purchase.getProducts().isEmpty()) {
            // 获取商品信息
            List<String> products = purchase.getProducts();
            String productId = products.get(0);
            // The local token record decides what is still due, with false as the fallback for
            // each flag.
            JsonObject purchaseTokenInfoObj = getPurchaseTokenInfoObj(purchase.getPurchaseToken());
            boolean delivered = ULTool.GetJsonValBoolean(purchaseTokenInfoObj, "delivered", false);
            boolean consumed = ULTool.GetJsonValBoolean(purchaseTokenInfoObj, "consumed", false);

            // consumable comes from the configuration item whose payCode is this product id, with
            // "1" as the default.
            String consumable = ULTool.GetJsonVal(getPayInfoItemByPayCode(productId), "consumable", "1");
            boolean isConsumable = consumable.equals("1");

            ULLog.e(TAG, "delivered:" + delivered);
            if (!delivered) {
                // 未发货 发货
                ULLog.e(TAG, "后台查询永久权益发货");

                // Counted as first only when the store has not acknowledged it and no consume was
                // recorded locally; for example, an unacknowledged, unconsumed purchase found at
                // startup is reported and counted.
                boolean first = !purchase.isAcknowledged() && !consumed;
                deliverProductReissue(purchase, first);
            }

            // Settling runs whether or not delivery happened now, so a purchase delivered earlier
            // but never consumed is consumed here; acknowledgePurchase itself skips the store call
            // when already acknowledged.
            if (isConsumable) {
                // 消耗品
                if (!consumed) {
                    consumePurchaseToken(purchase);
                }
            } else {
                // 非消耗品 确认订单
                acknowledgePurchase(purchase);
            }
        }
    }

    /**
     * Reports a redelivery to the server and then marks the token delivered; isFirst decides
     * whether the sale is reported to statistics.
     */
    public static void deliverProductReissue(Purchase purchase, boolean isFirst) {

        String purchaseToken = purchase.getPurchaseToken();
        String productId = purchase.getProducts().get(0);
        JsonObject purchaseTokenInfoObj = getPurchaseTokenInfoObj(purchaseToken);
        if (purchaseTokenInfoObj == null) {
            purchaseTokenInfoObj = new JsonObject();
        }
        // 发货
        purchaseTokenInfoObj.set("purchaseToken", purchaseToken);
        purchaseTokenInfoObj.set("productId", productId);

        // Pay info cached under the product id supplies payId and userData; if it cannot be
        // parsed, the exception is caught, the object stays null and payId comes from the
        // configuration lookup instead.
        String payCacheInfo = getPayCacheInfo(productId);
        JsonObject payCacheInfoObj = null;
        try {
            payCacheInfoObj = JsonObject.readFrom(payCacheInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String payId;
        if (payCacheInfoObj != null) {
            payId = ULTool.GetJsonVal(payCacheInfoObj, "payId", "");
        } else {
            payId = getPayIdByPayCode(productId);
        }
        // With no payId the token record is saved without delivered, so a later
        // handleQueryPurchase still finds it undelivered and tries again.
        if (TextUtils.isEmpty(payId)) {
            // 缓存payId都为空, 拒绝补单
            ULLog.e(TAG, "deliverProductReissue:补发失败:" + "未找到商品代码为："
                    + productId + "的商品信息");
            // The tip is shown only when the resource gives non-empty text; otherwise the refusal
            // is silent apart from the log.
            String tip = ULString.get(NorroVia.getApplication(),
                    "ul_pay_google_repay_not_available", "");

            savePurchaseTokenInfo(purchaseToken, purchaseTokenInfoObj);
            if (!TextUtils.isEmpty(tip)) {
                ULTool.showToast(NorroVia.getCurrentActivity(), tip);
            }
            return;
        }
        // userData comes only from the cached pay info, while price comes from the configuration
        // item of the resolved payId, "0" when either is missing.
        String userData = ULTool.GetJsonVal(payCacheInfoObj, "userData", "");
        String price = ULTool.GetJsonVal(ULTool.GetJsonValObject(getPayInfoObj(), payId, null),
                "price", "0");
        float amount = Float.parseFloat(price) / 100f;

        JsonObject prePayResultObj = new JsonObject();
        prePayResultObj.add("userData", userData);
        prePayResultObj.add("payId", payId);
        prePayResultObj.add("code", 1);
        if (isFirst) {
            prePayResultObj.add("first", 1);
        } else {
            prePayResultObj.add("first", 0);
        }
        prePayResultObj.add("msg", "补发成功");
        // Redeliveries go to /c/prePayResult, a route separate from the /c/payResult used for live
        // purchases.
        NorroViaManager.JsonRpcCall("/c/prePayResult", prePayResultObj);
        ULLog.i(TAG, "deliverProductReissue:补发成功");

        // Only a first delivery is reported to statistics; a redelivery of an already counted
        // purchase just logs.
        if (isFirst) {
            ULLog.e(TAG, "补发支付统计");
            JsonObject payReporter = new JsonObject();
            payReporter.set("price", price);
            payReporter.set("orderId", purchase.getOrderId());
            ULEventDispatcher.getInstance().dispatchEventWith(
                    "eventOnModooplayPaymentReport", payReporter);
            ULEventDispatcher.getInstance().dispatchEventWith(
                    "eventULAccountTask",
                    ULTool.getStrArray(String.valueOf(2),
                            TAG, "", String.valueOf(amount), "success", payId,
                            purchase.getOrderId()));
        } else {
            ULLog.e(TAG, "补发支付不统计");
        }
        // delivered is set and saved only after the server call is issued, so an exception before
        // this point leaves the purchase undelivered for the next query.
        purchaseTokenInfoObj.set("delivered", true);
        savePurchaseTokenInfo(purchaseToken, purchaseTokenInfoObj);

    }

    /**
     * The first product id of the purchase is stored alongside the consumed flag.
     */
    public static void consumePurchaseToken(Purchase purchase) {
        consumePurchaseToken(purchase.getPurchaseToken(), purchase.getProducts().get(0));
    }

    /**
     * 消耗品消耗订单
     */
    public static void consumePurchaseToken(String purchaseToken, String productId) {
        // Consumes the token with the store; the local record changes only when the store answers.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult,
                                          String purchaseToken) {
                // Only an OK response writes consumed; any other result leaves the record
                // unchanged, so handleQueryPurchase consumes it again next time.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // 记录订单已消耗
                    JsonObject purchaseTokenInfoObj = getPurchaseTokenInfoObj(purchaseToken);
                    if (purchaseTokenInfoObj == null) {
                        purchaseTokenInfoObj = new JsonObject();
                    }
                    purchaseTokenInfoObj.set("purchaseToken", purchaseToken);
                    purchaseTokenInfoObj.set("productId", productId);
                    purchaseTokenInfoObj.set("consumed", true);
                    savePurchaseTokenInfo(purchaseToken, purchaseTokenInfoObj);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Passes the state and acknowledged flag as read from this purchase object, together with its
     * first product id.
     */
    public static void acknowledgePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        boolean acknowledged = purchase.isAcknowledged();
        acknowledgePurchase(purchase.getPurchaseToken(), purchase.getProducts().get(0),
                purchaseState, acknowledged);
    }

    /**
     * 确认订单
     */
    public static void acknowledgePurchase(String purchaseToken, String productId,
                                           int purchaseState, boolean acknowledged) {
        // Only a purchase state of 1 is handled; any other state leaves both the store and the
        // local record untouched.
        if (purchaseState == 1) {
            // Unacknowledged purchases are acknowledged with the store and recorded once it
            // answers OK; already acknowledged ones are only recorded locally.
            if (!acknowledged) {
                // 处理未确认的订单
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult
                                                                      billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            // 记录订单已确认
                            JsonObject purchaseTokenInfoObj = getPurchaseTokenInfoObj(purchaseToken);
                            if (purchaseTokenInfoObj == null) {
                                purchaseTokenInfoObj = new JsonObject();
                            }
                            purchaseTokenInfoObj.set("purchaseToken", purchaseToken);
                            purchaseTokenInfoObj.set("productId", productId);
                            purchaseTokenInfoObj.set("acknowledged", true);
                            savePurchaseTokenInfo(purchaseToken, purchaseTokenInfoObj);
                        }
                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            } else {
                JsonObject purchaseTokenInfoObj = getPurchaseTokenInfoObj(purchaseToken);
                if (purchaseTokenInfoObj == null) {
                    purchaseTokenInfoObj = new JsonObject();
                }
                purchaseTokenInfoObj.set("purchaseToken", purchaseToken);
                purchaseTokenInfoObj.set("productId", productId);
                purchaseTokenInfoObj.set("acknowledged", true);
                savePurchaseTokenInfo(purchaseToken, purchaseTokenInfoObj);
            }
        }
    }

    /**
     * 保存订单token信息
     */
    public static void savePurchaseTokenInfo(String purchaseToken, JsonObject jsonObject) {
        // Writes the whole JSON under the token key, replacing the previous value; callers read
        // the record first and merge their flags in.
        ULSharedInfo.getInstance().putString(NorroVia.getApplication(),
                PURCHASE_TOKEN_SHARED_NAME, purchaseToken, jsonObject.toString());
    }

    public static JsonObject getPurchaseTokenInfoObj(String purchaseToken) {
        // Returns null when nothing is stored or the text fails to parse, and every caller then
        // starts from a fresh object.
        String dataStr = ULSharedInfo.getInstance().getString(NorroVia.getApplication(),
                PURCHASE_TOKEN_SHARED_NAME, purchaseToken, null);
        JsonObject jsonObject = null;
        if (!TextUtils.isEmpty(dataStr)) {
            try {
                jsonObject = JsonObject.readFrom(dataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public static Map<String, String> getAllPurchaseTokenInfo() {
        // All token records as raw JSON strings keyed by token; the cast assumes only strings are
        // stored under this name.
        return (Map<String, String>) ULSharedInfo.getInstance().getAll(NorroVia.getApplication(),
                PURCHASE_TOKEN_SHARED_NAME);
    }

    /**
     * 保存Key对应的支付信息
     */
    public static void savePayCacheInfo(String key, String infoStr) {
        // Stores pay info as a string under a key; deliverProductReissue reads it with the product
        // id as key and expects JSON holding payId and userData.
        ULSharedInfo.getInstance().putString(NorroVia.getApplication(),
                PAY_SHARED_NAME, key, infoStr);
    }

    /**
     * 获取Key对应的支付信息
     */
    public static String getPayCacheInfo(String key) {
        // Returns the text stored under key, or the empty-string default when nothing is stored.
        return ULSharedInfo.getInstance().getString(NorroVia.getApplication(),
                PAY_SHARED_NAME, key, "");
    }

    public static void removePayCacheInfo(String key) {
        // Deletes only the entry for this key from the pay-cache store; token records are kept
        // separately and stay.
        ULSharedInfo.getInstance().remove(NorroVia.getApplication(), PAY_SHARED_NAME, key);
    }

    public static Map<String, String> getAllPayCacheInfo() {
        // All pay-cache entries keyed as saved; the cast assumes only strings are stored under
        // this name.
        return (Map<String, String>) ULSharedInfo.getInstance().getAll(NorroVia.getApplication(),
                PAY_SHARED_NAME);
    }

    /**
     * 获取支付代码表（Google产品ID列表）
     */
    private static List<String> getProductIdList() {
        // Duplicate and empty payCodes are dropped, keeping first-seen order; for example, items
        // "1" and "2" both with payCode "gem_a" and item "3" without one give ["gem_a"].
        JsonObject payInfoObj = getPayInfoObj();
        Iterator<JsonObject.Member> iterator = payInfoObj.iterator();
        List<String> mProductIdList = new ArrayList<>();
        while (iterator.hasNext()) {
            JsonObject.Member payInfoMember = iterator.next();
            JsonObject payInfoItemObj = payInfoMember.getValue().asObject();
            String payCode = ULTool.GetJsonVal(payInfoItemObj, "payCode", "");
            if (!mProductIdList.contains(payCode)) {
                if (!TextUtils.isEmpty(payCode)) {
                    mProductIdList.add(payCode);
                }
            }
        }
        return mProductIdList;
    }

    /**
     * 获取动态支付信息
     */
    public static JsonObject getDynamicPayInfo() {
        // Builds a configuration-shaped object from the cached SkuDetails: each entry is keyed by
        // payId and holds payCode, proName, price in hundredths, currencyCode and the formatted
        // price.
        JsonObject payInfoObj = new JsonObject();
        List<SkuDetails> skuDetailList = getSkuDetailList();
        for (SkuDetails skuDetails : skuDetailList) {
            JsonObject payInfoItemObj = new JsonObject();
            // 商品代码
            String productId = skuDetails.getSku();
            String payId = getPayIdByPayCode(productId);

            JsonObject skuDetailsObj;
            try {
                skuDetailsObj = JsonObject.readFrom(skuDetails.getOriginalJson());
            } catch (Exception e) {
                e.printStackTrace();
                ULLog.e(TAG, "error item:" + productId);
                continue;
            }

            // Uses the name field of the raw JSON when present, falling back to the title.
            String name = ULTool.GetJsonVal(skuDetailsObj, "name", skuDetails.getTitle());

            // 获取price_currency_code字段(支付货币code)
            String currencyCode = skuDetails.getPriceCurrencyCode();

            // 获取price字段(金额)
            String displayPrice = skuDetails.getOriginalPrice();

            // 只保留价格字符串中最后一段连续数字
            char[] chars = displayPrice.toCharArray();
            // Each non-digit clears the buffer, so only the last run of digits survives; for
            // example "HK$12" leaves "12".
            StringBuilder sb = new StringBuilder();
            for (char aChar : chars) {
                if (Character.isDigit(aChar)) {
                    sb.append(aChar);
                } else {
                    sb.delete(0, sb.length());
                }
            }
            float price = 0;
            try {
                // The digits times 100 are truncated to an int and kept as a float, so "12"
                // becomes 1200 and is stored as "1200.0"; if parsing fails, price stays 0.
                price = (int) (Float.parseFloat(sb.toString()) * 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            payInfoItemObj.set("payCode", productId);
            payInfoItemObj.set("proName", name);
            payInfoItemObj.set("price", String.valueOf(price));
            payInfoItemObj.set("currencyCode", currencyCode);
            payInfoItemObj.set("displayPrice", displayPrice);
            // Keys come from the configuration lookup, so products with no configured item all get
            // key "0" and a later one replaces an earlier one.
            payInfoObj.set(payId, payInfoItemObj);
        }
        return payInfoObj;
    }

    /**
     * 获取动态支付信息2
     */
    public static JsonObject getDynamicPayInfo2() {
        // Same output as getDynamicPayInfo, built from ProductDetails and their one-time purchase
        // offer, with the product name used directly.
        JsonObject payInfoObj = new JsonObject();
        List<ProductDetails> productDetailsList = getProductDetailsList();
        for (ProductDetails productDetails : productDetailsList) {
            JsonObject payInfoItemObj = new JsonObject();
            // 商品代码
            String productId = productDetails.getProductId();
            String payId = getPayIdByPayCode(productId);

            String name = productDetails.getName();

            // 获取价格信息
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails =
                    productDetails.getOneTimePurchaseOfferDetails();
            // 获取货币单位
            String currencyCode =  oneTimePurchaseOfferDetails.getPriceCurrencyCode();
            // 获取价格(格式化的)
            String displayPrice = oneTimePurchaseOfferDetails.getFormattedPrice();

            // 只保留价格字符串中最后一段连续数字
            char[] chars = displayPrice.toCharArray();
            // Keeps only the last run of digits of the formatted price, exactly as in
            // getDynamicPayInfo.
            StringBuilder sb = new StringBuilder();
            for (char aChar : chars) {
                if (Character.isDigit(aChar)) {
                    sb.append(aChar);
                } else {
                    sb.delete(0, sb.length());
                }
            }
            float price = 0;
            try {
                // Scaled by 100 and truncated; a parse failure leaves price at 0.
                price = (int) (Float.parseFloat(sb.toString()) * 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

            payInfoItemObj.set("payCode", productId);
            payInfoItemObj.set("proName", name);
            payInfoItemObj.set("price", String.valueOf(price));
            payInfoItemObj.set("currencyCode", currencyCode);
            payInfoItemObj.set("displayPrice", displayPrice);
            payInfoObj.set(payId, payInfoItemObj);
        }
        return payInfoObj;
    }

    /**
     * Returns the first configuration item in iteration order whose payCode matches, or null when
     * none does.
     */
    public static JsonObject getPayInfoItemByPayCode(String payCode) {
        JsonObject payInfoObj = getPayInfoObj();
        for (JsonObject.Member value : payInfoObj) {
            JsonObject payInfoItemObj = value.getValue().asObject();
            if (ULTool.GetJsonVal(payInfoItemObj, "payCode", "").equals(payCode)) {
                return payInfoItemObj;
            }
        }
        return null;
    }

    /**
     * Returns the member name of the first item whose payCode matches; with no match the result is
     * "0", never null.
     */
    public static String getPayIdByPayCode(String payCode) {
        JsonObject payInfoObj = getPayInfoObj();
        for (JsonObject.Member payInfoItemMember : payInfoObj) {
            String payId = payInfoItemMember.getName();
            JsonObject payInfoItemObj = payInfoItemMember.getValue().asObject();
            if (ULTool.GetJsonVal(payInfoItemObj, "payCode", "").equals(payCode)) {
                return payId;
            }
        }
        return "0";
    }

    /**
     * Returns the live list itself, which the next non-empty product-details result clears and
     * refills.
     */
    public static List<ProductDetails> getProductDetailsList() {
        return mProductDetailsList;
    }

    public static List<SkuDetails> getSkuDetailList() {
        return mSkuDetailList;
    }

    /**
     * Checks whichever details map matches the feature level, so a product cached only under the
     * other API counts as missing.
     */
    public static boolean isProductConfigExists(String productId) {
        if (isSupportV6()) {
            ProductDetails productDetails = productDetailsMap.get(productId);
            return productDetails != null;
        }
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        return skuDetails != null;
    }

    /**
     * Returns the object given to init, not a copy; changes to it affect every lookup in this
     * class.
     */
    public static JsonObject getPayInfoObj() {
        return mPayInfoObj;
    }

    /**
     * Callbacks through which this class reports product details, purchase flow results and
     * purchases found by queries; the implementer decides which handle method each purchase goes
     * to.
     */
    public interface GooglePayListener {
        /**
         * 获取商品价格等信息
         */
        void onSkuDetailsUpdate(List<SkuDetails> skuDetailsList);

        /**
         * Called with the live product-details list after each non-empty query result.
         */
        void onProductDetailsUpdate(List<ProductDetails> productDetailsList);

        /**
         * 发起支付
         */
        void onPayLaunch(String productId);

        /**
         * 支付取消
         */
        void onPayCancel(String productId);

        /**
         * 支付失败
         */
        void onPayFail(String productId, String message);

        /**
         * 支付成功
         */
        void onPaySuccess(JsonObject payParams, Purchase purchase);

        /**
         * 处理已拥有商品
         */
        void onHandleOwnedProduct(List<Purchase> purchaseList);

        /**
         * 重新发货
         */
        void onReissuePurchase(Purchase purchase);
    }

    /**
     * 语言发生变化
     */
    public static void onConfigurationChanged() {
        // Reloads the tip strings only when the application's language really changed, so repeated
        // configuration changes with the same locale do nothing.
        if (checkLanguage(NorroVia.getApplication())) {
            initString(NorroVia.getApplication());
        }
    }
}
