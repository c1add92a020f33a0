package stub;

/*
 * Stand-in for the servers the app talks to and that cannot be had here: the betting house's API
 * (index.php/android/..., index.php/api_site/..., uploads, logo, live games) over http on localhost,
 * and, over https on 127.0.0.1:443, the list of banks (bancas-lista.example) and the twelve result
 * hosts (host01.example ... host12.example). Its state lives in memory (Banca), seeded from
 * stubs/stub/banca.json; every call answers from the request and that state.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The running state; replaced by every start(). */
    public static Banca banca;

    private static HttpServer http;
    private static HttpsServer https;

    /** index.php/android/<call>, index.php/api_site/<call> as "api_site/<call>", and the other paths by prefix. */
    static final Map<String, Call> calls = new HashMap<>();
    static final Map<String, Call> paths = new HashMap<>();

    /**
     * Loads the seed data anew and makes sure both servers run in this class loader; a server
     * left by another class loader (another Robolectric sandbox) is stopped first.
     */
    public static synchronized Banca start() throws Exception {
        banca = new Banca("stubs/stub/banca.json");
        if (http == null) {
            calls.clear();
            paths.clear();
            Inicio.registra();
            Jogos.registra();
            Vendas.registra();
            Operacoes.registra();
            Admin.registra();
            Resultados.registra();
            Loto.registra();
            AoVivo.registra();
            Object old = System.getProperties().get("stub.stop");
            if (old instanceof Runnable) ((Runnable) old).run();
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", banca.porta), 50);
            http.createContext("/", StubServer::handle);
            http.start();
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", StubServer::handle);
            https.start();
            System.getProperties().put("stub.stop", (Runnable) StubServer::stop);
        }
        return banca;
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        http = null;
        https = null;
    }

    /** The key pair of the trust store the JVM was given (build/tls.sh makes one for both). */
    private static SSLContext tls() throws Exception {
        String file = System.getProperty("javax.net.ssl.trustStore");
        char[] senha = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(file)) {
            ks.load(in, senha);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, senha);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void handle(HttpExchange ex) {
        try {
            Request r = new Request(ex);
            Object answer;
            synchronized (StubServer.class) {
                answer = answer(r);
            }
            byte[] body = answer instanceof byte[] ? (byte[]) answer
                    : answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static Object answer(Request r) throws Exception {
        String p = r.path;
        int i = p.indexOf("index.php/");
        if (i >= 0) {
            String name = p.substring(i + "index.php/".length());
            if (name.startsWith("android/")) {
                name = name.substring("android/".length());
                if (!r.field("key_android").equals(banca.key_android)) return "Aplicativo não autorizado";
            }
            Call c = calls.get(name);
            return c == null ? null : c.answer(r);
        }
        String melhor = null;
        for (String prefixo : paths.keySet()) {
            if (p.startsWith(prefixo) && (melhor == null || prefixo.length() > melhor.length())) melhor = prefixo;
        }
        return melhor == null ? null : paths.get(melhor).answer(r);
    }
}
