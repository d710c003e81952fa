/*
 * Shows a fixed-size About window made of text labels: a heading, the team line, and contact
 * lines. runme queues the frame's creation on the Swing event thread, so the window is built and
 * shown there; any exception while building it is only printed.
 */
package aboutme;

import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class Aboutme extends JFrame {

	private JPanel contentPane;

	/**
	 * Launch the application.
	 */
	public static void runme(final String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					Aboutme frame = new Aboutme();
					frame.setVisible(true);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public Aboutme() {
		setResizable(false);
		setTitle("About me");
		// Closing only hides the window; the frame object stays alive and the process keeps
		// running.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setBounds(100, 100, 568, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With no layout manager, each label sits exactly at the pixel bounds given to setBounds,
		// so moving or resizing one means editing its numbers.
		contentPane.setLayout(null);
		
		JLabel lblAboutMe = new JLabel("About me...");
		lblAboutMe.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblAboutMe.setBounds(10, 11, 286, 14);
		contentPane.add(lblAboutMe);
		
		JLabel lblAGbtxAnd = new JLabel("A GBTX team production");
		lblAGbtxAnd.setBounds(20, 36, 404, 14);
		contentPane.add(lblAGbtxAnd);
		
		JLabel lblPedroleitaocernch = new JLabel("developer@mail.example");
		// Trailing alignment across this label's 522-pixel width pushes the text to the right
		// edge, near the bottom of the 300-pixel-high window.
		lblPedroleitaocernch.setHorizontalAlignment(SwingConstants.TRAILING);
		lblPedroleitaocernch.setBounds(20, 237, 522, 14);
		contentPane.add(lblPedroleitaocernch);
		
		JLabel lblTechSupport = new JLabel("tech support: hw-support@mail.example");
		lblTechSupport.setBounds(40, 122, 384, 14);
		contentPane.add(lblTechSupport);
		
		JLabel lblDidWeForgot = new JLabel("Did we forget anything? Something's not working?");
		lblDidWeForgot.setBounds(30, 102, 394, 14);
		contentPane.add(lblDidWeForgot);
	}
}
