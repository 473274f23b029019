// Stand-in for the company's wsmovil web service, for tests and the start; not the real server.
package wsmovil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the wsmovil functions under /index.php/wsmovil/ on 127.0.0.1. Answers come from the seed
 * file (system property wsmovil.seed) and from what was sent, which is kept in memory.
 */
public class WsMovilStub {
    public static final String PREFIX = "/index.php/wsmovil/";
    private static final List<String> FUNCTIONS = List.of("wslogin", "wsrutas", "wscatalogo", "wsproducto",
            "wsclientes", "loadcliente", "loadComprobante", "loadpedido", "wsloadfrecuencia",
            "wsfinalizacargacaptacion", "wsloadvisita");

    /** What the app uploaded, in arrival order, with the ids the stub gave them. */
    public final List<JSONObject> comprobantes = new CopyOnWriteArrayList<>();
    public final List<JSONObject> pedidos = new CopyOnWriteArrayList<>();
    /** Each captacion as sent plus "final" (false until wsfinalizacargacaptacion). */
    public final List<JSONObject> captaciones = new CopyOnWriteArrayList<>();
    public final List<JSONObject> visitas = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final List<JSONObject> clientes = new ArrayList<>();
    private JSONObject seed;
    private int transaccion;

    private WsMovilStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        reset();
    }

    /** Starts a stub on 127.0.0.1; port 0 picks a free one. */
    public static WsMovilStub start(int port) throws IOException {
        WsMovilStub stub = new WsMovilStub(port);
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PREFIX;
    }

    public void stop() {
        server.stop(0);
    }

    /** Reloads the seed and forgets everything sent. */
    public synchronized void reset() {
        Path file = Path.of(System.getProperty("wsmovil.seed", "stubs/wsmovil/seed.json"));
        try {
            seed = new JSONObject(Files.readString(file, StandardCharsets.UTF_8));
            clientes.clear();
            JSONArray seeded = seed.getJSONArray("clientes");
            for (int i = 0; i < seeded.length(); i++) {
                clientes.add(new JSONObject(seeded.getJSONObject(i).toString()));
            }
            transaccion = seed.optInt("transaccion");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed " + file, e);
        }
        comprobantes.clear();
        pedidos.clear();
        captaciones.clear();
        visitas.clear();
    }

    /** The stored client with this nip, or null. */
    public synchronized JSONObject cliente(String nip) {
        return find("nip", nip);
    }

    /** All stored clients, seeded and sent. */
    public synchronized List<JSONObject> clientes() {
        return new ArrayList<>(clientes);
    }

    public static void main(String[] args) throws Exception {
        WsMovilStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(stub.url());
        Thread.currentThread().join();
    }

    // HTTP: 404 for an unknown function, "" for bad credentials or a payload that cannot be read.
    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.startsWith(PREFIX) ? path.substring(PREFIX.length()).split("/") : new String[] {""};
            body = answer(parts, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            if (body == null) {
                status = 404;
                body = "";
            }
        } catch (JSONException | NumberFormatException e) {
            body = "";
        } catch (RuntimeException e) {
            status = 500;
            body = "";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{") || body.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private synchronized String answer(String[] parts, Map<String, String> form) throws JSONException {
        String fn = parts[0];
        if (!FUNCTIONS.contains(fn)) return null;
        // wsrutas takes clave and usuario as path segments: wsrutas/{clave}/{usuario}.
        JSONObject user = fn.equals("wsrutas") && parts.length >= 3
                ? user(parts[2], parts[1]) : user(form.get("usuario"), form.get("clave"));
        if (user == null) return "";
        int id = user.getInt("idusuario");
        switch (fn) {
            case "wslogin": return login(user).toString();
            case "wsrutas": return byChofer(id).toString();
            case "wscatalogo": return seed.getJSONArray("catalogos").toString();
            case "wsproducto": return seed.getJSONArray("productos").toString();
            case "wsclientes": return clientesDe(id).toString();
            case "loadcliente": return String.valueOf(saveCliente(new JSONObject(form), id));
            case "loadComprobante": return comprobante(form, id).toString();
            case "loadpedido": return pedido(form, id).toString();
            case "wsloadfrecuencia": return captacion(json(form, "captacion"));
            case "wsfinalizacargacaptacion": return finaliza(form.getOrDefault("frecuencia", ""));
            case "wsloadvisita": return visita(json(form, "visita"), id);
            default: return null;
        }
    }

    private static JSONObject json(Map<String, String> form, String field) throws JSONException {
        return new JSONObject(form.getOrDefault(field, ""));
    }

    private JSONObject user(String usuario, String clave) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("usuario").equals(usuario) && u.getString("clave").equals(clave)) return u;
        }
        return null;
    }

    private static JSONObject login(JSONObject user) throws JSONException {
        JSONObject reply = new JSONObject(user.toString());
        reply.remove("clave");
        return reply;
    }

    private JSONArray byChofer(int id) throws JSONException {
        JSONArray rutas = seed.getJSONArray("rutas"), mine = new JSONArray();
        for (int i = 0; i < rutas.length(); i++) {
            if (rutas.getJSONObject(i).getInt("choferid") == id) mine.put(rutas.getJSONObject(i));
        }
        return mine;
    }

    private JSONArray clientesDe(int vendedor) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject c : clientes) {
            if (c.optInt("vendedorid") != vendedor) continue;
            JSONObject row = new JSONObject().put("idpersona", c.getInt("idpersona"))
                    .put("parroquiaid", c.optInt("parroquiaid"));
            for (String key : List.of("nip", "razonsocial", "nombrecomercial", "direccion", "fono1", "fono2", "fono3", "correo")) {
                row.put(key, c.optString(key));
            }
            list.put(row);
        }
        return list;
    }

    private JSONObject find(String key, String value) {
        if (value == null || value.isEmpty()) return null;
        for (JSONObject c : clientes) {
            if (c.optString(key).equals(value)) return c;
        }
        return null;
    }

    // Persons share one id space: clients and the routes' ganaderos.
    private int nextPersona() throws JSONException {
        int max = 0;
        for (JSONObject c : clientes) max = Math.max(max, c.optInt("idpersona"));
        JSONArray rutas = seed.getJSONArray("rutas");
        for (int i = 0; i < rutas.length(); i++) {
            JSONArray g = rutas.getJSONObject(i).getJSONArray("ganaderos");
            for (int j = 0; j < g.length(); j++) max = Math.max(max, g.getJSONObject(j).getInt("personaid"));
        }
        return max + 1;
    }

    /** Updates the client with the sent idpersona, or stores a new one; the sender becomes its vendedor. */
    private int saveCliente(JSONObject data, int vendedor) throws JSONException {
        JSONObject c = find("idpersona", data.optString("idpersona"));
        if (c == null) {
            c = new JSONObject().put("idpersona", nextPersona());
            clientes.add(c);
        }
        int id = c.getInt("idpersona");
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            c.put(key, data.get(key));
        }
        c.remove("usuario");
        c.remove("clave");
        c.put("idpersona", id).put("vendedorid", vendedor).put("parroquiaid", c.optInt("parroquiaid"));
        return id;
    }

    /** The id of the client embedded in an invoice or order (a JSON string), found by nip or created. */
    private int clienteDe(JSONObject doc, int vendedor) throws JSONException {
        Object raw = doc.opt("cliente");
        JSONObject sent = raw instanceof JSONObject ? (JSONObject) raw : new JSONObject(String.valueOf(raw));
        doc.put("cliente", sent);
        JSONObject known = find("nip", sent.optString("nip"));
        if (known != null) return known.getInt("idpersona");
        return saveCliente(new JSONObject(sent.toString()).put("idpersona", ""), vendedor);
    }

    private JSONObject comprobante(Map<String, String> form, int vendedor) throws JSONException {
        JSONObject doc = json(form, "comprobante");
        String sent = form.getOrDefault("transaccion", "0").trim();
        int t = sent.isEmpty() || Integer.parseInt(sent) == 0 ? transaccion + 1 : Integer.parseInt(sent);
        int persona = clienteDe(doc, vendedor);
        transaccion = Math.max(transaccion, t);
        int id = comprobantes.size() + 1;
        doc.put("idcomprobante", id).put("idpersona", persona).put("transaccion", t).put("vendedorid", vendedor);
        comprobantes.add(doc);
        return new JSONObject().put("idcomprobante", id).put("idpersona", persona).put("transaccion", t);
    }

    private JSONObject pedido(Map<String, String> form, int vendedor) throws JSONException {
        JSONObject doc = json(form, "pedido");
        int persona = clienteDe(doc, vendedor);
        int id = pedidos.size() + 1;
        doc.put("idpedido", id).put("idpersona", persona).put("vendedorid", vendedor);
        pedidos.add(doc);
        return new JSONObject().put("idpersona", persona).put("idpedido", id);
    }

    /** Stores a captacion; one sent again for the same idfrecuencia replaces the earlier one. */
    private String captacion(JSONObject cap) throws JSONException {
        String code = cap.optString("idfrecuencia");
        captaciones.removeIf(c -> c.optString("idfrecuencia").equals(code));
        captaciones.add(cap.put("final", false));
        return "OK";
    }

    private String finaliza(String code) throws JSONException {
        boolean found = false;
        for (JSONObject c : captaciones) {
            if (!code.isEmpty() && c.optString("idfrecuencia").equals(code)) {
                c.put("final", true);
                found = true;
            }
        }
        return found ? "OK" : "";
    }

    private String visita(JSONObject v, int usuario) throws JSONException {
        visitas.add(v.put("usuarioid", usuario));
        return "OK";
    }
}
