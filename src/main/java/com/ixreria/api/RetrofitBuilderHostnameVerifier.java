/*
 * Hostname check for HTTPS connections: it first calls RetrofitBuilder.verifyHostname, then lets
 * the platform's default verifier decide whether the hostname is accepted.
 */
package com.ixreria.api;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class RetrofitBuilderHostnameVerifier implements HostnameVerifier 
{

  public static final RetrofitBuilderHostnameVerifier INSTANCE 
    = new RetrofitBuilderHostnameVerifier();
  
  @Override
  public final boolean verify(String hostname, SSLSession session) 
  {
    // Any value this call yields is not used; only the default verifier's answer counts.
    RetrofitBuilder.verifyHostname(hostname, session);
    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
  }

}
