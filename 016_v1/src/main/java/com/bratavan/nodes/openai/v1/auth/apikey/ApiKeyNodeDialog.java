/*
 * Provides the KNIME configuration dialog for a node with one API key text field, using an
 * ApiKeyNodeSettings instance between the field and the stored settings. KNIME calls
 * loadSettingsFrom to fill the field from stored settings and saveSettingsTo to copy the field
 * back and store it as a password entry.
 */
package com.bratavan.nodes.openai.v1.auth.apikey;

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

class ApiKeyNodeDialog extends NodeDialogPane {

    private final ApiKeyNodeSettings nodeSettings;

    private JTextField apiKey;

    ApiKeyNodeDialog() {
        nodeSettings = new ApiKeyNodeSettings();

        // The panel is built in the constructor, so the apiKey field exists before KNIME can call
        // either settings method.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("API Key:"), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        apiKey = new JTextField(30);
        panel.add(apiKey, c);

        return panel;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty field stops the save before either the settings object or the stored settings
        // are changed.
        if (apiKey.getText().isEmpty()) {
            throw new InvalidSettingsException("Value for API key is required.");
        }

        nodeSettings.apiKey(apiKey.getText());

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        apiKey.setText(nodeSettings.apiKey());
    }

}
