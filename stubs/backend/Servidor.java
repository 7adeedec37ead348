/*
 * Stand-in for the app's PHP backend (app_gestion/*.php), which cannot be had here. An HTTPS
 * server on 127.0.0.1:443 answers every host name the app calls (the JVM's hosts file points
 * them here); each script reads its parameters from the query string and from a form body,
 * does its work on an H2 database in memory (schema and seed data: datos.sql beside this file)
 * and answers the JSON its callers read. The scripts themselves are in Scripts.java.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Servidor {

    public interface Script {
        JsonObject ejecutar(Map<String, String> p) throws SQLException;
    }

    private static final Pattern PARAMETRO = Pattern.compile(":(\\w+)");
    private static final Map<String, Script> SCRIPTS = new HashMap<>();
    /** The address (path and query) of each request since the data was last put back. */
    public static final List<String> DIRECCIONES = new ArrayList<>();
    private static HttpsServer servidor;
    private static Connection base;

    private Servidor() {
    }

    /** Starts the one server of this JVM, once, with fresh data. */
    public static synchronized void iniciar() throws Exception {
        if (servidor == null) {
            char[] clave = "vendedor".toCharArray();
            KeyStore almacen = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream("target/servidor.jks")) {
                almacen.load(in, clave);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(almacen, clave);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            base = DriverManager.getConnection("jdbc:h2:mem:vendedor;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
            Scripts.registrar();
            servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
            servidor.createContext("/app_gestion/", Servidor::atender);
            servidor.start();
        }
        reiniciar();
    }

    /** Puts the seed data back, so that each run starts from the same state. */
    public static synchronized void reiniciar() throws SQLException {
        try (Statement st = base.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            st.execute("RUNSCRIPT FROM 'classpath:/backend/datos.sql' CHARSET 'UTF-8'");
        }
        DIRECCIONES.clear();
    }

    static void registrar(String nombre, Script script) {
        SCRIPTS.put(nombre, script);
    }

    private static void atender(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        Script script = SCRIPTS.get(ruta.substring(ruta.lastIndexOf('/') + 1));
        byte[] cuerpo;
        int codigo = 200;
        if (script == null) {
            codigo = 404;
            cuerpo = "no existe".getBytes(StandardCharsets.UTF_8);
        } else {
            try {
                JsonObject respuesta;
                Map<String, String> p = parametros(ex.getRequestURI().getRawQuery());
                p.putAll(parametros(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                synchronized (Servidor.class) {
                    DIRECCIONES.add(ex.getRequestURI().getRawPath() + "?" + ex.getRequestURI().getRawQuery());
                    respuesta = script.ejecutar(p);
                }
                cuerpo = respuesta.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            } catch (SQLException | RuntimeException e) {
                codigo = 500;
                cuerpo = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    static Map<String, String> parametros(String consulta) {
        Map<String, String> p = new HashMap<>();
        if (consulta != null) {
            for (String par : consulta.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    p.put(URLDecoder.decode(par.substring(0, igual), StandardCharsets.UTF_8),
                            URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return p;
    }

    /** Prepares sql with its :name parameters bound, in order, from p. */
    private static PreparedStatement preparar(String sql, Map<String, String> p) throws SQLException {
        Matcher m = PARAMETRO.matcher(sql);
        List<String> nombres = new ArrayList<>();
        while (m.find()) {
            nombres.add(m.group(1));
        }
        PreparedStatement ps = base.prepareStatement(m.replaceAll("?"));
        for (int i = 0; i < nombres.size(); i++) {
            ps.setString(i + 1, p.get(nombres.get(i)));
        }
        return ps;
    }

    /** The rows of a query, each an object keyed by the column labels, values as text. */
    public static JsonArray filas(String sql, Map<String, String> p) throws SQLException {
        JsonArray filas = new JsonArray();
        try (PreparedStatement ps = preparar(sql, p); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                JsonObject fila = new JsonObject();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    Object valor = rs.getObject(c);
                    fila.addProperty(md.getColumnLabel(c), valor == null ? null
                            : valor instanceof BigDecimal ? ((BigDecimal) valor).toPlainString() : valor.toString());
                }
                filas.add(fila);
            }
        }
        return filas;
    }

    /** Runs an insert, update or delete; answers how many rows it touched. */
    public static int actualizar(String sql, Map<String, String> p) throws SQLException {
        try (PreparedStatement ps = preparar(sql, p)) {
            return ps.executeUpdate();
        }
    }

    static JsonObject respuesta(String estado, String mensaje) {
        JsonObject r = new JsonObject();
        r.addProperty("estado", estado);
        r.addProperty("mensaje", mensaje);
        return r;
    }

    static JsonObject respuesta(String clave, JsonArray filas) {
        JsonObject r = new JsonObject();
        r.addProperty("estado", "1");
        r.add(clave, filas);
        return r;
    }
}
