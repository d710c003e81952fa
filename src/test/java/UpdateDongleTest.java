/*
 * Drives the updater's window through three clicks of its update button and checks the log text
 * after each click. The device list file decides whether a dongle is found. The first click uses
 * the image file as it is on disk and expects 0 data bytes written. The second click replaces the
 * image with a full 64 KB one and restores the original bytes afterwards. The third click lists no
 * device and expects the failure message. Each click runs on the event thread and waits for it to
 * finish, so each assertion reads the pane only after that click's handler has returned.
 */
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import org.junit.Test;

/** The updater's window, started by its main, flashing through stubs/cmd and stubs/bootload.exe. */
public class UpdateDongleTest {

    @Test(timeout = 30000)
    public void updateButtonFlashesAListedDongleAndFailsWithout() throws Exception {
        final Path devices = Paths.get(System.getenv("DONGLE_STUB_DEVICES"));
        updateDongle.main(new String[0]);
        EventQueue.invokeAndWait(() -> { });
        JButton update = null;
        JTextPane pane = null;
        for (final Frame frame : Frame.getFrames()) {
            // Every frame is cast to JFrame. The button is found by its label, and the log pane is
            // taken as the view of the one scroll pane.
            for (final Component part : ((JFrame) frame).getContentPane().getComponents()) {
                if (part instanceof JButton && "update to 1.d".equals(((JButton) part).getText())) {
                    update = (JButton) part;
                } else if (part instanceof JScrollPane) {
                    pane = (JTextPane) ((JScrollPane) part).getViewport().getView();
                }
            }
        }
        final JButton button = update;

        Files.writeString(devices, "16c0:05df\n");
        EventQueue.invokeAndWait(button::doClick);
        String text = pane.getText();
        assertTrue(text, text.contains("found dongle\nDone - found dongle = true\nStart writing... \n"
                + "usb_i2c_1d.hex: 0 data bytes written\nwrite ok\nDone - restart dongle\n"));

        // A 64 KB image: the tool's progress lines overfill the pipe of its error output.
        final Path image = Paths.get("dongleFW", "usb_i2c_1d.hex");
        final byte[] blankImage = Files.readAllBytes(image);
        final StringBuilder records = new StringBuilder();
        final StringBuilder progress = new StringBuilder();
        for (int address = 0; address < 0x10000; address += 16) {
            // Each Intel HEX data record holds 16 bytes of 0xFF, and its checksum is the two's
            // complement of the sum of its record bytes. For example, at address 0x0010 the sum is
            // 0x10 + 0x00 + 0x10 + 0x00 + 16 * 0xFF = 0x1010, so the checksum is 0xF0. The loop
            // runs 4096 times, which gives 65536 bytes.
            records.append(String.format(":10%04X00FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF%02X\n", address,
                    (-0x10 - (address >> 8) - (address & 0xFF) - 16 * 0xFF) & 0xFF));
            progress.append(String.format("wrote 16 bytes at 0x%04X\n", address));
        }
        try {
            // ":00000001FF" is the Intel HEX end-of-file record. The finally block puts the
            // original bytes back even when the click throws, so the first click of the next run
            // still sees 0 data bytes.
            Files.writeString(image, records + ":00000001FF\n");
            EventQueue.invokeAndWait(button::doClick);
        } finally {
            Files.write(image, blankImage);
        }
        text = pane.getText();
        // The progress lines are expected after "write ok", all 4096 of them. The test's 30-second
        // timeout turns a stalled tool into a failure instead of a hang.
        assertTrue(text, text.endsWith("usb_i2c_1d.hex: 65536 data bytes written\nwrite ok\n"
                + progress + "Done - restart dongle\n"));

        Files.writeString(devices, "");
        EventQueue.invokeAndWait(button::doClick);
        text = pane.getText();
        assertTrue(text, text.endsWith("Done - found dongle = false\n"
                + "FAILED.... retry or contact hw-support@mail.example\nDone - restart dongle\n"));
    }
}
