/*
 * Stand-in for the app's backend (apps-info.example and api-host.example), which cannot be
 * reached here: an HTTPS server on this machine. The JVM reaches it through its standard proxy
 * settings (https.proxyHost, https.proxyPort) and trusts it through javax.net.ssl.trustStore, which
 * start() sets, so the app keeps its URLs. It serves the files of a data folder by host and path
 * (<folder>/<host>/<path>, and <folder>/<host>/<path>/index.json for a path that ends in "/"),
 * answers a POST to .../login from the accounts in <folder>/accounts.json
 * ([{"email": ..., "password": ..., "first_name": ...}]) and answers 404 to anything else.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Backend {
    private static final String PASSWORD = "stand-in";
    private static final String HOSTS = "dns:apps-info.example,dns:api-host.example";

    private final File folder;
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;

    private Backend(File folder, SSLContext sslContext) throws IOException {
        this.folder = folder;
        this.sslContext = sslContext;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the server on a free loopback port and points this JVM's HTTPS at it. */
    public static Backend start(File folder) throws Exception {
        File keys = Files.createTempDirectory("backend-keys").toFile();
        File server = new File(keys, "server.p12");
        File certificate = new File(keys, "server.cer");
        File trust = new File(keys, "trust.p12");
        keytool("-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=backend stand-in", "-ext", "san=" + HOSTS,
                "-keystore", server.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        keytool("-exportcert", "-alias", "backend", "-keystore", server.getPath(), "-storepass", PASSWORD,
                "-file", certificate.getPath());
        keytool("-importcert", "-noprompt", "-alias", "backend", "-file", certificate.getPath(),
                "-keystore", trust.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(server)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        Backend backend = new Backend(folder, sslContext);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(backend.serverSocket.getLocalPort()));
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        Thread acceptor = new Thread(backend::acceptConnections, "backend-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
        return backend;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    private void acceptConnections() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread connection = new Thread(() -> serve(socket), "backend-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A client opens a tunnel with CONNECT host:port, then speaks HTTP/1.1 over TLS inside it. */
    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            String[] connect = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // The proxy request's headers are not needed.
            }
            if (!connect[0].equals("CONNECT")) {
                plain.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String host = connect[1].split(":")[0].toLowerCase(Locale.ROOT);
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plain.getOutputStream().flush();

            SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(plain, null, plain.getPort(), false);
            tls.setUseClientMode(false);
            InputStream tlsIn = new BufferedInputStream(tls.getInputStream());
            OutputStream tlsOut = tls.getOutputStream();
            while (answer(host, tlsIn, tlsOut)) {
                // One request after another on the same connection, until the client closes it.
            }
        } catch (IOException e) {
            // The client went away.
        }
    }

    private boolean answer(String host, InputStream in, OutputStream out) throws IOException {
        String requestLine = readLine(in);
        if (requestLine.isEmpty()) {
            return false;
        }
        String[] request = requestLine.split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        String path = request[1].split("\\?")[0];

        int status = 404;
        byte[] answer = new byte[0];
        if (request[0].equals("POST") && path.endsWith("/login")) {
            String firstName = login(new String(body, StandardCharsets.UTF_8));
            status = firstName != null ? 200 : 401;
            JsonObject json = new JsonObject();
            if (firstName != null) {
                json.addProperty("first_name", firstName);
            } else {
                json.addProperty("message", "Wrong e-mail or password");
            }
            answer = json.toString().getBytes(StandardCharsets.UTF_8);
        } else if (request[0].equals("GET")) {
            File file = new File(new File(folder, host), path.endsWith("/") ? path + "index.json" : path);
            if (file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                status = 200;
                answer = Files.readAllBytes(file.toPath());
            }
        }
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Length: " + answer.length + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(answer);
        out.flush();
        return true;
    }

    /** Returns the first name of the account with this e-mail and password, or null. */
    private String login(String body) throws IOException {
        File accounts = new File(folder, "accounts.json");
        if (!accounts.isFile()) {
            return null;
        }
        Gson gson = new Gson();
        Map<?, ?> credentials = gson.fromJson(body, Map.class);
        try (Reader reader = new InputStreamReader(new FileInputStream(accounts), StandardCharsets.UTF_8)) {
            for (Map<?, ?> account : gson.fromJson(reader, Map[].class)) {
                if (account.get("email").equals(credentials.get("email"))
                        && account.get("password").equals(credentials.get("password"))) {
                    return (String) account.get("first_name");
                }
            }
        }
        return null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
