/*
 * Carries one payment's details for reporting to an analytics SDK. The constructor sets every
 * field at once, and toString renders all of them for logging.
 */
package cn.norrovia.bean;

/**
 * 汇报给统计SDK的支付信息
 */
public class ULPaymentThirdReportInfo {
    public String productId;//商品Id
    public String productName;//商品名称
    public int quantity;//数量
    public double price;//金额
    public String currency;//货币单位,比如USD,CNY
    public String transactionId;//交易Id
    public String cpOrderId;//咱们自己平台的订单号
    /**
     * Typed as Object so any kind of purchase record can be attached; toString prints it through
     * its own toString.
     */
    public Object purchase;//付款对象

    public ULPaymentThirdReportInfo(String productId, String productName, int quantity, double price, String currency, String transactionId, String cpOrderId, Object purchase) {
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.price = price;
        this.currency = currency;
        this.transactionId = transactionId;
        this.cpOrderId = cpOrderId;
        this.purchase = purchase;
    }

    @Override
    public String toString() {
        // price is a double but is printed inside quotes like the string fields, so 1.99 appears
        // as price='1.99'. A null field prints as the text null.
        return "ULPaymentThirdReportInfo{" +
                "productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", quantity=" + quantity +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", purchase=" + purchase +
                '}';
    }
}
