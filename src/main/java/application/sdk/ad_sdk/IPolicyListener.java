/*
 * Receives Policy's switch changes and link-data-ready notifications.
 */
package application.sdk.ad_sdk;

public interface IPolicyListener {

    void setLinkState(boolean open);
    void setVideoState(boolean play);
    void loadLinkSuccess();
}
