// Replacement for the four outside services that a plate search asks (the app's own plate service,
// the vehicle register, the road-tax service and the insurer's quote service), which cannot be
// reached here. Tests and the start run it on 127.0.0.1 and point the app's address settings at it.
// It looks plates up in stubs/vehicles.csv and builds each answer in the form its client parses.
// It speaks plain HTTP/1.1 over a socket itself, so that header names go out as written: the
// JDK's HTTP server would send "Set-cookie", which the JDK client's header map does not find.
package com.pelberix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OutsideServices {

    /** The address settings of the app's client tasks. */
    public static final String[] PROPERTIES = {"infotarga.url", "aci.iservizi.url", "aci.www.url", "linear.url"};

    private static final DateTimeFormatter ITALIAN = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final ServerSocket socket;
    private final Map<String, Map<String, String>> vehicles = new HashMap<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    /** Requests answered, by service: "infotarga", "visura", "bollo", "linear". */
    public final Map<String, Integer> requests = new ConcurrentHashMap<>();
    /** The last request's form body, or query, by service. */
    public final Map<String, String> lastRequest = new ConcurrentHashMap<>();

    /** One request as read from the socket. */
    private static class Request {
        String method;
        String path;
        String query = "";
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String body = "";
    }

    /** One answer: status, headers in the order and case written, body. */
    private static class Response {
        final int status;
        final String body;
        final List<String> headers = new ArrayList<>();

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    public OutsideServices(String dataFile) throws IOException {
        String[] header = null;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String[] cells = line.split(";", -1);
            if (header == null) {
                header = cells;
                continue;
            }
            Map<String, String> row = new HashMap<>();
            for (int i = 0; i < header.length; i++) row.put(header[i], i < cells.length ? cells[i] : "");
            vehicles.put(row.get("targa"), row);
        }
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts serving and points every address setting at this server. */
    public OutsideServices start() {
        // Connections are served one at a time on this single thread, where a real service handles
        // them in parallel; a parallel search waits in the backlog of 50.
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    serve(client);
                } catch (IOException e) {
                    // closed by stop(), or a client that went away
                }
            }
        }, "outside-services");
        thread.setDaemon(true);
        thread.start();
        for (String property : PROPERTIES)
            System.setProperty(property, "http://127.0.0.1:" + socket.getLocalPort());
        return this;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        Request request = new Request();
        String[] start = readLine(in).split(" ");
        request.method = start[0];
        String target = start[1];
        int question = target.indexOf('?');
        request.path = question < 0 ? target : target.substring(0, question);
        if (question >= 0) request.query = target.substring(question + 1);
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        // Only Content-Length bodies are read here, while an HTTP/1.1 server also decodes chunked
        // ones; with neither, the body is empty.
        int length = Integer.parseInt(request.headers.getOrDefault("Content-Length", "0"));
        request.body = new String(in.readNBytes(length), StandardCharsets.UTF_8);

        String service;
        Response response;
        if (request.path.equals("/api/targa")) {
            service = "infotarga";
            response = infotarga(form(request.body));
        } else if (request.path.equals("/servizipratasse/rest/pra/visuraTarga")) {
            service = "visura";
            response = visura(form(request.query));
        } else if (request.path.equals("/json-server.html")) {
            service = "bollo";
            response = bollo(form(request.body));
        } else {
            service = "linear";
            response = linear(request);
        }
        requests.merge(service, 1, Integer::sum);
        lastRequest.put(service, request.body.isEmpty() ? request.query : request.body);

        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        // Every status other than 200 carries the reason phrase Error here, where HTTP gives Not
        // Found for 404 and Forbidden for 403.
        StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\n");
        for (String h : response.headers) head.append(h).append("\r\n");
        // Content-Type is JSON on every answer here, including the empty 404 and 403 bodies.
        head.append("Content-Type: application/json; charset=UTF-8\r\n")
                .append("Content-Length: ").append(body.length).append("\r\n")
                .append("Connection: close\r\n\r\n");
        OutputStream out = client.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    /** The app's plate service: theft, insurance and road-tax codes with some vehicle data. */
    private Response infotarga(Map<String, String> form) {
        Map<String, String> v = vehicles.get(form.get("targa"));
        if (v == null) return new Response(404, "");
        JsonObject json = new JsonObject();
        json.addProperty("fur", v.get("denuncia_furto").isEmpty() ? 0 : 1);
        json.addProperty("den", v.get("denuncia_furto"));
        json.addProperty("ass", insured(v) ? 0 : 1);
        json.addProperty("scad", v.get("scadenza_polizza").isEmpty() ? "01/01/0001" : italian(v.get("scadenza_polizza")));
        if (!v.get("bollo_pagato_fino").isEmpty()) {
            json.addProperty("bollo", taxPaid(v) ? 0 : 1);
            json.addProperty("scadBol", YearMonth.parse(v.get("bollo_pagato_fino")).atEndOfMonth().format(ITALIAN));
            json.addProperty("bol", v.get("importo_bollo"));
        } else {
            json.addProperty("bollo", -1);
        }
        json.addProperty("rad", italian(v.get("radiazione")));
        json.addProperty("tela", v.get("telaio"));
        json.addProperty("val", v.get("valore"));
        return new Response(200, json.toString());
    }

    /** The vehicle register: the vehicle's data and its last formality. */
    private Response visura(Map<String, String> query) {
        Map<String, String> v = vehicles.get(query.get("targa"));
        if (v == null) return new Response(404, "");
        JsonObject data = new JsonObject();
        data.addProperty("fabbrica", v.get("marca"));
        data.addProperty("tipo", v.get("modello"));
        data.addProperty("uso", v.get("uso"));
        data.addProperty("alimentazione", v.get("alimentazione"));
        data.addProperty("cilindrata", v.get("cilindrata"));
        data.addProperty("kw", Double.parseDouble(v.get("kw")));
        data.addProperty("dataPrimaImmatricolazione", italian(v.get("immatricolazione")));
        JsonObject formality = new JsonObject();
        boolean deregistered = !v.get("radiazione").isEmpty();
        formality.addProperty("data", italian(v.get(deregistered ? "radiazione" : "immatricolazione")));
        formality.addProperty("descrizione", deregistered ? "DENUNCIA DI CESSAZIONE DELLA CIRCOLAZIONE" : "PRIMA ISCRIZIONE");
        data.add("ultimaFormalita", formality);
        JsonObject json = new JsonObject();
        json.add("datiVeicolo", data);
        if (!v.get("neopatentati").isEmpty())
            json.addProperty("neopatentati", Boolean.parseBoolean(v.get("neopatentati")));
        return new Response(200, json.toString());
    }

    /** The road-tax service: a JSON envelope around a base64 XML result. */
    private Response bollo(Map<String, String> form) {
        Map<String, String> v = vehicles.get(form.get("Targa"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><bollo>");
        if (v == null || v.get("bollo_pagato_fino").isEmpty()) {
            xml.append("<risultato codice=\"2\" descrizione=\"veicolo non trovato\"/>");
        } else {
            boolean paid = taxPaid(v);
            xml.append("<risultato codice=\"").append(paid ? 1 : 0).append("\"/>");
            xml.append(item("voce_bollo_veicolo", "dataImmatricolazione", v.get("immatricolazione").replace("-", "")));
            xml.append(item("voce_bollo_veicolo", "scadenza", v.get("bollo_pagato_fino").replace("-", "")));
            if (paid)
                xml.append(item("voce_bollo_veicolo", "importoPagamentoEffettuato", v.get("importo_bollo")));
            else
                xml.append(item("voce_importo", "totaleBollo", v.get("importo_bollo")));
            for (String coded : new String[]{"alimentazione", "uso"})
                xml.append("<voce_tecnica nome=\"").append(coded).append("\" codice=\"").append(v.get(coded).charAt(0))
                        .append("\" valore=\"").append(v.get(coded)).append("\"/>");
            xml.append(item("voce_tecnica", "kw", v.get("kw")));
            xml.append(item("voce_tecnica", "cilindrata", v.get("cilindrata")));
            xml.append(item("voce_tecnica", "pesoComplessivo", v.get("tara")));
            xml.append(item("voce_tecnica", "numeroPosti", v.get("posti")));
            xml.append(item("voce_tecnica", "tipoEuro", v.get("euro")));
        }
        xml.append("</bollo>");
        JsonObject result = new JsonObject();
        result.addProperty("xmlresult", Base64.getEncoder().encodeToString(xml.toString().getBytes(StandardCharsets.UTF_8)));
        JsonObject json = new JsonObject();
        json.add("result", result);
        return new Response(200, json.toString());
    }

    /**
     * The insurer: its home page hands out the two session cookies, and its quote service answers
     * the vehicle's insurance data to a known session only.
     */
    private Response linear(Request request) {
        if (request.method.equals("GET") && request.path.equals("/")) {
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            Response response = new Response(200, "{}");
            response.headers.add("Set-Cookie: SessionId=" + session + "; path=/; HttpOnly");
            response.headers.add("Set-Cookie: RequestToken=" + UUID.randomUUID() + "; path=/");
            return response;
        }
        if (!request.path.startsWith("/PreventivoAuto/Home/postFastQuote")) return new Response(404, "");
        String cookie = request.headers.getOrDefault("Cookie", "");
        if (!sessions.contains(cookie.replaceAll(".*SessionId=([^;]*).*", "$1"))) return new Response(403, "");

        Map<String, String> v = vehicles.get(form(request.body).get("targa"));
        JsonArray ania = new JsonArray();
        JsonArray provinces = new JsonArray();
        JsonArray covers = new JsonArray();
        if (v != null) {
            String[] fields = new String[16];
            Arrays.fill(fields, "");
            fields[0] = v.get("targa");
            fields[4] = v.get("marca");
            fields[8] = v.get("compagnia");
            fields[9] = v.get("modello");
            fields[10] = v.get("cavalli_fiscali");
            fields[15] = v.get("cilindrata");
            for (String field : fields) ania.add(field);
            JsonObject province = new JsonObject();
            province.addProperty("provemi", v.get("provincia"));
            provinces.add(province);
            if (!v.get("scadenza_polizza").isEmpty()) {
                JsonObject cover = new JsonObject();
                cover.addProperty("scadenzaCopertura", v.get("scadenza_polizza"));
                covers.add(cover);
            }
        }
        JsonObject features = new JsonObject();
        features.add("listProvinceEmissioneCarta", provinces);
        features.add("listMotiviCoperture", covers);
        JsonObject uwe = new JsonObject();
        uwe.add("lstDatiAnia", ania);
        uwe.add("features", features);
        JsonObject json = new JsonObject();
        json.add("uwe", uwe);
        return new Response(200, json.toString());
    }

    private static boolean insured(Map<String, String> v) {
        return !v.get("scadenza_polizza").isEmpty() && !LocalDate.parse(v.get("scadenza_polizza")).isBefore(LocalDate.now());
    }

    private static boolean taxPaid(Map<String, String> v) {
        return !YearMonth.parse(v.get("bollo_pagato_fino")).isBefore(YearMonth.now());
    }

    private static String italian(String isoDate) {
        return isoDate.isEmpty() ? "" : LocalDate.parse(isoDate).format(ITALIAN);
    }

    private static String item(String tag, String name, String value) {
        return "<" + tag + " nome=\"" + name + "\" valore=\"" + value + "\"/>";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read())
            if (c != '\r') line.write(c);
        return line.toString(StandardCharsets.US_ASCII);
    }
}
