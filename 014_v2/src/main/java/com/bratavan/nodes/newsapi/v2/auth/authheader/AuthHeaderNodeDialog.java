/*
 * Swing dialog with a single field for the API key, kept in step with AuthHeaderNodeSettings.
 * Loading copies the stored key into the field. Saving refuses an empty field and then writes the
 * text out through the settings object.
 */
package com.bratavan.nodes.newsapi.v2.auth.authheader;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class AuthHeaderNodeDialog extends NodeDialogPane {

    /**
     * Holds the key between the text field and the settings store; it is refilled on each load and
     * overwritten on each save.
     */
    private final AuthHeaderNodeSettings nodeSettings = new AuthHeaderNodeSettings();
    private JTextField apiKey;

    AuthHeaderNodeDialog() {
        // The panel is built here, so apiKey exists before loadSettingsFrom or saveSettingsTo can
        // use it.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        // Single row: the label column keeps its size and sits to the right, while weightx 1 lets
        // the field column take the extra width.
        c.gridy = 0;
        {
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new JLabel("API Key:"), c);
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            apiKey = new JTextField(30);
            panel.add(apiKey, c);
        }
        return panel;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Only an empty string is refused here, so a key made only of spaces is still saved.
        if (apiKey.getText().isEmpty()) {
            throw new InvalidSettingsException("Value for API key is required.");
        }

        nodeSettings.apiKey(apiKey.getText());
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        // When no key has been stored the settings return null, and setText(null) leaves the field
        // empty.
        apiKey.setText(nodeSettings.apiKey());
    }
}
