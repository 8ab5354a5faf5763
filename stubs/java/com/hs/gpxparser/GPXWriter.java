// Stand-in for com.hs.gpxparser.GPXWriter (the gpx-parser library, not served): writes a GPX 1.1
// document (metadata, wpt, rte, trk) to a stream with javax.xml (DOM and a Transformer).
package com.hs.gpxparser;

import com.hs.gpxparser.modal.Copyright;
import com.hs.gpxparser.modal.GPX;
import com.hs.gpxparser.modal.Metadata;
import com.hs.gpxparser.modal.Person;
import com.hs.gpxparser.modal.Route;
import com.hs.gpxparser.modal.Track;
import com.hs.gpxparser.modal.TrackSegment;
import com.hs.gpxparser.modal.Waypoint;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.OutputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Only the fields this GPXParser reads are written. No sym, type, link, fix data, bounds, keywords
 * or extensions are output, though the library's writer outputs them.
 */
public class GPXWriter {

    public void writeGPX(GPX gpx, OutputStream out) throws ParserConfigurationException, TransformerException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();

        Element root = doc.createElementNS(GPXConstants.NAMESPACE, "gpx");
        root.setAttribute("version", gpx.getVersion() != null ? gpx.getVersion() : "1.1");
        root.setAttribute("creator", gpx.getCreator() != null ? gpx.getCreator() : GPXConstants.CREATOR);
        doc.appendChild(root);

        if (gpx.getMetadata() != null) {
            writeMetadata(doc, root, gpx.getMetadata());
        }
        for (Waypoint w : gpx.getWaypoints()) {
            writePoint(doc, root, "wpt", w);
        }
        // Routes get only name, number and points; cmt, desc, src and type are left out, unlike
        // the library's writer.
        for (Route r : gpx.getRoutes()) {
            Element rte = child(doc, root, "rte");
            text(doc, rte, "name", r.getName());
            text(doc, rte, "number", r.getNumber() != null ? String.valueOf(r.getNumber()) : null);
            if (r.getRoutePoints() != null) {
                for (Waypoint w : r.getRoutePoints()) {
                    writePoint(doc, rte, "rtept", w);
                }
            }
        }
        // Tracks get no desc, src or links, which the library's writer writes.
        for (Track t : gpx.getTracks()) {
            Element trk = child(doc, root, "trk");
            text(doc, trk, "name", t.getName());
            text(doc, trk, "cmt", t.getComment());
            text(doc, trk, "number", t.getNumber() != null ? String.valueOf(t.getNumber()) : null);
            text(doc, trk, "type", t.getType());
            if (t.getTrackSegments() != null) {
                for (TrackSegment s : t.getTrackSegments()) {
                    Element seg = child(doc, trk, "trkseg");
                    for (Waypoint w : s.getWaypoints()) {
                        writePoint(doc, seg, "trkpt", w);
                    }
                }
            }
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }

    private void writeMetadata(Document doc, Element root, Metadata m) {
        Element md = child(doc, root, "metadata");
        text(doc, md, "name", m.getName());
        text(doc, md, "desc", m.getDesc());
        Person author = m.getAuthor();
        if (author != null) {
            Element a = child(doc, md, "author");
            text(doc, a, "name", author.getName());
            if (author.getEmail() != null) {
                Element e = child(doc, a, "email");
                e.setAttribute("id", author.getEmail().getId());
                e.setAttribute("domain", author.getEmail().getDomain());
            }
        }
        Copyright c = m.getCopyright();
        if (c != null) {
            Element ce = child(doc, md, "copyright");
            ce.setAttribute("author", c.getAuthor());
            text(doc, ce, "year", c.getYear());
        }
        time(doc, md, m.getTime());
    }

    /** GPX 1.1 order inside a point: ele, time, name, cmt, desc. */
    private void writePoint(Document doc, Element parent, String tag, Waypoint w) {
        Element p = child(doc, parent, tag);
        p.setAttribute("lat", String.valueOf(w.getLatitude()));
        p.setAttribute("lon", String.valueOf(w.getLongitude()));
        text(doc, p, "ele", w.getElevation() != null ? String.valueOf(w.getElevation()) : null);
        time(doc, p, w.getTime());
        text(doc, p, "name", w.getName());
        text(doc, p, "cmt", w.getComment());
        text(doc, p, "desc", w.getDescription());
    }

    private Element child(Document doc, Element parent, String tag) {
        Element e = doc.createElementNS(GPXConstants.NAMESPACE, tag);
        parent.appendChild(e);
        return e;
    }

    private void text(Document doc, Element parent, String tag, String value) {
        if (value == null) return;
        child(doc, parent, tag).setTextContent(value);
    }

    private void time(Document doc, Element parent, Date date) {
        if (date == null) return;
        text(doc, parent, "time", GPXConstants.formatTime(date));
    }
}
