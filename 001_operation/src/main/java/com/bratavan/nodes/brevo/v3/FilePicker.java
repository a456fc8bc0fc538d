/*
 * A text field that holds a file path, plus a button that opens a file dialog to fill it in. The
 * field's text is the value: getFile and setFile read and write it directly, and setEnabled
 * switches both parts together.
 */
package com.bratavan.nodes.brevo.v3;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class FilePicker extends JPanel {

	private final JTextField filenameField;

	private final JButton selectButton;

	public FilePicker() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// input
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		filenameField = new JTextField(15);
		add(filenameField, c);

		// file chooser button
		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		selectButton = new JButton("Select file …");
		add(selectButton, c);
		selectButton.addActionListener(e -> {
			// A new chooser is made on each click, so no dialog state carries over between clicks.
			final JFileChooser fileChooser = new JFileChooser();
			// The dialog opens at the directory given by the field's current text.
			fileChooser.setCurrentDirectory(new File(getFile()));
			int result = fileChooser.showOpenDialog(FilePicker.this);
			if (result == JFileChooser.APPROVE_OPTION) {
				// Only an approved choice overwrites the field, as an absolute path. Cancelling
				// keeps the old text.
				filenameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		});
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);

		// The field is made read-only rather than disabled, so its text stays selectable.
		filenameField.setEditable(enabled);
		selectButton.setEnabled(enabled);
	}

	/**
	 * Returns whatever text is in the field, whether typed or chosen. It is not checked to exist.
	 */
	public String getFile() {
		return filenameField.getText();
	}

	/**
	 * Replaces the text without opening the dialog.
	 */
	public void setFile(final String file) {
		filenameField.setText(file);
	}

}
