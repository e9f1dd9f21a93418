/* Stand-in for the HERE SDK's GPXDocument (the real SDK is not served here): reads and writes GPX 1.1
 * text. Each track becomes <trk><trkseg> with one <trkpt lat lon> per location, carrying <ele> and <time>
 * when known, and speed, course (bearing) and accuracies in <extensions> under their own namespace, as
 * GPX 1.1 requires. Reading accepts GPX 1.0 or 1.1 tracks (the segments of a track are joined) and throws
 * InstantiationErrorException when the text is not such a document. */
package com.here.sdk.navigation;

import com.here.sdk.core.GeoCoordinates;
import com.here.sdk.core.Location;
import com.here.sdk.core.errors.InstantiationErrorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class GPXDocument {
    private static final String EXTENSIONS_NAMESPACE = "urn:stand-in:gpx-location-extensions";

    public List<GPXTrack> tracks = new ArrayList<>();

    public GPXDocument(List<GPXTrack> tracks) {
        this.tracks = tracks;
    }

    /** Parses GPX text into tracks. */
    public static GPXDocument fromString(String content, GPXOptions options) throws InstantiationErrorException {
        if (content == null || content.trim().isEmpty()) throw new InstantiationErrorException("Empty GPX text");
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (Exception ignored) {
                // Not every parser knows the feature.
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            document = builder.parse(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new InstantiationErrorException("Invalid GPX: " + e.getMessage());
        }
        Element root = document.getDocumentElement();
        if (root == null || !"gpx".equals(name(root))) throw new InstantiationErrorException("Not a GPX document");
        List<GPXTrack> tracks = new ArrayList<>();
        for (Element trk : children(root, "trk")) {
            GPXTrack track = new GPXTrack();
            Element nameElement = first(trk, "name");
            if (nameElement != null) track.name = nameElement.getTextContent().trim();
            for (Element segment : children(trk, "trkseg")) {
                for (Element point : children(segment, "trkpt")) track.locations.add(parsePoint(point));
            }
            tracks.add(track);
        }
        return new GPXDocument(tracks);
    }

    private static Location parsePoint(Element point) throws InstantiationErrorException {
        double latitude, longitude;
        try {
            latitude = Double.parseDouble(point.getAttribute("lat").trim());
            longitude = Double.parseDouble(point.getAttribute("lon").trim());
        } catch (NumberFormatException e) {
            throw new InstantiationErrorException("Invalid trkpt coordinates");
        }
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new InstantiationErrorException("trkpt coordinates out of range");
        }
        Double elevation = number(first(point, "ele"));
        Location location = new Location(elevation != null ? new GeoCoordinates(latitude, longitude, elevation)
                : new GeoCoordinates(latitude, longitude));
        Element time = first(point, "time");
        if (time != null) location.time = parseTime(time.getTextContent().trim());
        Element extensions = first(point, "extensions");
        // GPX 1.0 puts speed and course on the point itself; this writer puts them in <extensions>.
        location.speedInMetersPerSecond = firstNumber(point, extensions, "speed");
        location.bearingInDegrees = firstNumber(point, extensions, "course");
        location.horizontalAccuracyInMeters = firstNumber(point, extensions, "horizontalAccuracy");
        location.verticalAccuracyInMeters = firstNumber(point, extensions, "verticalAccuracy");
        location.bearingAccuracyInDegrees = firstNumber(point, extensions, "courseAccuracy");
        location.speedAccuracyInMetersPerSecond = firstNumber(point, extensions, "speedAccuracy");
        return location;
    }

    private static Double firstNumber(Element point, Element extensions, String name) throws InstantiationErrorException {
        Double value = number(first(point, name));
        return value != null || extensions == null ? value : number(first(extensions, name));
    }

    private static Double number(Element element) throws InstantiationErrorException {
        if (element == null) return null;
        try {
            return Double.parseDouble(element.getTextContent().trim());
        } catch (NumberFormatException e) {
            throw new InstantiationErrorException("Invalid number in <" + name(element) + ">");
        }
    }

    private static Date parseTime(String text) throws InstantiationErrorException {
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (Exception e) {
            try {
                return Date.from(Instant.parse(text));
            } catch (Exception e2) {
                throw new InstantiationErrorException("Invalid time: " + text);
            }
        }
    }

    private static String name(Node node) {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(name(node))) result.add((Element) node);
        }
        return result;
    }

    private static Element first(Element parent, String name) {
        List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Writes the document as GPX 1.1 to the file; false when it cannot be written. */
    public boolean save(String path) {
        try (Writer writer = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8)) {
            writer.write(toXml());
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private String toXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<gpx version=\"1.1\" creator=\"GPXTrackWriter\" xmlns=\"http://www.topografix.com/GPX/1/1\"")
                .append(" xmlns:loc=\"").append(EXTENSIONS_NAMESPACE).append("\">\n");
        for (GPXTrack track : tracks) {
            xml.append("  <trk>\n");
            if (track.name != null) xml.append("    <name>").append(escape(track.name)).append("</name>\n");
            xml.append("    <trkseg>\n");
            List<Location> locations;
            synchronized (track) {
                locations = new ArrayList<>(track.locations);
            }
            for (Location location : locations) {
                GeoCoordinates c = location.coordinates;
                xml.append("      <trkpt lat=\"").append(format(c.latitude)).append("\" lon=\"")
                        .append(format(c.longitude)).append("\">");
                if (c.altitude != null) xml.append("<ele>").append(format(c.altitude)).append("</ele>");
                if (location.time != null) xml.append("<time>").append(location.time.toInstant()).append("</time>");
                StringBuilder extensions = new StringBuilder();
                appendValue(extensions, "speed", location.speedInMetersPerSecond);
                appendValue(extensions, "course", location.bearingInDegrees);
                appendValue(extensions, "horizontalAccuracy", location.horizontalAccuracyInMeters);
                appendValue(extensions, "verticalAccuracy", location.verticalAccuracyInMeters);
                appendValue(extensions, "courseAccuracy", location.bearingAccuracyInDegrees);
                appendValue(extensions, "speedAccuracy", location.speedAccuracyInMetersPerSecond);
                if (extensions.length() > 0) xml.append("<extensions>").append(extensions).append("</extensions>");
                xml.append("</trkpt>\n");
            }
            xml.append("    </trkseg>\n");
            xml.append("  </trk>\n");
        }
        xml.append("</gpx>\n");
        return xml.toString();
    }

    private static void appendValue(StringBuilder xml, String name, Double value) {
        if (value == null || value.isNaN() || value.isInfinite()) return;
        xml.append("<loc:").append(name).append('>').append(format(value)).append("</loc:").append(name).append('>');
    }

    private static String format(double value) {
        String text = String.format(Locale.US, "%.7f", value);
        text = text.replaceAll("0+$", "");
        return text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
