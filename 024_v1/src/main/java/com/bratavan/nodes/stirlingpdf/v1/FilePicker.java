/*
 * Provides a file path field: a stretching text field beside a button that opens an open-file
 * dialog and writes the chosen absolute path back into the field. The text field is the only
 * state, and getFile and setFile read and write it directly.
 */
package com.bratavan.nodes.stirlingpdf.v1;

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
        this.setLayout(new GridBagLayout());

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        filenameField = new JTextField(15);
        this.add(filenameField, constraints);

        constraints.gridx = constraints.gridx + 1;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        selectButton = new JButton("Select file …");
        this.add(selectButton, constraints);
        selectButton.addActionListener(e -> {
            final JFileChooser fileChooser = new JFileChooser();
            // The dialog starts at the typed path; JFileChooser falls back to the parent, or the
            // nearest traversable ancestor, when that path is not a directory.
            fileChooser.setCurrentDirectory(new File(this.getFile()));
            final int result = fileChooser.showOpenDialog(this);
            // Cancelling or closing the dialog leaves the field untouched.
            if (result == JFileChooser.APPROVE_OPTION) {
                filenameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
        });
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // The text field is made read-only rather than disabled, while the button is disabled.
        this.filenameField.setEditable(enabled);
        this.selectButton.setEnabled(enabled);
    }

    public String getFile() {
        return this.filenameField.getText();
    }

    public void setFile(final String file) {
        this.filenameField.setText(file);
    }
}
