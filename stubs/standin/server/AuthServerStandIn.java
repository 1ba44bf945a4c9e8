/*
 * Stand-in for the authentication servers the SDK talks to: the DS (directory server, the URLs in
 * ConfigParameters) and an issuer's BS (the URLs that the DS hands out at enrollment). One plain
 * HTTP endpoint on 127.0.0.1 speaking the SDK's own XML protocol: <Message version="1.0"><XRequest>
 * is answered by <Message><XResponse> with eCode 0, subCode 0 and the request's clientTxId, or
 * with the eCode of the SDK's ErrorMessages; another message version gets HTTP 400. Each answer
 * is computed from the request and from what earlier requests stored. It does not check OTPs or
 * signatures.
 *
 * Run it with a port argument (0 = any free port); it prints its DS URL. In-process: start(port).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;
import javax.xml.parsers.DocumentBuilderFactory;

import org.spongycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AuthServerStandIn {
    public static final String ISSUER_ID = "standin-issuer";
    public static final String ISSUER_NAME = "Stand-in Issuer";

    private static final String MESSAGE_VERSION = "1.0";

    private static final String INVALID_REGISTRATION_CODE = "3";
    private static final String MESSAGE_ALREADY_PROCESSED = "12";
    private static final String DEVICE_NOT_ENROLLED = "27";
    private static final String PHONE_NUMBER_NOT_FOUND = "31";

    /** One device registration with the issuer, by uid. */
    private static class Registration {
        String serialNumber;
        String userName;
        String copiedFrom;
        final Map<String, String> keys = new LinkedHashMap<>();
        final Map<String, String[]> messages = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final KeyPair caKeys;
    private final X500Principal caName = new X500Principal("CN=Stand-in DS CA");
    private final Map<String, Registration> registrations = new HashMap<>();
    /** Registration codes that have been enrolled with, and copy codes by the uid they copy. */
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> copyCodes = new HashMap<>();
    /** Uids removed on the server side, by serial number, until a Sync reports them. */
    private final Map<String, List<String>> unenrolled = new HashMap<>();
    private final Map<String, String> phoneNumbers = new HashMap<>();
    private final Set<String> phoneRegistered = new HashSet<>();
    private int counter;

    private AuthServerStandIn(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        caKeys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AuthServerStandIn start(int port) throws Exception {
        return new AuthServerStandIn(port);
    }

    public static void main(String[] args) throws Exception {
        AuthServerStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("DS URL: " + standIn.getDsUrl());
    }

    public String getDsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/ds";
    }

    public String getBsUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bs";
    }

    public void stop() {
        server.stop(0);
    }

    /** Queues a message for the uid to approve or reject; returns its id. */
    public synchronized String queueMessage(String uid, String requestor, String signData) {
        String id = "msg-" + (++counter);
        registrations.get(uid).messages.put(id, new String[]{requestor, signData, String.valueOf(System.currentTimeMillis())});
        return id;
    }

    /** Unenrolls the uid on the server side, as an issuer's back office would. */
    public synchronized void unenroll(String uid) {
        Registration registration = registrations.remove(uid);
        unenrolled.computeIfAbsent(registration.serialNumber, k -> new ArrayList<>()).add(uid);
    }

    private void handle(HttpExchange exchange) {
        try {
            Element message = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            if (!MESSAGE_VERSION.equals(message.getAttribute("version"))) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            Element request = firstChild(message);
            String type = request.getTagName().substring(0, request.getTagName().length() - "Request".length());
            StringBuilder body = new StringBuilder();
            String eCode;
            synchronized (this) {
                eCode = answer(type, request, body);
            }
            String xml = "<Message version=\"" + MESSAGE_VERSION + "\"><" + type + "Response><eCode>" + eCode + "</eCode><subCode>0</subCode>"
                    + tag("clientTxId", text(request, "clientTxId")) + tag("txId", "tx-" + UUID.randomUUID())
                    + body + "</" + type + "Response></Message>";
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client gives up on its own
            }
        } finally {
            exchange.close();
        }
    }

    /** Fills the answer's own elements and returns its eCode. */
    private String answer(String type, Element request, StringBuilder body) throws Exception {
        String uid = text(request, "uid");
        String serialNumber = text(request, "serialNumber");
        Registration registration = uid == null ? null : registrations.get(uid);
        switch (type) {
            case "CreateID": {
                String code = text(request, "registrationCode");
                if (usedCodes.contains(code)) {
                    return INVALID_REGISTRATION_CODE;
                }
                body.append(tag("uid", UUID.randomUUID().toString()))
                        .append(tag("type", copyCodes.containsKey(code) ? "copy" : text(request, "type")));
                return "0";
            }
            case "Enroll": {
                String code = text(request, "registrationCode");
                if (usedCodes.contains(code)) {
                    return INVALID_REGISTRATION_CODE;
                }
                usedCodes.add(code);
                Registration enrolled = new Registration();
                enrolled.serialNumber = serialOrNew(serialNumber);
                enrolled.copiedFrom = copyCodes.get(code);
                enrolled.userName = enrolled.copiedFrom != null ? registrations.get(enrolled.copiedFrom).userName : "User " + code;
                registrations.put(uid, enrolled);
                body.append(tag("serialNumber", enrolled.serialNumber))
                        .append(tag("certificate", issueCertificate(text(request, "certificateSigningRequest"))))
                        .append("<issuer>").append(tag("url", getBsUrl())).append("</issuer>");
                return "0";
            }
            case "CheckMessages": {
                body.append("<issuers>");
                for (Registration r : registrations.values()) {
                    if (r.serialNumber.equals(serialNumber) && !r.messages.isEmpty()) {
                        body.append(issuer());
                        break;
                    }
                }
                body.append("</issuers>");
                return "0";
            }
            case "RequestSmsOtp": {
                String serial = serialOrNew(serialNumber);
                phoneNumbers.put(serial, text(request, "phoneNumber"));
                body.append(tag("serialNumber", serial)).append(tag("sender", ISSUER_NAME))
                        .append(tag("messageTemplate", "Your code is {otp}"));
                return "0";
            }
            case "VerifySmsOtp":
                if (!phoneNumbers.containsKey(serialNumber)) {
                    return PHONE_NUMBER_NOT_FOUND;
                }
                phoneRegistered.add(serialNumber);
                return "0";
            case "SignOutFromPushNotification":
                phoneRegistered.remove(serialNumber);
                return "0";
            case "Sync": {
                body.append("<uidsWithNewMessages>");
                for (Map.Entry<String, Registration> r : registrations.entrySet()) {
                    if (r.getValue().serialNumber.equals(serialNumber) && !r.getValue().messages.isEmpty()) {
                        body.append(tag("string", r.getKey()));
                    }
                }
                body.append("</uidsWithNewMessages><unenrolledUids>");
                List<String> gone = unenrolled.remove(serialNumber);
                for (String goneUid : gone != null ? gone : new ArrayList<String>()) {
                    body.append(tag("string", goneUid));
                }
                body.append("</unenrolledUids>")
                        .append(tag("phoneRegistrationStatus", String.valueOf(phoneRegistered.contains(serialNumber))));
                return "0";
            }
            case "Active":
            case "Passive":
            case "UpdateFcmToken":
                return "0";
            default:
                // Everything else is the issuer's BS, which knows only enrolled uids.
                if (registration == null) {
                    return DEVICE_NOT_ENROLLED;
                }
                return answerBs(type, uid, registration, request, body);
        }
    }

    private String answerBs(String type, String uid, Registration registration, Element request, StringBuilder body) {
        switch (type) {
            case "EnrollCommit":
                putKeys(registration, request);
                body.append("<keyItems>");
                if ("copy".equals(text(request, "type")) && registration.copiedFrom != null) {
                    Registration source = registrations.get(registration.copiedFrom);
                    for (Map.Entry<String, String> key : source.keys.entrySet()) {
                        if (key.getKey().equals("PIN")) {
                            body.append(keyItem(key.getKey(), key.getValue()));
                        }
                    }
                }
                body.append("</keyItems>").append(tag("uid", uid)).append(tag("userName", registration.userName))
                        .append(tag("type", text(request, "type"))).append(issuer());
                return "0";
            case "ChangePIN":
                putKeys(registration, request);
                return "0";
            case "GetRegistrationCodeCopy": {
                String code = "COPY-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                copyCodes.put(code, uid);
                body.append(tag("registrationCode", code));
                return "0";
            }
            case "Unenroll":
                registrations.remove(uid);
                return "0";
            case "GetMessage": {
                String single = text(request, "singleMessageId");
                if (single != null) {
                    String[] message = registration.messages.get(single);
                    if (message == null) {
                        return MESSAGE_ALREADY_PROCESSED;
                    }
                    body.append(message("message", single, message));
                } else {
                    body.append("<messages>");
                    for (Map.Entry<String, String[]> message : registration.messages.entrySet()) {
                        body.append(message("message", message.getKey(), message.getValue()));
                    }
                    body.append("</messages>");
                }
                return "0";
            }
            case "ApproveMessage":
            case "RejectMessage": {
                Element message = (Element) request.getElementsByTagName("message").item(0);
                return registration.messages.remove(text(message, "id")) == null ? MESSAGE_ALREADY_PROCESSED : "0";
            }
            default:
                // EnrollVerify, VerifyPIN, EnrollCommitChange: OTPs are not checked here.
                return "0";
        }
    }

    /** A request's serial number is kept; a device without one gets a new one. */
    private String serialOrNew(String serialNumber) {
        return serialNumber != null ? serialNumber : "SN" + (100000 + ++counter);
    }

    private void putKeys(Registration registration, Element request) {
        NodeList items = request.getElementsByTagName("keyItem");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            registration.keys.put(text(item, "authMethod"), text(item, "key"));
        }
    }

    private String issueCertificate(String csrBase64) throws Exception {
        JcaPKCS10CertificationRequest csr = new JcaPKCS10CertificationRequest(Base64.getMimeDecoder().decode(csrBase64));
        long now = System.currentTimeMillis();
        PrivateKey caKey = caKeys.getPrivate();
        byte[] der = new JcaX509v3CertificateBuilder(caName, BigInteger.valueOf(++counter), new Date(now - 60_000L),
                new Date(now + 365L * 24 * 3600 * 1000), new X500Principal(csr.getSubject().getEncoded()), csr.getPublicKey())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)).getEncoded();
        return Base64.getEncoder().encodeToString(der);
    }

    private static String issuer() {
        return "<issuer>" + tag("id", ISSUER_ID) + tag("name", ISSUER_NAME) + "</issuer>";
    }

    private static String keyItem(String authMethod, String key) {
        return "<keyItem>" + tag("authMethod", authMethod) + tag("key", key) + "</keyItem>";
    }

    private static String message(String element, String id, String[] message) {
        return "<" + element + ">" + tag("id", id) + issuer() + tag("requestor", message[0]) + tag("signData", message[1])
                + tag("timestamp", message[2]) + "</" + element + ">";
    }

    private static String tag(String name, String value) {
        if (value == null) {
            return "";
        }
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static Element firstChild(Element parent) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                return (Element) node;
            }
        }
        throw new IllegalArgumentException("Empty message");
    }

    /** Text of the direct child element with that name, or null. */
    private static String text(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && ((Element) node).getTagName().equals(name)) {
                return node.getTextContent();
            }
        }
        return null;
    }
}
