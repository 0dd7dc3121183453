/*
 * Builds an immutable-looking snapshot of a simulation runner's settings from an XML document,
 * given either as a string or as a file path. Both factories parse with a reader that has external
 * entities switched off, then hand the dom4j Document to the private constructor. The constructor
 * reads the server address, the listener type, the root instrument list and every playBackMetaData
 * block. Root instruments are loaded first because each playback without its own instruments
 * element reuses them.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SimulationRunnerProperties {
    private static final Logger log = Logger.getLogger(SimulationRunnerProperties.class);

    private String serverIp;

    private int serverPort;

    private ArrayList<InstrumentMetaData> rootInstruments = new ArrayList<InstrumentMetaData>();
    private ArrayList<PlayBackMetaData> rootPlayBacks = new ArrayList<PlayBackMetaData>();

    private SimulationWrapperListenerType simulationWrapperListenerType;

    public static SimulationRunnerProperties createFromString(String xml) {
        try {
            SAXReader reader = createReader();
            // the encoding is taken from the xml declaration
            String encodingStr = xml.substring(xml.indexOf("encoding=\"") + 10).split("\"")[0];
            log.info("XML using encoding " + encodingStr);
            // Re-encoding the string with the declared charset keeps the bytes consistent with the
            // declaration the parser will read; an unknown charset name throws
            // UnsupportedEncodingException, wrapped below.
            Document document = reader.read(new ByteArrayInputStream(xml.getBytes(encodingStr)));
            return new SimulationRunnerProperties(document);
        } catch (DocumentException e) {
            throw new PlatformException("Could not read xml", e);
        } catch (UnsupportedEncodingException e) {
            throw new PlatformException("Could not read xml encoding", e);
        }
    }

    public static SimulationRunnerProperties createFromFileName(String fileName) {
        try {
            File file = new File(fileName);
            SAXReader reader = createReader();
            return new SimulationRunnerProperties(reader.read(file));
        } catch (DocumentException e) {
            throw new PlatformException("Could not read xml", e);
        }
    }

    /**
     * Creates a reader that does not resolve external entities.
     */
    private static SAXReader createReader() {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // Failure here is only logged and the reader is still returned, with whatever feature
            // defaults the parser has.
            log.warn("Could not disable external entities", e);
        }
        return reader;
    }

    private SimulationRunnerProperties(Document document) {
        Element root = document.getRootElement();

        // serverIp, serverPort and simulationWrapperListenerType are required: a missing element
        // makes element() return null and throws, a non-numeric port fails parseInt, and the
        // listener text must match an enum constant name exactly.
        serverIp = root.element("serverIp").getText();
        serverPort = Integer.parseInt(root.element("serverPort").getText());
        simulationWrapperListenerType = SimulationWrapperListenerType.valueOf(root.element("simulationWrapperListenerType").getText());

        // Must run before the playback loop, since playbacks without an instruments element copy
        // rootInstruments; at the root itself the fallback adds the still-empty list to itself,
        // leaving it empty.
        loadInstruments(root, rootInstruments);

        Iterator playBackIterator = root.elementIterator("playBackMetaData");
        while (playBackIterator.hasNext()) {
            Element metaData = (Element) playBackIterator.next();

            PlayBackMetaData playBackMetaData = new PlayBackMetaData();

            Element startDate = metaData.element("startDate");
            // Dates use the two-digit-year pattern, e.g. 05/03/21; an absent element leaves the
            // date null.
            playBackMetaData.setPlayBackStartDate(startDate != null ? DateUtils.stringToDate("dd/MM/yy", startDate.getText()) : null);

            Element enedDate = metaData.element("endDate");
            playBackMetaData.setPlayBackEndDate(enedDate != null ? DateUtils.stringToDate("dd/MM/yy", enedDate.getText()) : null);

            Element startHour = metaData.element("startHour");
            // Absent hour and minute elements are stored as -1.
            playBackMetaData.setPlayBackStartHour(startHour != null ? Integer.parseInt(startHour.getText()) : -1);

            Element startMinute = metaData.element("startMinute");
            playBackMetaData.setPlayBackStartMinute(startMinute != null ? Integer.parseInt(startMinute.getText()) : -1);

            Element endHour = metaData.element("endHour");
            playBackMetaData.setPlayBackEndHour(endHour != null ? Integer.parseInt(endHour.getText()) : -1);

            Element endMinute = metaData.element("endMinute");
            playBackMetaData.setPlayBackEndMinute(endMinute != null ? Integer.parseInt(endMinute.getText()) : -1);

            Element sendSnapshotOnStartTime = metaData.element("sendSnapshotOnStartTime");
            // False when the element is absent or its text is anything other than true, ignoring
            // case.
            playBackMetaData.setSendSnapshotOnStartTime(sendSnapshotOnStartTime != null && Boolean.parseBoolean(sendSnapshotOnStartTime.getText()));

            Element syncMsgsWithAcks = metaData.element("syncMsgsWithAcks");
            playBackMetaData.setSyncMsgsWithAcks(syncMsgsWithAcks != null && Boolean.parseBoolean(syncMsgsWithAcks.getText()));

            loadInstruments(metaData, playBackMetaData.getInstruments());

            rootPlayBacks.add(playBackMetaData);
        }
    }

    /**
     * Fills list from the instrument children of metaData, or falls back to the root instruments
     * when no instruments element exists; the fallback copies references, so playbacks share the
     * same InstrumentMetaData objects.
     */
    private void loadInstruments(Element metaData, List<InstrumentMetaData> list) {
        Element instruments = metaData.element("instruments");

        if (instruments != null) {
            Iterator instrumentIterator = instruments.elementIterator("instrument");
            while (instrumentIterator.hasNext()) {
                Element instrument = (Element) instrumentIterator.next();

                InstrumentMetaData instrumentMetaData = new InstrumentMetaData();

                Element name = instrument.element("name");
                // Optional text fields default to an empty string, index to -1 and baseAsset to
                // null.
                instrumentMetaData.setName(name != null ? name.getText() : "");

                Element localId = instrument.element("localId");
                instrumentMetaData.setLocalId(localId != null ? localId.getText() : "");

                Element remoteId = instrument.element("remoteId");
                instrumentMetaData.setRemoteId(remoteId != null ? remoteId.getText() : "");

                // type is required; a missing element throws.
                instrumentMetaData.setType(TradableType.fromString(instrument.element("type").getText()));

                Element index = instrument.element("index");
                instrumentMetaData.setIndex(index != null ? Integer.parseInt(index.getText()) : -1);

                Element baseAsset = instrument.element("baseAsset");
                instrumentMetaData.setBaseAsset(baseAsset != null ? TABaseAsset.valueOf(baseAsset.getText()) : null);

                Element feedName = instrument.element("feedName");
                instrumentMetaData.setFeedName(feedName != null ? feedName.getText() : "");

                loadEvents(instrument, instrumentMetaData.getEvents());

                list.add(instrumentMetaData);
            }
        } else {
            // no own instruments: fall back to the root ones
            list.addAll(rootInstruments);
        }
    }

    /**
     * Adds one EventMetaData per event child; no events element leaves list unchanged.
     */
    private void loadEvents(Element metaData, List<EventMetaData> list) {
        Element instruments = metaData.element("events");
        if (instruments != null) {
            Iterator eventIterator = instruments.elementIterator("event");
            while (eventIterator.hasNext()) {
                Element event = (Element) eventIterator.next();

                // Both attributes are required and must name enum constants exactly, otherwise
                // valueOf throws.
                EventType eventType = EventType.valueOf(event.attributeValue("eventType"));
                FieldType fieldType = FieldType.valueOf(event.attributeValue("fieldType"));

                list.add(new EventMetaData(eventType, fieldType));
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by callers are seen by this object.
     */
    public List<PlayBackMetaData> getRecordingsMetaData() {
        return rootPlayBacks;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    /**
     * Same value as getSimulationWrapperListenerType.
     */
    public SimulationWrapperListenerType getListenerType() {
        return simulationWrapperListenerType;
    }

    public SimulationWrapperListenerType getSimulationWrapperListenerType() {
        return simulationWrapperListenerType;
    }
}
