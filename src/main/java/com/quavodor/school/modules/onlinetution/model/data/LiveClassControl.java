package com.quavodor.school.modules.onlinetution.model.data;

import java.io.Serializable;

/**
 * The server's switches for joining live classes: whether they may be joined now (with the
 * message to show when not), and the player apps by class host, tried in this order: the
 * live.learntron.net app, the live.quavodor.com app and the live.wiziq.com app.
 */
public class LiveClassControl implements Serializable {

    private static final long serialVersionUID = 3826417790542610833L;

    private boolean showLiveClass;

    private String errorMessage = "";

    /**
     * Play store id of the app to install when no player app is present.
     */
    private String packageId = "";

    /**
     * Scheme put in front of a class link to open it in the player app.
     */
    private String deepLinkURLScheme = "";

    private String liveLearntronNet = "";

    private String liveQuavodorCom = "";

    private String liveWiziqCom = "";

    public boolean isShowLiveClass() {
        return showLiveClass;
    }

    public void setShowLiveClass(boolean showLiveClass) {
        this.showLiveClass = showLiveClass;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getDeepLinkURLScheme() {
        return deepLinkURLScheme;
    }

    public void setDeepLinkURLScheme(String deepLinkURLScheme) {
        this.deepLinkURLScheme = deepLinkURLScheme;
    }

    public String getLiveLearntronNet() {
        return liveLearntronNet;
    }

    public void setLiveLearntronNet(String liveLearntronNet) {
        this.liveLearntronNet = liveLearntronNet;
    }

    public String getLiveQuavodorCom() {
        return liveQuavodorCom;
    }

    public void setLiveQuavodorCom(String liveQuavodorCom) {
        this.liveQuavodorCom = liveQuavodorCom;
    }

    public String getLiveWiziqCom() {
        return liveWiziqCom;
    }

    public void setLiveWiziqCom(String liveWiziqCom) {
        this.liveWiziqCom = liveWiziqCom;
    }
}
