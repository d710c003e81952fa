import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Window with two buttons that flash a firmware image onto the dongle by running bootload.exe from
 * the dongleFW folder, echoing the tool's output into a text pane.
 */
public class updateDongle {

	private JFrame frame;
	private JTextPane textPane;
	private StyledDocument doc = null;
	private SimpleAttributeSet keyWord = new SimpleAttributeSet();
	private JButton btnUpdateTod;

	/**
	 * Launch the application.
	 */
	public static void main(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
				    // This look and feel exists only on Windows; elsewhere the exception is printed
				    // and the window opens with the default one.
				    try {
				        UIManager.setLookAndFeel ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
				    } catch (final Exception e) {
				        e.printStackTrace();
				    }
					updateDongle window = new updateDongle();
					window.frame.setVisible(true);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public updateDongle() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		frame = new JFrame();
		frame.setBounds(100, 100, 450, 457);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(null);

		final JButton btnUpdateToc = new JButton("update to 1.c");
		btnUpdateToc.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (searchForBoot()) {
					try {
						// doc is only assigned at the end of initialize; listeners run later on
						// the event thread, so it is set by then.
						doc.insertString(doc.getLength(), "Start writing... \n", keyWord);
					} catch (final BadLocationException e1) {
						e1.printStackTrace();
					}
					writeDongleFW("1c");
				} else {
					failed();
				}
				try {
					// Appended whether or not the dongle was found or the write succeeded.
					doc.insertString(doc.getLength(), "Done - restart dongle\n", keyWord);
				} catch (final BadLocationException e1) {
					e1.printStackTrace();
				}
			}
		});
		btnUpdateToc.setBounds(10, 11, 147, 46);
		frame.getContentPane().add(btnUpdateToc);

		textPane = new JTextPane();
		textPane.setBounds(10, 170, 414, 220);
		frame.getContentPane().add(textPane);
		frame.setVisible(true);
		textPane.setText("Starting update..\n");

		btnUpdateTod = new JButton("update to 1.d");
		btnUpdateTod.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				if (searchForBoot()) {
					try {
						doc.insertString(doc.getLength(), "Start writing... \n", keyWord);
					} catch (final BadLocationException e1) {
						e1.printStackTrace();
					}
					writeDongleFW("1d");
				} else {
					failed();
				}
				try {
					doc.insertString(doc.getLength(), "Done - restart dongle\n", keyWord);
				} catch (final BadLocationException e1) {
					e1.printStackTrace();
				}
			}
		});
		btnUpdateTod.setBounds(10, 68, 147, 46);
		frame.getContentPane().add(btnUpdateTod);

		// The scroll pane takes textPane as its view, which moves it out of the content pane,
		// where it was added above.
		final JScrollPane scrollPane = new JScrollPane(textPane);
		scrollPane.setBounds(10, 170, 414, 220);
		frame.getContentPane().add(scrollPane);

		final JLabel lblV = new JLabel("v2016.06.10");
		lblV.setHorizontalAlignment(SwingConstants.RIGHT);
		lblV.setBounds(353, 399, 71, 14);
		frame.getContentPane().add(lblV);

		final JLabel lblGbtxTeam = new JLabel("hw-support@mail.example");
		lblGbtxTeam.setHorizontalAlignment(SwingConstants.LEFT);
		lblGbtxTeam.setBounds(10, 399, 231, 14);
		frame.getContentPane().add(lblGbtxTeam);

		doc = textPane.getStyledDocument();
	}

	/**
	 * Runs the bootloader's search, copies its standard output into the pane, then waits for it to
	 * exit. Returns false if the process cannot be started or the wait is interrupted.
	 */
	private boolean searchForBoot() {
		boolean foundDongle = false;
		try {
			// The cd makes dongleFW, relative to this program's working directory, the working
			// directory for bootload.exe.
			final Process p = Runtime.getRuntime().exec("cmd /c \"cd dongleFW && bootload.exe -f\"");
			// The error output isn't shown; it is only read away.
			readErrorOutput(p, OutputStream.nullOutputStream());
			final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line = "";
			while ((line = reader.readLine()) != null) {
				try {
					doc.insertString(doc.getLength(), line + "\n", keyWord);
					// The flag is overwritten on every line, so only the last line counts: "found
					// dongle" then "ok" gives false.
					if (line.contains("found dongle")) {
						foundDongle = true;
					}else{
						foundDongle = false;
					}
					doc.insertString(doc.getLength(), "Done - found dongle = " + foundDongle + "\n", keyWord);
				} catch (final Exception e1) {
					System.out.println(e1);
				}
			}
			reader.close();
			p.waitFor();
			return foundDongle;
		} catch (final IOException e1) {
			System.err.println("error e1");
		} catch (final InterruptedException e2) {
			System.err.println("error e2");
		}

		return foundDongle;

	}

	/**
	 * The version is placed in the image file name, so "1c" flashes usb_i2c_1c.hex.
	 */
	private boolean writeDongleFW(final String version) {
		boolean foundDongle = false;
		try {
			final Process p = Runtime.getRuntime().exec("cmd /c \"cd dongleFW && bootload.exe -r usb_i2c_" + version + ".hex\"");
			final BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// The error output is gathered while the standard output is read.
			final ByteArrayOutputStream errorOutput = new ByteArrayOutputStream();
			final Thread errorReader = readErrorOutput(p, errorOutput);
			
			String line = "";
			while ((line = reader.readLine()) != null) {
				try {
					doc.insertString(doc.getLength(), line + "\n", keyWord);
				} catch (final Exception e1) {
					System.out.println(e1);
				}
			}
			reader.close();
			errorReader.join();
			p.waitFor();
			final BufferedReader stdError = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(errorOutput.toByteArray())));
			
			// Error output is shown only after standard output is exhausted, so it always appears
			// after the normal lines.
			while ((line = stdError.readLine()) != null) {
				try {
					doc.insertString(doc.getLength(), line + "\n", keyWord);
				} catch (final Exception e1) {
					System.out.println(e1);
				}
			}
			
			return foundDongle;
		} catch (final IOException e1) {
			System.err.println("error e1");
		} catch (final InterruptedException e2) {
			System.err.println("error e2");
		}

		return foundDongle;

	}

	/**
	 * Copies the process's error output into target on a thread of its own, so that a full pipe
	 * can't block the process while its standard output is read; the thread ends with that output.
	 */
	private static Thread readErrorOutput(final Process p, final OutputStream target) {
		final Thread errorReader = new Thread(new Runnable() {
			public void run() {
				try (InputStream errorStream = p.getErrorStream()) {
					errorStream.transferTo(target);
				} catch (final IOException e1) {
					System.err.println("error e1");
				}
			}
		});
		errorReader.start();
		return errorReader;
	}

	private void failed(){
		try{doc.insertString(doc.getLength(), "FAILED.... retry or contact hw-support@mail.example\n", keyWord);
		} catch (final Exception e1) {
			System.out.println(e1);
		}
	}
}
