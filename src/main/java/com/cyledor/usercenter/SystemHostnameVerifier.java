/*
 * Hostname verifier that passes every check to the HttpsURLConnection default verifier that was in
 * place when it was built. The manager argument is ignored.
 */
package com.cyledor.usercenter;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 按创建时的默认规则校验主机名
 * 实现主机名验证接口 */
final class SystemHostnameVerifier implements HostnameVerifier {
    
    private final HostnameVerifier defaultVerifier;
    
    SystemHostnameVerifier(UserCenterManager manager) {
        defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }
    
    public boolean verify(String hostname, SSLSession session) {
        return defaultVerifier.verify(hostname, session);
    }
}
