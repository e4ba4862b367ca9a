/*
 * Turns a KML file into a waypoint line and back. parseKml walks the DOM with firstChild, text and
 * number, which fall back to empty text or a default for any missing element. It builds every
 * point in a local list and stores both results only after the last check. writeKml builds the
 * whole XML in a StringBuilder with the same Data names that parseKml looks up, then writes it in
 * one go as UTF-8.
 */
package kml;

import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointInfo;
import com.briritor.kernel.store.sqlite.entity.X8GalbeVanPointLatlngInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads and writes one waypoint line as a KML file. The line's settings are the Document's
 * ExtendedData; each waypoint is a Placemark whose Point holds "longitude,latitude,altitude" and
 * whose ExtendedData holds the waypoint's yaw, gimbal pitch, action, rotation and point of
 * interest. A file without waypoints is refused.
 */
public class KmlHandler {
    /**
     * Both null until the first successful parseKml.
     */
    private X8GalbeVanPointInfo lineInfo;
    private List<X8GalbeVanPointLatlngInfo> latlngInfos;

    public X8GalbeVanPointInfo getLineInfo() {
        return lineInfo;
    }

    public List<X8GalbeVanPointLatlngInfo> getLatlngInfos() {
        return latlngInfos;
    }

    /**
     * Parses the file into getLineInfo and getLatlngInfos; throws when it is no KML or has no
     * waypoint, leaving the previous result in place.
     */
    public void parseKml(String filePath) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // Every external entity or DTD reference resolves to empty text, so parsing never opens
        // another file or a network address.
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        Document document = builder.parse(new File(filePath));
        Element root = document.getDocumentElement();
        if (!"kml".equals(root.getNodeName())) {
            throw new IllegalArgumentException("not a kml file: " + filePath);
        }
        X8GalbeVanPointInfo info = new X8GalbeVanPointInfo();
        Element documentElement = firstChild(root, "Document");
        if (documentElement == null) {
            throw new IllegalArgumentException("no Document in " + filePath);
        }
        // May be null; number then returns its default, so a Document without ExtendedData gives a
        // line of zeros.
        Element lineData = firstChild(documentElement, "ExtendedData");
        info.setName(text(firstChild(documentElement, "name")));
        info.setMapType((int) number(lineData, "mapType", 0));
        info.setType((int) number(lineData, "type", 0));
        info.setSpeed((float) number(lineData, "speed", 0));
        info.setRunByMapOrVedio((int) number(lineData, "runByMapOrVedio", 0));

        List<X8GalbeVanPointLatlngInfo> points = new ArrayList<>();
        // Searches the whole document, so Placemarks nested in Folders count too, in document
        // order.
        NodeList placemarks = document.getElementsByTagName("Placemark");
        for (int i = 0; i < placemarks.getLength(); i++) {
            Element placemark = (Element) placemarks.item(i);
            Element point = firstChild(placemark, "Point");
            if (point == null) {
                continue;
            }
            // A missing coordinates element gives empty text, which splits into one piece and is
            // refused below.
            String[] coordinates = text(firstChild(point, "coordinates")).trim().split(",");
            if (coordinates.length < 2) {
                throw new IllegalArgumentException("bad coordinates in " + filePath);
            }
            Element data = firstChild(placemark, "ExtendedData");
            X8GalbeVanPointLatlngInfo latlng = new X8GalbeVanPointLatlngInfo();
            // Numbered by list size, so Placemarks without a Point leave no gap: for Placemarks
            // without, with and with a Point, the two kept get 0 and 1.
            latlng.setNumber(points.size());
            latlng.setLongitude(Double.parseDouble(coordinates[0].trim()));
            latlng.setLatitude(Double.parseDouble(coordinates[1].trim()));
            // Altitude is optional and defaults to 0.
            latlng.setAltitude(coordinates.length > 2 ? Float.parseFloat(coordinates[2].trim()) : 0f);
            latlng.setYaw((float) number(data, "yaw", 0));
            // The int cast truncates toward zero: a stored gimbalPitch of -12.9 reads as -12.
            latlng.setGimbalPitch((int) number(data, "gimbalPitch", 0));
            latlng.setPointActionCmd((int) number(data, "pointActionCmd", 0));
            latlng.setRoration((int) number(data, "roration", 0));
            latlng.setLatitudePOI(number(data, "latitudePOI", 0));
            latlng.setLongitudePOI(number(data, "longitudePOI", 0));
            latlng.setAltitudePOI((float) number(data, "altitudePOI", 0));
            points.add(latlng);
        }
        if (points.isEmpty()) {
            throw new IllegalArgumentException("no waypoint in " + filePath);
        }
        lineInfo = info;
        latlngInfos = points;
    }

    /**
     * Writes the line and its points to dir/fileName, creating dir when needed.
     */
    public void writeKml(String dir, String fileName, X8GalbeVanPointInfo info,
                         List<X8GalbeVanPointLatlngInfo> points) throws Exception {
        File folder = new File(dir);
        // mkdirs is only tried when the folder is missing; a failure there stops before any file
        // is written.
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        StringBuilder kml = new StringBuilder();
        kml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n<Document>\n")
                .append("<name>").append(escape(info.getName())).append("</name>\n<ExtendedData>\n");
        data(kml, "mapType", info.getMapType());
        data(kml, "type", info.getType());
        data(kml, "speed", info.getSpeed());
        data(kml, "runByMapOrVedio", info.getRunByMapOrVedio());
        kml.append("</ExtendedData>\n");
        for (X8GalbeVanPointLatlngInfo point : points) {
            // The Placemark name is the number plus one, so point 0 shows as 1; parseKml ignores
            // it and renumbers by order.
            kml.append("<Placemark>\n<name>").append(point.getNumber() + 1).append("</name>\n<ExtendedData>\n");
            data(kml, "yaw", point.getYaw());
            data(kml, "gimbalPitch", point.getGimbalPitch());
            data(kml, "pointActionCmd", point.getPointActionCmd());
            data(kml, "roration", point.getRoration());
            data(kml, "latitudePOI", point.getLatitudePOI());
            data(kml, "longitudePOI", point.getLongitudePOI());
            data(kml, "altitudePOI", point.getAltitudePOI());
            // Locale.US keeps the decimal point a dot; a comma locale would print 8,50000000 and
            // break the comma split that parseKml relies on. Eight decimals for longitude and
            // latitude, two for altitude.
            kml.append("</ExtendedData>\n<Point><coordinates>")
                    .append(String.format(Locale.US, "%.8f,%.8f,%.2f", point.getLongitude(), point.getLatitude(),
                            point.getAltitude()))
                    .append("</coordinates></Point>\n</Placemark>\n");
        }
        kml.append("</Document>\n</kml>\n");
        // If writing fails, finally still closes the writer; an existing file of that name is
        // overwritten.
        Writer writer = new OutputStreamWriter(new FileOutputStream(new File(folder, fileName)), "UTF-8");
        try {
            writer.write(kml.toString());
        } finally {
            writer.close();
        }
    }

    private static void data(StringBuilder kml, String name, Object value) {
        // value goes through String.valueOf, so a float speed of 5 is written as 5.0, which
        // parseDouble reads back.
        kml.append("<Data name=\"").append(name).append("\"><value>").append(value).append("</value></Data>\n");
    }

    private static Element firstChild(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct children that are elements count, so whitespace text is skipped; a null
            // parent gives null, so calls can be nested.
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String text(Element element) {
        // Returns all descendant text, or empty text for a missing element, so callers can trim
        // and split without a null check.
        return element == null ? "" : element.getTextContent();
    }

    /** The value of the named Data entry, or def when it is missing. */
    private static double number(Element extendedData, String name, double def) {
        if (extendedData == null) {
            return def;
        }
        // Searches all descendants; the first entry with a matching name wins, and a value that is
        // not a number throws NumberFormatException.
        NodeList entries = extendedData.getElementsByTagName("Data");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            if (name.equals(entry.getAttribute("name"))) {
                return Double.parseDouble(text(firstChild(entry, "value")).trim());
            }
        }
        return def;
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        // Only &, < and > are escaped, which is enough for element text; & goes first so the
        // entities added after it are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
