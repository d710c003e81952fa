/*
 * Checks the JAXB mapping of the signal classes in two steps. The first step marshals two signals
 * and parses the output with plain DOM, which pins the element and attribute names of the written
 * XML. The second step unmarshals the same text with the same context and compares each field of
 * each signal in list order. Together the two steps make sure that renaming a mapped element or
 * attribute breaks the test, even when the round trip alone would still work.
 */
package Tree.Reduced;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import Tree.Location;

public class ReducedSignalsTest {

    @Test
    public void signalsAreWrittenAsXmlAndReadBack() throws Exception {
        final ReducedSignals signals = new ReducedSignals(new ArrayList<>(List.of(
                new ReducedSignal("txReady", true, 5,
                        new ArrayList<>(List.of(new Location(12, 0, 2), new Location(13, 0, 2), new Location(14, 0, 2))), 3),
                new ReducedSignal("rxPolarity", false, 1, new ArrayList<>(List.of(new Location(300, 7, 7))), 1))));
        final JAXBContext context = JAXBContext.newInstance(ReducedSignals.class);
        final StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(signals, xml);

        final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml.toString()))).getDocumentElement();
        // The root element is Signals and each entry is a Signal element. The name, triplicated
        // and numberBits fields are written as attributes, and value is written as a child
        // element.
        assertEquals("Signals", root.getTagName());
        assertEquals(2, root.getElementsByTagName("Signal").getLength());
        final Element signal = (Element) root.getElementsByTagName("Signal").item(0);
        assertEquals("txReady", signal.getAttribute("name"));
        assertEquals("true", signal.getAttribute("triplicated"));
        assertEquals("3", signal.getAttribute("numberBits"));
        assertEquals("5", signal.getElementsByTagName("value").item(0).getTextContent());
        // getElementsByTagName searches all descendants. It is called on the first Signal element,
        // so it counts only that signal's three locations.
        assertEquals(3, signal.getElementsByTagName("location").getLength());
        // Item 1 is the second location, built as Location(13, 0, 2), so its attributes must read
        // 13, 0 and 2.
        final Element location = (Element) signal.getElementsByTagName("location").item(1);
        assertEquals("13", location.getAttribute("startAddress"));
        assertEquals("0", location.getAttribute("startBitIndex"));
        assertEquals("2", location.getAttribute("lastBitIndex"));

        final ReducedSignals read = (ReducedSignals) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertEquals(signals.getSignals().size(), read.getSignals().size());
        for (int i = 0; i < signals.getSignals().size(); i++) {
            final ReducedSignal written = signals.getSignals().get(i);
            final ReducedSignal back = read.getSignals().get(i);
            assertEquals(written.getName(), back.getName());
            assertEquals(written.isTriplicated(), back.isTriplicated());
            assertEquals(written.getNumberBits(), back.getNumberBits());
            assertEquals(written.getValue(), back.getValue());
            // List.equals compares element by element with Location.equals, so the number, the
            // order and each field of the locations must survive the round trip.
            assertEquals(written.getLocations(), back.getLocations());
        }
    }
}
