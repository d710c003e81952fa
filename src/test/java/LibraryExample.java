/*
 * Runs the library's public calls once, in order, as a usage example. It opens the dongle,
 * switches on and initialises its I2C bus, scans the bus, and writes four GBTX registers. It then
 * reads those registers back and decodes the first one as a power-up state. Next it marshals two
 * signal descriptions to formatted XML and parses that XML back with the same JAXB context. Last,
 * it opens the About window and waits until the window is closed.
 */
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import Tree.Location;
import Tree.Reduced.ReducedSignal;
import Tree.Reduced.ReducedSignals;
import aboutme.Aboutme;
import dongle.Dongle;
import telletia.GBTXState;
import telletia.Utils;

/** The library's calls in one run: the dongle, a GBTX state code, the signals XML, the About window. */
public class LibraryExample {

    public static void main(final String[] args) throws Exception {
        final byte gbtx = 1;
        final Dongle dongle = new Dongle(false);
        System.out.println("dongle connected: " + dongle.getDongleStatus());
        Dongle.printHexString("firmware version: ", dongle.getFirmwareVersion());
        dongle.i2cEnable(true);
        dongle.i2cInit();
        Dongle.printHexString("I2C devices: ", dongle.i2cScan(0, 127));
        dongle.gbtx_burstWrite(gbtx, 254, new byte[] { 0x19, 0x2a, 0x3b, (byte) 0xc4 });
        final byte[] registers = dongle.gbtx_read(gbtx, 254, 4);
        Dongle.printHexString("registers 254-257: ", registers);

        // the five low bits as a power-up state code; codes above Idle are "other"
        final int code = Utils.getDecValue(registers[0], 4, 0);
        // The first byte written is 0x19, so bits 4..0 give 25, which maps to Idle. Math.min
        // clamps any larger 5-bit code, up to 31, so values() is never indexed past the other
        // constant.
        System.out.println("state: " + GBTXState.values()[Math.min(code, GBTXState.other.ordinal())]);

        final List<ReducedSignal> signals = new ArrayList<>();
        // The constructor arguments are name, triplicated flag, value, locations and bit count, as
        // the test's XML attributes show. Each Location is a start address, a first bit index and
        // a last bit index.
        signals.add(new ReducedSignal("txReady", true, 5, new ArrayList<>(List.of(new Location(254, 0, 2), new Location(255, 0, 2))), 3));
        signals.add(new ReducedSignal("rxPolarity", false, 1, new ArrayList<>(List.of(new Location(256, 7, 7))), 1));
        final JAXBContext context = JAXBContext.newInstance(ReducedSignals.class);
        final Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        final StringWriter xml = new StringWriter();
        marshaller.marshal(new ReducedSignals(signals), xml);
        System.out.println(xml);
        final ReducedSignals read = (ReducedSignals) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        System.out.println("read back: " + read.getSignals().size() + " signals, first " + read.getSignals().get(0).getName());

        Aboutme.runme(args);
        // Waiting for an empty task to run on the event thread lets the window creation that runme
        // queued finish first, so the poll below sees the frame.
        EventQueue.invokeAndWait(() -> { });
        // The About window only hides when closed; the example ends then.
        while (List.of(Frame.getFrames()).stream().anyMatch(Frame::isVisible)) {
            Thread.sleep(200);
        }
        // A closed About frame stays displayable, which keeps AWT's event thread alive, so the JVM
        // is stopped explicitly.
        System.exit(0);
    }
}
