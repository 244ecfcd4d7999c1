// Stand-in for the SNebula ads SDK (ad mediation and its tracker, not available here): what an ad
// shows, as far as it is known.
package com.snebula.ads.core.api.tracker.contentinfo;

public class AdContentInfo {
    public enum IsApp {
        YES, NO
    }

    public enum ContentType {
        UNKNOWN, SMALL_IMAGE, LARGE_IMAGE, GROUP_IMAGE, VIDEO, SMALL_IMAGE_VERTICAL
    }

    private String title;
    private String subTitle;
    private String body;
    private String advertiser;
    private String callToAction;
    private String iconUrl;
    private String imageUrl;
    private String rating;
    private String clickUrl;
    private String pkgName;
    private IsApp isApp;
    private ContentType contentType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public IsApp getIsApp() {
        return isApp;
    }

    public void setIsApp(IsApp isApp) {
        this.isApp = isApp;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    @Override
    public String toString() {
        return "AdContentInfo{title=" + title + ", body=" + body + ", advertiser=" + advertiser + ", icon=" + iconUrl
                + ", image=" + imageUrl + ", rating=" + rating + ", isApp=" + isApp + ", contentType=" + contentType + "}";
    }
}
