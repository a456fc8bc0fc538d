/*
 * Single-row panel that pairs a path text field with a button. The field is the only state:
 * getFile reads it, and setFile and the file chooser write it. The chooser opens at the current
 * text, and an approved selection replaces that text with an absolute path.
 */
package com.bratavan.nodes.sentry.v0;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File name text field with a button that opens a JFileChooser and writes the chosen absolute path
 * back into the field.
 */
public final class FilePicker extends JPanel {

	/**
	 * Its text is the picker's value. Nothing else stores the path.
	 */
	private final JTextField filenameField;
	private final JButton selectButton;

	public FilePicker() {
		
		this.setLayout(new GridBagLayout());
		
		final GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		// Only the field takes extra width, so the button keeps its preferred size.
		c.weightx = 1;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.filenameField = new JTextField(15);
		this.add(this.filenameField, c);
		
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		this.selectButton = new JButton("Select file …");
		this.add(this.selectButton, c);

		this.selectButton.addActionListener(e -> {
			final JFileChooser fileChooser = new JFileChooser();
			// If the current text names a file rather than a directory, JFileChooser starts in
			// that file's parent.
			fileChooser.setCurrentDirectory(new File(this.getFile()));
			int result = fileChooser.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
			    // The field changes only on approval. Cancelling keeps the previous text.
			    this.filenameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		});
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		// setEditable rather than setEnabled, so the shown path stays readable and selectable
		// while disabled.
		this.filenameField.setEditable(enabled);
		this.selectButton.setEnabled(enabled);
	}
	
	/**
	 * Returns the field text as it is, which may be empty, or relative when typed by hand.
	 */
	public String getFile() {
		return this.filenameField.getText();
	}
	
	public void setFile(final String filename) {
		// Sets the text directly, without checking that the file exists.
		this.filenameField.setText(filename);
	}
	
}
