package com.garravik.toolselector.ui;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An window that displays a multiline message.
 */
@SuppressWarnings("serial")
public class MessageDialog extends JDialog {
	
	/**
	 * Text area for the message.
	 */
	JTextArea taMessage = new JTextArea();
	
	/**
	 * Constructor.
	 */
	public MessageDialog() {
		// Application modal with no owner, so showing it blocks input to every window of the
		// application.
		super(null, ModalityType.APPLICATION_MODAL);
		initContents();
		// Packing must follow initContents so the dialog takes the scroll pane's 400x250 preferred
		// size, and centering must follow packing because it uses that size.
		pack();
		setLocationRelativeTo(null);
	}
	
	/**
	 * Constructor.
	 */
	public MessageDialog(String title) {
		super(null, title, ModalityType.APPLICATION_MODAL);
		initContents();
		pack();
		setLocationRelativeTo(null);
	}
	
	/**
	 * Initializes the contents of the dialog.
	 */
	private void initContents() {
		final JScrollPane spMessage = new JScrollPane(taMessage);
		spMessage.setPreferredSize(new Dimension(400,250));
		getContentPane().add(spMessage);
	}
	
	/**
	 * Sets the message.
	 * 
	 * @param s message
	 */
	public void setMessage(String s) {
		taMessage.setText(s);
	}
	
	/**
	 * Returns the message.
	 * 
	 * @return message
	 */
	public String getMessage() {
		// The text area stays editable, so this can return text the user changed.
		return taMessage.getText();
	}
}
