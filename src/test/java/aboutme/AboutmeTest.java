/*
 * Opens the About window through runme and checks its labels, then sends it a window-closing
 * event. After the event the window must be invisible but still displayable, which means closing
 * hides the window without disposing of it.
 */
package aboutme;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.Test;

public class AboutmeTest {

    @Test
    public void runmeOpensTheWindowAndClosingOnlyHidesIt() throws Exception {
        Aboutme.runme(new String[0]);
        EventQueue.invokeAndWait(() -> { });
        JFrame about = null;
        for (final Frame frame : Frame.getFrames()) {
            if ("About me".equals(frame.getTitle()) && frame.isVisible()) {
                about = (JFrame) frame;
            }
        }
        final List<String> labels = new ArrayList<>();
        for (final Component part : about.getContentPane().getComponents()) {
            // Every component in the content pane is cast to JLabel, so any other kind of
            // component added to the window would make this loop throw.
            labels.add(((JLabel) part).getText());
        }
        assertTrue(labels.toString(), labels.contains("tech support: hw-support@mail.example"));
        assertTrue(labels.toString(), labels.contains("developer@mail.example"));

        // The lambda below needs an effectively final variable, and about is reassigned inside the
        // search loop.
        final JFrame window = about;
        EventQueue.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
        assertFalse(window.isVisible());
        assertTrue(window.isDisplayable());
    }
}
