/*
 * Builds speech-recognition credentials from the ais.asr.appid and ais.asr.secret properties
 * through a single shared instance. The signature is Base64 of an HMAC-SHA256, keyed by the
 * secret, over appId followed by the current millisecond timestamp: for timestamp 1000 the signed
 * text is ais-asr1000.
 */
package kd.bos.ais.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.ais.model.AsrInfoModel;

/**
 * 语音识别授权：以配置的 appId、secret 对时间戳签名
 */
public class AsrAuthorizer {

    private static final AsrAuthorizer INSTANCE = new AsrAuthorizer();

    public static AsrAuthorizer get() {
        return INSTANCE;
    }

    public AsrInfoModel getAuthInfo() throws GeneralSecurityException {
        String appId = System.getProperty("ais.asr.appid");
        String secret = System.getProperty("ais.asr.secret");
        // Both properties are required; if either is missing, IllegalStateException is raised
        // before any key is built.
        if (appId == null || secret == null) {
            throw new IllegalStateException("未配置语音识别 ais.asr.appid、ais.asr.secret");
        }
        AsrInfoModel info = new AsrInfoModel();
        info.setAppId(appId);
        info.setTimestamp(System.currentTimeMillis());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] sign = mac.doFinal((appId + info.getTimestamp()).getBytes(StandardCharsets.UTF_8));
        info.setSignature(Base64.getEncoder().encodeToString(sign));
        return info;
    }
}
