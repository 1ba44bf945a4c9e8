/*
 * Keeps issuers, a device serial number and cached messages in one XML settings document under an
 * ObviNorSettings root, held in a static CacheStorage. initialize must run first: it configures
 * the shared parser, XPath and transformer factories and creates an empty settings document when
 * storage is empty, after which getInstance hands out one shared object. Every read parses storage
 * afresh and queries it with XPath, and every write goes through saveCache, which rebuilds the
 * whole document from the current version, serial, issuers and messages. Messages are also held in
 * memory, refreshed from storage after each change, and passed to all registered message
 * listeners.
 */
package com.obvinor.obvinor_sdk.repository;

import android.text.TextUtils;

import com.obvinor.obvinor_sdk.common.Logger;
import com.obvinor.obvinor_sdk.message.MDMessage;
import com.obvinor.obvinor_sdk.registration.MDIssuer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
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

/**
 * XML settings cache. Handles the list of MDIssuers, the device serial number
 * and the cached messages.
 */
public class XmlCache implements SettingsCacheRepository, MessageCacheRepository {
    
    private static final Logger log = Logger.getLogger(XmlCache.class);

    private static XmlCache   instance;

    private static CacheStorage cacheStorage;
    private static DocumentBuilderFactory documentBuilderFactory;
    private static TransformerFactory transformerFactory;
    private static XPathFactory xPathFactory;
    /**
     * In-memory copy of the stored messages, filled lazily by getMessages and replaced by a fresh
     * read after every write.
     */
    private List<MDMessage> messages = null;
    /**
     * Cached serial number; it is looked up in storage again whenever it is null or empty.
     */
    private String serialNumber = null;

    /**
     * Static, so listeners are shared by all instances; being a set, it ignores a listener that is
     * added twice.
     */
    private static final Set<MessageCacheRepository.Listener> messageCacheListeners = new HashSet<>();

    /**
     * Each call replaces the static storage and factories. The version attribute is written only
     * when a new document is created, so an existing cache keeps its stored version.
     */
    public static synchronized void initialize(CacheStorage cacheStorage, String clientVersion) {
        log.debug("Initializing XML Cache");
        XmlCache.cacheStorage = cacheStorage;
        XmlCache.documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Parser settings: no DTD validation, comments dropped, entity references not expanded,
        // CDATA merged into adjacent text so each field reads as one text node, and
        // namespace-aware parsing.
        XmlCache.documentBuilderFactory.setValidating(false);
        XmlCache.documentBuilderFactory.setIgnoringComments(true);
        XmlCache.documentBuilderFactory.setExpandEntityReferences(false);
        XmlCache.documentBuilderFactory.setIgnoringElementContentWhitespace(false);
        XmlCache.documentBuilderFactory.setCoalescing(true);
        XmlCache.documentBuilderFactory.setNamespaceAware(true);
        XmlCache.transformerFactory = TransformerFactory.newInstance();
        XmlCache.xPathFactory = XPathFactory.newInstance();
        // there's no settings cache so create one
        if (cacheStorage.readCache() == null) {
            Document xml = newXMLDOMDocument();
            Element rootElement = xml.createElement("ObviNorSettings");
            rootElement.setAttribute("version", clientVersion);
            xml.appendChild(rootElement);
            saveToStorage(xml);
        }
    }

    /**
     * Failures are logged and swallowed, so callers such as saveCache and initialize cannot tell
     * whether the write happened.
     */
    private static synchronized void saveToStorage(Document xml) {
        try {
            Transformer xformer = XmlCache.transformerFactory.newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            xformer.setOutputProperty(OutputKeys.INDENT, "no");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            xformer.transform(new DOMSource(xml), new StreamResult(baos));
            XmlCache.cacheStorage.writeCache(baos.toByteArray());
        } catch (Exception e) {
            log.error("Error saving to storage", e);
        }
    }

    /**
     * Returns the shared instance; initialize() must have been called first.
     *
     * @return an instance of XmlCache
     */
    public static XmlCache getInstance() {
        // The storage check is what ties this to initialize; the instance itself holds no storage
        // reference and reads the static fields.
        if (XmlCache.cacheStorage == null) {
            throw new IllegalStateException(
                    "XmlCache not initialized. Call XmlCache.initialize() first");
        }
        if (XmlCache.instance == null) {
            instance = new XmlCache();
        }
        return instance;
    }



    /**
     * A missing node gives an empty XPath string, which is returned as null, as is an element with
     * empty text.
     */
    private static String getNodeValueByXPath(Node node, String xpath) throws XPathExpressionException {
        XPath xp = xPathFactory.newXPath();
        String value = (String) xp.evaluate(xpath, node, XPathConstants.STRING);
        if (value != null && value.isEmpty())
            return null;

        return value;
    }

    /**
     * Returns null when no DocumentBuilder can be created; the error is only logged.
     */
    private static Document newXMLDOMDocument() {
        try {
            DocumentBuilder db = XmlCache.documentBuilderFactory.newDocumentBuilder();
            return db.newDocument();
        } catch (Exception e) {
            log.error("New XML document creation failed", e);
            return null;
        }
    }

    // MESSAGE CACHE LISTENER INTERFACE
    public void addMessageCacheListener(MessageCacheRepository.Listener listener) {
        // Set.add returns false for a listener already present, so only a new listener is logged
        // as added.
        boolean added = messageCacheListeners.add(listener);

        if(added) {
            log.debug("Added message listener " + listener.toString());
        }

        log.debug("# of message listeners: " + messageCacheListeners.size());
    }

    public void removeMessageCacheListener(MessageCacheRepository.Listener listener) {
        boolean removed = messageCacheListeners.remove(listener);

        if(removed) {
            log.debug("Removed message listener " + listener.toString());
        }

        log.debug("# of message listeners: " + messageCacheListeners.size());
    }

    /**
     * Issuer methods
     */

    private MDIssuer loadIssuer(Node node) {
        try {
       
            String id = getNodeValueByXPath(node, "./id/text()");
            String name = getNodeValueByXPath(node, "./name/text()");
            String alias = getNodeValueByXPath(node, "./alias/text()");

            String url = getNodeValueByXPath(node, "./url/text()");
            String url2 = getNodeValueByXPath(node, "./url2/text()");
            String uid = getNodeValueByXPath(node, "./mduserid/text()");
            String logo = getNodeValueByXPath(node, "./logo/text()");

            MDIssuer mdIssuer = new MDIssuer();
            mdIssuer.setId(id);
            mdIssuer.setName(name);
            mdIssuer.setAlias(alias);
          
            mdIssuer.addUrl(url);
            log.debug("url2: [" + url2 + "].");
            if (url2 != null && !url2.trim().equals("")) {
                mdIssuer.addUrl(url2);
            }
           
            mdIssuer.setUid(uid);
            mdIssuer.setLogo(logo);
            return mdIssuer;
        } catch (Exception e) {
            log.error("Error loading issuer", e);
            return null;
        }
    }

    /**
     * Links the message to its issuer by matching the stored mdUid text against each issuer's uid;
     * with no match the message is dropped by returning null. Issuers are re-read from storage for
     * every message loaded.
     */
    private MDMessage loadMessage(Node node) {
        try {
            MDMessage mdMessage = new MDMessage();
            String uid = getNodeValueByXPath(node,"./mdUid/text()");

            List<MDIssuer> mdIssuers = getIssuersFromCache();

            for(MDIssuer issuer : mdIssuers) {
                if(Objects.equals(issuer.getUid(), uid)) {
                    mdMessage.setIssuer(issuer);
                    break;
                }
            }

            if(mdMessage.getIssuer() == null) {
                log.debug("No issuer found for UID " + uid + "; will not load message");
                return null;
            }

            mdMessage.setMessageId(getNodeValueByXPath(node,"./messageId/text()"));
            mdMessage.setIssuerId(getNodeValueByXPath(node,"./issuerId/text()"));
            mdMessage.setMethod(getNodeValueByXPath(node,"./method/text()"));
            mdMessage.setSignData(getNodeValueByXPath(node,"./signData/text()"));
            mdMessage.setRequestor(getNodeValueByXPath(node,"./requestor/text()"));
            mdMessage.setTimestamp(getNodeValueByXPath(node,"./timestamp/text()"));
            // A missing notificationId makes Integer.parseInt throw NumberFormatException; the
            // catch below turns that into a null message, which the caller skips.
            mdMessage.setNotificationId(Integer.parseInt(getNodeValueByXPath(node,"./notificationId/text()")));
            mdMessage.setContentType(getNodeValueByXPath(node,"./contentType/text()"));
            mdMessage.setLanguageCode(getNodeValueByXPath(node,"./languageCode/text()"));
            mdMessage.setThreeDSRequestorAppURL(getNodeValueByXPath(node,"./threeDSRequestorAppURL/text()"));

            return mdMessage;
        } catch(Exception e) {
            log.error("Error loading message", e);
            return null;
        }
    }

    private Element createIssuersElement(Document xml, List<MDIssuer> issuers){
        Element root = xml.createElement("Issuers");
        for (int i=0;i<issuers.size();++i){
            MDIssuer issuer = issuers.get(i);
            root.appendChild(createIssuerElement(xml, issuer));
        }
        return root;
    }

    /**
     * Null id, name, alias and logo are left out. At least one URL is required, since an empty
     * collection makes urls[0] throw ArrayIndexOutOfBoundsException. Only the first two URLs in
     * iteration order are stored; for example URLs a, b, c are saved as url a and url2 b.
     */
    private Element createIssuerElement(Document xml, MDIssuer issuer) {
        Element issuerElement = xml.createElement("Issuer");

        if(issuer.getId() != null) {
            addXMLDOMElement(xml, issuerElement, "id", issuer.getId());
        }

        if(issuer.getName() != null) {
            addXMLDOMElement(xml, issuerElement, "name", issuer.getName());
        }

        if(issuer.getAlias() != null) {
            addXMLDOMElement(xml, issuerElement, "alias", issuer.getAlias());
        }

        String[] urls = issuer.getUrls().toArray(new String[0]);
        String url = urls[0];
        String url2 = null;
        if (urls.length >= 2) {
            url2 = urls[1];
        }
        addXMLDOMElement(xml, issuerElement, "url", url);
        if (url2 != null) {
            addXMLDOMElement(xml, issuerElement, "url2", url2);
        }

        addXMLDOMElement(xml, issuerElement, "mduserid", issuer.getUid());

        if(issuer.getLogo() != null) {
            addXMLDOMElement(xml, issuerElement, "logo", issuer.getLogo());
        }

        return issuerElement;
    }

    private Element createMessagesElement(Document xml, List<MDMessage> messages) {
        Element root = xml.createElement("Messages");

        for(int i = 0; i < messages.size(); i++) {
            MDMessage message = messages.get(i);
            root.appendChild(createMessageElement(xml, message));
        }

        return root;
    }

    /**
     * mdUid comes from the attached issuer and is the key loadMessage uses to reattach it; a
     * message with no issuer makes getIssuer().getUid() throw here.
     */
    private Element createMessageElement(Document xml, MDMessage message) {
        Element messageElement = xml.createElement("Message");

        addXMLDOMElement(xml, messageElement, "mdUid", message.getIssuer().getUid());
        addXMLDOMElement(xml, messageElement, "messageId", message.getMessageId());
        addXMLDOMElement(xml, messageElement, "issuerId", message.getIssuerId());

        if(message.getMethod() != null) {
            addXMLDOMElement(xml, messageElement, "method", message.getMethod());
        }

        addXMLDOMElement(xml, messageElement, "signData", message.getSignData());
        addXMLDOMElement(xml, messageElement, "requestor", message.getRequestor());
        addXMLDOMElement(xml, messageElement, "timestamp", message.getTimestamp());
        addXMLDOMElement(xml, messageElement, "notificationId", Integer.toString(message.getNotificationId()));
        addXMLDOMElement(xml, messageElement, "contentType", message.getContentType());
        addXMLDOMElement(xml, messageElement, "languageCode", message.getLanguageCode());
        addXMLDOMElement(xml, messageElement, "threeDSRequestorAppURL", message.getThreeDSRequestorAppURL());

        return messageElement;
    }

    /**
     * Null values are skipped, so optional fields get no element and read back as null.
     */
    private void addXMLDOMElement(Document xml, Element parent, String name, String value) {
        if(value != null) {
            Element ele = xml.createElement(name);
            ele.appendChild(xml.createTextNode(value));
            parent.appendChild(ele);
        }
    }


    // XPATH FUNCTIONS

       private NodeList getNodeListByXPath(Node node, String xpath) throws XPathExpressionException{

        // Callers pass absolute paths, so the context node only needs to belong to the parsed
        // document.
        XPath xp = xPathFactory.newXPath();
        return (NodeList) xp.evaluate(xpath, node, XPathConstants.NODESET);
    }





    /**
     * The first non-empty value is kept in memory; a missing serial reads as null and is looked up
     * again on the next call.
     */
    public String getSerialNumber() {
        if (TextUtils.isEmpty(serialNumber)) {
            try {
                serialNumber = getNodeValueByXPath(getRootElement(), "/ObviNorSettings/serialNumber/text()");
            } catch (Exception e) {
                log.error("Error getting serial number", e);
                return null;
            }
        }
        return serialNumber;
    }

    /**
     * Rewrites the whole document with the new serial and the current version, issuers and
     * messages, then updates the in-memory serial.
     */
    public void setSerialNumber(final String serial) {
        log.info("-> set Serial Number: " + serial);

        saveCache(getClientVersion(), serial, getIssuersFromCache(), getMessages());

        serialNumber = serial;
    }

    // Issuers
    synchronized List<MDIssuer> getIssuersFromCache() {
        List<MDIssuer> issuers = new ArrayList<>();

        try {
            NodeList issuerNodes = getNodeListByXPath(getRootElement(), "/ObviNorSettings/Issuers/Issuer");
            for (int i = 0; issuerNodes != null && i < issuerNodes.getLength(); i++) {
                issuers.add(loadIssuer(issuerNodes.item(i)));
            }
        } catch (Exception e) {
            log.error("Error getting issuers", e);
            issuers = null;
        }

        return issuers;
    }

    /**
     * Parses the whole stored document on each call with a new DocumentBuilder; close runs in
     * finally whether parsing succeeds or throws.
     */
    private synchronized Element getRootElement() throws Exception {

        try {
            DocumentBuilder db = XmlCache.documentBuilderFactory.newDocumentBuilder();
            Document doc = db.parse(XmlCache.cacheStorage.readCache());
            return doc.getDocumentElement();
        } finally {
            XmlCache.cacheStorage.close();
        }
    }

    /**
     * Returns the cached list itself, so a caller that changes it changes the in-memory copy.
     */
    public List<MDMessage> getMessages() {
        if (messages == null) {
            messages = getMessagesFromCache();
        }
        return messages;
    }

    /**
     * Saves the given list, then re-reads the field from storage instead of keeping the argument,
     * so it holds what was written: sorted by timestamp and without messages whose issuer is
     * unknown.
     */
    public void setMessages(List<MDMessage> messages) {
        saveCache(getClientVersion(), getSerialNumber(), getIssuersFromCache(), messages);
        this.messages = getMessagesFromCache();
        onChangedMessages();
    }

    /**
     * Listeners receive the freshly re-read field, not the list the caller passed in.
     */
    private void onChangedMessages() {
        log.debug("Notifying " + messageCacheListeners.size() + " message listeners");
        for(MessageCacheRepository.Listener messageListener : messageCacheListeners) {
            messageListener.onChangedMessages(this.messages);
        }
    }

    /**
     * Messages without a matching issuer are skipped. If loading or sorting throws, the error is
     * logged and the messages gathered so far are returned.
     */
    private synchronized List<MDMessage> getMessagesFromCache() {
        List<MDMessage> messages = new ArrayList<>();
        try {
            NodeList messageNodes =
                    getNodeListByXPath(getRootElement(), "/ObviNorSettings/Messages/Message");

            for (int i = 0; messageNodes != null && i < messageNodes.getLength(); i++) {
                log.debug("Loading message " + (i+1) + " of " + messageNodes.getLength());
                MDMessage message = loadMessage(messageNodes.item(i));
                if(message != null) {
                    messages.add(message);
                } else {
                    log.debug("Message " + (i+1) + " is null and won't be added");
                }
            }
            // Timestamps are compared as strings, not numbers, so "9" sorts after "10"; a null
            // timestamp throws inside the sort and is caught below.
            Collections.sort(messages, new Comparator<MDMessage>() {
                @Override
                public int compare(MDMessage msg1, MDMessage msg2) {
                    String ts1 = msg1.getTimestamp();
                    String ts2 = msg2.getTimestamp();
                    return ts1.compareTo(ts2);
                }
            });
        } catch (Exception e) {
            log.error("Error getting messages", e);
        }

        return messages;
    }

    /**
     * Replaces the first cached message with the same messageId, or appends the message when none
     * matches. The change is made on the cached list, then the whole cache is saved and re-read,
     * so the list comes back sorted by timestamp.
     */
    @Override
    public void mergeMessage(MDMessage message) {
        List<MDMessage> messages = getMessages();

        boolean exists = false;

        for(int i = 0; i < messages.size(); i++) {
            if(Objects.equals(messages.get(i).getMessageId(), message.getMessageId())) {
                messages.set(i, message);
                exists = true;

                break;
            }
        }

        if(!exists) {
            messages.add(message);
        }

        saveCache(getClientVersion(), getSerialNumber(), getIssuersFromCache(), messages);

        this.messages = getMessagesFromCache();
        onChangedMessages();
    }

    /**
     * Removes only the first match; an unknown id still rewrites the document and notifies
     * listeners.
     */
    public void deleteMessage(String messageId) {
        List<MDMessage> messages = getMessages();

        for(int i = 0; i < messages.size(); i++) {
            if(Objects.equals(messages.get(i).getMessageId(), messageId)) {
                messages.remove(i);

                break;
            }
        }

        saveCache(getClientVersion(), getSerialNumber(), getIssuersFromCache(), messages);

        this.messages = getMessagesFromCache();
        onChangedMessages();
    }

    /**
     * Splits the cached messages by their issuer's uid, saves only the kept ones and returns the
     * removed ones. Every loaded message has an issuer, because loadMessage drops those without
     * one.
     */
    public List<MDMessage> deleteMessages(String uid) {
        List<MDMessage> messages = getMessages();
        List<MDMessage> keepMessages = new ArrayList<>();
        List<MDMessage> deleteMessages = new ArrayList<>();

        for(int i = 0; i < messages.size(); i++) {
            if(Objects.equals(messages.get(i).getIssuer().getUid(), uid)) {
                deleteMessages.add(messages.get(i));
            } else {
                keepMessages.add(messages.get(i));
            }
        }

        saveCache(getClientVersion(), getSerialNumber(), getIssuersFromCache(), keepMessages);

        this.messages = getMessagesFromCache();
        onChangedMessages();

        return deleteMessages;
    }

    /**
     * Calls deleteMessages once per stored issuer, so storage is rewritten and listeners notified
     * once per issuer. With no stored issuers nothing is written and an empty list is returned.
     */
    public List<MDMessage> deleteAllMessages() {
        List<MDMessage> deleteMessages = new ArrayList<>();

        for(MDIssuer issuer : getIssuersFromCache()) {
            List<MDMessage> messages = deleteMessages(issuer.getUid());
            deleteMessages.addAll(messages);
        }

        return deleteMessages;
    }

    /**
     * Returns the first cached message with this id, or null when none matches.
     */
    @Override
    public MDMessage getMessage(String messageId) {
        MDMessage foundMessage = null;

        List<MDMessage> messages = getMessages();
        for (MDMessage message : messages) {
            if(Objects.equals(message.getMessageId(), messageId)) {
                foundMessage = message;
                break;
            }
        }

        return foundMessage;
    }

    /**
     * Builds a fresh document, so anything not passed in is dropped from storage. serialNumber,
     * Issuers and Messages are written only when present and non-empty; a null issuers or messages
     * list throws inside the try and is only logged, leaving storage unchanged.
     */
    private void saveCache(String clientVersion, String serial, List<MDIssuer> issuers, List<MDMessage> messages) {
        try {
            Document xml = newXMLDOMDocument();
            Element rootElement = xml.createElement("ObviNorSettings");
            rootElement.setAttribute("version", clientVersion);

            if (serial != null) {
                addXMLDOMElement(xml, rootElement, "serialNumber", serial);
            }

            if (!issuers.isEmpty()) {
                rootElement.appendChild(createIssuersElement(xml, issuers));
            }

            if (!messages.isEmpty()) {
                rootElement.appendChild(createMessagesElement(xml, messages));
            }
            xml.appendChild(rootElement);
            saveToStorage(xml);
        } catch (Exception e) {
            log.error("Saving to cache failed", e);
        }
    }

    /**
     * Reads the version attribute of the stored root. DOM returns an empty string when the
     * attribute is absent, and null is returned only when reading fails.
     */
    private String getClientVersion() {
        String clientVersion = null;
        try {
            clientVersion = getRootElement().getAttribute("version");
        } catch (Exception e) {
            log.error("Error getting client version", e);
        }
        return clientVersion;
    }

    /**
     * Replaces the stored issuers while keeping version, serial and cached messages; messages
     * whose issuer uid is gone are dropped the next time messages are read from storage.
     */
    void saveIssuers(List<MDIssuer> issuers) {
        saveCache(getClientVersion(), getSerialNumber(), issuers, getMessages());
    }
}
