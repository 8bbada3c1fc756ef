/*
 * Holds speech-recognition credentials as AsrAuthorizer fills them: the app id, the signing time
 * in milliseconds and the Base64 signature.
 */
package kd.bos.ais.model;

/**
 * 语音识别授权信息
 */
public class AsrInfoModel {

    private String appId;
    /**
     * Zero until set; the initial-data test expects only timestamp 0 when the secret is missing.
     */
    private long timestamp;
    private String signature;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
