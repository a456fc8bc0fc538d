/*
 * A text field paired with a button that opens an open-file dialog and writes the chosen file's
 * absolute path into the field. getFile and setFile read and write the field directly, so typed
 * text counts the same as a chosen file.
 */
package com.bratavan.nodes.deepl.v2;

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

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		filenameField = new JTextField(15);
		add(filenameField, c);

		c.gridx++;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		selectButton = new JButton("Select file …");
		add(selectButton, c);

		selectButton.addActionListener(e -> {
			JFileChooser fileChooser = new JFileChooser();
			// The dialog starts at the field's current text. JFileChooser uses the parent
			// directory when given a file, and walks up the tree when the path is not a usable
			// directory.
			fileChooser.setCurrentDirectory(new File(getFile()));
			int result = fileChooser.showOpenDialog(this);
			if (result == JFileChooser.APPROVE_OPTION) {
				filenameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		});
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// setEditable is used instead of setEnabled, so a disabled picker still shows its path and
		// lets it be selected.
		filenameField.setEditable(enabled);
		selectButton.setEnabled(enabled);
	}

	public String getFile() {
		return filenameField.getText();
	}

	public void setFile(String file) {
		filenameField.setText(file);
	}
}
