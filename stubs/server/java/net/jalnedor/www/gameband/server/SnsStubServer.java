// Stand-in for AWS SNS, the one call the app makes through the real AWS SDK: CreatePlatformEndpoint
// (AWS query protocol: a form-encoded POST), answered from the request with an endpoint ARN under
// the given PlatformApplicationArn, one per token. The SDK always speaks HTTPS (its client
// configuration's protocol; it drops a scheme written in the regions file), so the stand-in serves
// HTTPS on the loopback address with a certificate for 127.0.0.1 that it makes with the JDK's
// keytool, and trustingContext() lets the host trust that certificate.
package net.jalnedor.www.gameband.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SnsStubServer {
  private static final String NS = "http://sns.amazonaws.com/doc/2010-03-31/";
  private static final char[] PASS = "stand-in".toCharArray();

  /** Endpoint ARNs by platform application ARN and token. */
  private final Map<String, String> endpoints = new HashMap<>();
  private HttpsServer server;
  private SSLContext trusting;

  /** Starts on a free loopback port; returns its "127.0.0.1:PORT". */
  public synchronized String start() throws IOException, GeneralSecurityException, InterruptedException {
    File file = File.createTempFile("sns-stand-in", ".p12");
    file.delete();
    file.deleteOnExit();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
        "-alias", "sns", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
        "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
        "-storepass", new String(PASS), "-keypass", new String(PASS)).redirectErrorStream(true).start();
    String out = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
    if (keytool.waitFor() != 0) throw new IOException("keytool: " + out);
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(file)) {
      keys.load(in, PASS);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, PASS);
    SSLContext serving = SSLContext.getInstance("TLS");
    serving.init(kmf.getKeyManagers(), null, null);

    KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
    trusted.load(null, null);
    trusted.setCertificateEntry("sns", keys.getCertificate("sns"));
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init(trusted);
    trusting = SSLContext.getInstance("TLS");
    trusting.init(null, tmf.getTrustManagers(), null);

    InetAddress loopback = InetAddress.getLoopbackAddress();
    server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serving));
    server.createContext("/", this::handle);
    server.start();
    return loopback.getHostAddress() + ":" + server.getAddress().getPort();
  }

  /** A client context that trusts the stand-in's certificate (the host installs it). */
  public SSLContext trustingContext() { return trusting; }

  /**
   * Requests are not checked for an AWS signature, which SNS requires.
   */
  private void handle(HttpExchange ex) throws IOException {
    Map<String, String> form = new HashMap<>();
    for (String pair : new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    // The Action parameter is never read, so every request gets a CreatePlatformEndpoint answer,
    // which SNS gives only for that action.
    String app = form.get("PlatformApplicationArn");
    String token = form.get("Token");
    String id = UUID.randomUUID().toString();
    // CreatePlatformEndpoint is the one action the app calls.
    String arn;
    synchronized (this) {
      arn = endpoints.computeIfAbsent(app + "\n" + token,
          k -> app.replaceFirst(":app/", ":endpoint/") + "/" + UUID.randomUUID());
    }
    String xml = "<CreatePlatformEndpointResponse xmlns=\"" + NS + "\"><CreatePlatformEndpointResult><EndpointArn>"
        + arn + "</EndpointArn></CreatePlatformEndpointResult><ResponseMetadata><RequestId>" + id
        + "</RequestId></ResponseMetadata></CreatePlatformEndpointResponse>";
    byte[] data = xml.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "text/xml");
    ex.getResponseHeaders().set("x-amzn-RequestId", id);
    ex.sendResponseHeaders(200, data.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(data);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }
}
