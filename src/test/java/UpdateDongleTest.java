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

    @Test
    public void updateButtonFlashesAListedDongleAndFailsWithout() throws Exception {
        final Path devices = Paths.get(System.getenv("DONGLE_STUB_DEVICES"));
        updateDongle.main(new String[0]);
        EventQueue.invokeAndWait(() -> { });
        JButton update = null;
        JTextPane pane = null;
        for (final Frame frame : Frame.getFrames()) {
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

        Files.writeString(devices, "");
        EventQueue.invokeAndWait(button::doClick);
        text = pane.getText();
        assertTrue(text, text.endsWith("Done - found dongle = false\n"
                + "FAILED.... retry or contact hw-support@mail.example\nDone - restart dongle\n"));
    }
}
