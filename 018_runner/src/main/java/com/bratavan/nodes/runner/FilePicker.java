/*
 * Combines a text field holding a file path with a button that opens a file chooser. Choosing a
 * file and confirming writes its absolute path into the field, which getFile and setFile read and
 * write directly.
 */
package com.bratavan.nodes.runner;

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
        c.weightx = 1;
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
            // The chooser opens in the directory named by whatever path is currently typed.
            fileChooser.setCurrentDirectory(new File(getFile()));
            int result = fileChooser.showOpenDialog(this);
            if (result == JFileChooser.APPROVE_OPTION) {
                // Cancelling or closing the dialog leaves the typed path unchanged.
                filenameField.setText(fileChooser.getSelectedFile().getAbsolutePath());
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The field becomes read-only rather than disabled, so the path can still be read and
        // selected.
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
