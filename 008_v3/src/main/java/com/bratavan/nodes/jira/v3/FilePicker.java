/*
 * Pairs a text field holding a file path with a button that opens a Swing open-file dialog. The
 * dialog starts in the directory named by the field's current text, and an approved choice writes
 * the chosen file's absolute path back into the field. getFile and setFile read and write that
 * same field, so typed paths and picked paths are handled alike.
 */
package com.bratavan.nodes.jira.v3;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * File picker component.
 *
 */
@SuppressWarnings("serial")
public final class FilePicker extends JPanel {

    private final JTextField filenameField;

    private final JButton selectButton;

    /**
     * Creates a new instance of this component.
     */
    public FilePicker() {
        super();
        setLayout(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        filenameField = new JTextField(15);
        add(filenameField, c);
        c.gridx++;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        selectButton = new JButton("Select file \u2026");
        add(selectButton, c);
        selectButton.addActionListener((e) -> {
            // A new chooser is created on each click and starts from whatever path the field holds
            // at that moment.
            final JFileChooser fileChooser = new JFileChooser();
            fileChooser.setCurrentDirectory(new File(getFile()));
            final int result = fileChooser.showOpenDialog(this);
            // Cancelling or closing the dialog leaves the field unchanged.
            if (result == JFileChooser.APPROVE_OPTION) {
                filenameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
        });
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // The field becomes read-only rather than disabled, so its text stays readable while the
        // picker is switched off.
        filenameField.setEditable(enabled);
        selectButton.setEnabled(enabled);
    }

    /**
     * @return the selected file.
     */
    public String getFile() {
        return filenameField.getText();
    }

    /**
     * Sets the selected file.
     *
     * @param file
     *            the file to set.
     */
    public void setFile(final String file) {
        filenameField.setText(file);
    }

}
