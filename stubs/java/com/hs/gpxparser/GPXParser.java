// Stand-in for com.hs.gpxparser.GPXParser (the gpx-parser library, not served): reads a GPX 1.0/1.1
// document (metadata, wpt, rte, trk) from a stream with javax.xml (DOM), the form GPXWriter writes.
package com.hs.gpxparser;

import com.hs.gpxparser.modal.Copyright;
import com.hs.gpxparser.modal.Email;
import com.hs.gpxparser.modal.GPX;
import com.hs.gpxparser.modal.Metadata;
import com.hs.gpxparser.modal.Person;
import com.hs.gpxparser.modal.Route;
import com.hs.gpxparser.modal.Track;
import com.hs.gpxparser.modal.TrackSegment;
import com.hs.gpxparser.modal.Waypoint;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Only part of GPX is read: points keep ele, time, name, cmt and desc, and extensions elements are
 * skipped. The library's parser also reads sym, type, links and fix data, and reads extensions
 * through its extension parsers.
 */
public class GPXParser {

    public GPX parseGPX(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        if (!"gpx".equals(name(root))) {
            throw new SAXException("Not a GPX document: " + name(root));
        }

        GPX gpx = new GPX();
        if (root.hasAttribute("version")) gpx.setVersion(root.getAttribute("version"));
        if (root.hasAttribute("creator")) gpx.setCreator(root.getAttribute("creator"));

        for (Element e : children(root, null)) {
            switch (name(e)) {
                case "metadata":
                    gpx.setMetadata(parseMetadata(e));
                    break;
                case "wpt":
                    gpx.getWaypoints().add(parsePoint(e));
                    break;
                case "rte":
                    gpx.getRoutes().add(parseRoute(e));
                    break;
                case "trk":
                    gpx.getTracks().add(parseTrack(e));
                    break;
                default:
                    break;
            }
        }
        return gpx;
    }

    /**
     * Metadata links, keywords and bounds are dropped here, though the library's Metadata holds
     * them.
     */
    private Metadata parseMetadata(Element e) {
        Metadata m = new Metadata();
        m.setName(text(e, "name"));
        m.setDesc(text(e, "desc"));
        String time = text(e, "time");
        if (time != null) m.setTime(GPXConstants.parseTime(time));
        for (Element a : children(e, "author")) {
            Person p = new Person();
            p.setName(text(a, "name"));
            for (Element mail : children(a, "email")) {
                p.setEmail(new Email(mail.getAttribute("id"), mail.getAttribute("domain")));
            }
            m.setAuthor(p);
        }
        for (Element c : children(e, "copyright")) {
            Copyright copyright = new Copyright(c.getAttribute("author"));
            copyright.setYear(text(c, "year"));
            m.setCopyright(copyright);
        }
        return m;
    }

    /**
     * Routes lose cmt, desc, src and type, which the library's parser reads.
     */
    private Route parseRoute(Element e) {
        Route r = new Route();
        r.setName(text(e, "name"));
        r.setNumber(integer(text(e, "number")));
        ArrayList<Waypoint> points = new ArrayList<>();
        for (Element p : children(e, "rtept")) {
            points.add(parsePoint(p));
        }
        r.setRoutePoints(points);
        return r;
    }

    /**
     * Tracks lose desc, src and links, which the library's parser reads.
     */
    private Track parseTrack(Element e) {
        Track t = new Track();
        t.setName(text(e, "name"));
        t.setComment(text(e, "cmt"));
        t.setNumber(integer(text(e, "number")));
        t.setType(text(e, "type"));
        for (Element s : children(e, "trkseg")) {
            TrackSegment segment = new TrackSegment();
            for (Element p : children(s, "trkpt")) {
                segment.addWaypoint(parsePoint(p));
            }
            t.addTrackSegment(segment);
        }
        return t;
    }

    private Waypoint parsePoint(Element e) {
        Waypoint w = new Waypoint(Double.parseDouble(e.getAttribute("lat")), Double.parseDouble(e.getAttribute("lon")));
        String ele = text(e, "ele");
        if (ele != null) w.setElevation(Double.valueOf(ele.trim()));
        String time = text(e, "time");
        if (time != null) w.setTime(GPXConstants.parseTime(time));
        w.setName(text(e, "name"));
        w.setComment(text(e, "cmt"));
        w.setDescription(text(e, "desc"));
        return w;
    }

    private static String name(Node n) {
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    /** Child elements of e, all of them when tag is null. */
    private static List<Element> children(Element e, String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE && (tag == null || tag.equals(name(n)))) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /** Text of the first child element with this tag, or null. */
    private static String text(Element e, String tag) {
        List<Element> list = children(e, tag);
        return list.isEmpty() ? null : list.get(0).getTextContent();
    }

    private static Integer integer(String text) {
        return text == null ? null : Integer.valueOf(text.trim());
    }
}
