/*
 * Keeps a list of Sms records as one XML document in a CacheStorage and rewrites the whole
 * document on every change. Reads parse the stored bytes into a DOM, select every /SmsList/Sms
 * element with XPath and rebuild each Sms from its child text nodes. saveSms and removeSms load
 * that list, change it in memory, serialize a fresh SmsList document back to storage, then pass
 * the new list to every registered listener. The injected DocumentBuilder, XPathFactory and
 * TransformerFactory do all parsing, querying and writing, and clientVersion is stamped on each
 * saved root.
 */
package com.obvinor.obvinor_sdk.repository;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SmsRepositoryImpl implements SmsRepository to store the SMS notifications in the cache.
 */
public class SmsRepositoryImpl implements SmsRepository {
    /**
     * Root and item element names; the XPath in getNodeListByXPath and the writer in
     * appendSmsElementToDocument must agree with these.
     */
    private static final String ROOT_ELEMENT = "SmsList";
    private static final String SMS_ELEMENT = "Sms";
    private final CacheStorage cacheStorage;
    private final String clientVersion;
    private final TransformerFactory transformerFactory;
    private final XPathFactory xPathFactory;
    private final DocumentBuilder documentBuilder;

    /**
     * Package-private constructor that only stores its collaborators; nothing is read or parsed
     * until the first call that loads the list.
     */
    SmsRepositoryImpl(
            CacheStorage cacheStorage,
            String clientVersion,
            TransformerFactory transformerFactory,
            XPathFactory xPathFactory,
            DocumentBuilder documentBuilder
    ){
        this.cacheStorage = cacheStorage;
        this.clientVersion = clientVersion;
        this.transformerFactory = transformerFactory;
        this.xPathFactory = xPathFactory;
        this.documentBuilder = documentBuilder;
    }

    /**
     * Listeners are kept in registration order. The same listener can be added twice and then
     * hears each change twice, and unregisterListener removes one occurrence per call.
     */
    private final List<Listener> listeners = new ArrayList<>();

    public void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns an empty list when storage has no cached document, otherwise one Sms per Sms element
     * in document order. A malformed entry, such as a missing notificationId, makes loadSms throw
     * and the whole call fails.
     */
    public List<Sms> getAllSms() throws Exception {
        List<Sms> smsList = new ArrayList<>();
        Element rootElement = getRootElement();
        if (rootElement != null) {
            NodeList nodes = getNodeListByXPath(rootElement);
            for (int i = 0; nodes != null && i < nodes.getLength(); i++) {
                Sms sms = loadSms(nodes.item(i));
                smsList.add(sms);
            }
        }
        return smsList;
    }

    @Override
    public Sms getSms(String smsId) throws Exception {
        // Scans a freshly parsed list, so each lookup re-reads storage; the first match wins and
        // null means no match.
        List<Sms> smsList = getAllSms();
        for (int i = 0; i < smsList.size(); i++) {
            if (Objects.equals(smsList.get(i).getSmsId(), smsId)) {
                return smsList.get(i);
            }
        }
        return null;
    }

    /**
     * Only the first entry with the given id is removed; an unknown id still rewrites the
     * unchanged document and notifies listeners.
     */
    public void removeSms(String smsId) throws Exception {
        List<Sms> smsList = getAllSms();
        for (int i = 0; i < smsList.size(); i++) {
            if (Objects.equals(smsList.get(i).getSmsId(), smsId)) {
                smsList.remove(i);
                break;
            }
        }
        saveSms(smsList);
        notifyListeners(smsList);
    }

    /**
     * Appends without checking ids, so saving an Sms whose id already exists leaves two entries,
     * and getSms then returns the earlier one.
     */
    public void saveSms(Sms sms) throws Exception {
        List<Sms> smsList = getAllSms();
        smsList.add(sms);
        saveSms(smsList);
        notifyListeners(smsList);
    }

    /**
     * Listeners run synchronously on the calling thread and receive the same list that was just
     * written.
     */
    private void notifyListeners(List<Sms> smsList) {
        for (Listener listener : listeners) {
            listener.onSmsListChanged(smsList);
        }
    }

    private void addXMLDOMElement(Document xml, Element parent, String name, String value) {
        Element element = xml.createElement(name);
        element.appendChild(xml.createTextNode(value));
        parent.appendChild(element);
    }

    private void appendSmsElementToDocument(Document xml, Element root, Sms sms) {
        Element smsElement = xml.createElement(SMS_ELEMENT);
        addXMLDOMElement(xml, smsElement, "id", sms.getSmsId());
        addXMLDOMElement(xml, smsElement, "timestamp", sms.getTimestamp());
        addXMLDOMElement(xml, smsElement, "requestor", sms.getRequestor());
        addXMLDOMElement(xml, smsElement, "title", sms.getTitle());
        addXMLDOMElement(xml, smsElement, "message", sms.getMessage());
        // notificationId is stored as decimal text so loadSms can read it back with
        // Integer.parseInt.
        addXMLDOMElement(xml, smsElement, "notificationId", Integer.toString(sms.getNotificationId()));
        root.appendChild(smsElement);
    }

    private NodeList getNodeListByXPath(Node node) throws XPathExpressionException {
        XPath xPath = this.xPathFactory.newXPath();
        // The absolute path /SmsList/Sms starts at the document root, so passing the root element
        // as context still matches the top-level items.
        String expression = "/" + ROOT_ELEMENT + "/" + SMS_ELEMENT;
        return (NodeList) xPath.evaluate(expression, node, XPathConstants.NODESET);
    }

    /**
     * readCache is called once to test for an empty cache and again for the parse input; close
     * runs in finally, so storage is closed whether parsing succeeds, fails or is skipped.
     */
    private synchronized Element getRootElement() throws IOException, SAXException {
        try {
            if (this.cacheStorage.readCache() == null) {
                return null;
            }
            return documentBuilder.parse(cacheStorage.readCache()).getDocumentElement();
        } finally {
            this.cacheStorage.close();
        }
    }

    private String getNodeValueByXPath(Node node, String expression) throws XPathExpressionException {
        XPath xPath = this.xPathFactory.newXPath();
        String value = (String) xPath.evaluate(expression, node, XPathConstants.STRING);
        // XPath string evaluation yields an empty string when no node matches; mapping that to
        // null makes absent and empty elements read the same.
        return (value != null && value.isEmpty()) ? null : value;
    }

    private Sms loadSms(Node node)
            throws XPathExpressionException {
        String id = getNodeValueByXPath(node, "./id/text()");
        String timestamp = getNodeValueByXPath(node, "./timestamp/text()");
        String requestor = getNodeValueByXPath(node, "./requestor/text()");
        String title = getNodeValueByXPath(node, "./title/text()");
        String message = getNodeValueByXPath(node, "./message/text()");
        // A missing or empty notificationId becomes null here, and Integer.parseInt then throws
        // NumberFormatException, which propagates out of getAllSms.
        int notificationId = Integer.parseInt(getNodeValueByXPath(node, "./notificationId/text()"));
        return new Sms(id, timestamp, requestor, title, message, notificationId);
    }

    private void saveSms(List<Sms> smsList) throws Exception {
        Document xml = this.documentBuilder.newDocument();
        Element root = xml.createElement("SmsList");
        root.setAttribute("version", this.clientVersion);
        for (Sms sms : smsList) {
            appendSmsElementToDocument(xml, root, sms);
        }
        xml.appendChild(root);
        saveToStorage(xml);
    }

    /**
     * Serializes as UTF-8 without indentation into memory, then hands the whole byte array to
     * writeCache in one call.
     */
    private synchronized void saveToStorage(Document xml) throws TransformerException {
        Transformer xformer = this.transformerFactory.newTransformer();
        xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        xformer.setOutputProperty(OutputKeys.INDENT, "no");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        xformer.transform(new DOMSource(xml), new StreamResult(baos));
        this.cacheStorage.writeCache(baos.toByteArray());
    }

}
