/*
 * Builds the settings dialog for the API key node: one Options tab holding a labelled text field
 * for the key. On load, the stored key is read through ApiKeySchemeNodeSettings into the field. On
 * save, the field text goes back through that class into the node settings, so the dialog and the
 * model read and write the same entry.
 */
package com.bratavan.nodes.spoonacular.auth.apikeyscheme;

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

class ApiKeySchemeNodeDialog extends NodeDialogPane {

    /**
     * This is the dialog's own settings holder, not the model's instance; it only carries the key
     * between the field and the settings objects.
     */
    private final ApiKeySchemeNodeSettings nodeSettings;

    private JTextField apiKey;

    ApiKeySchemeNodeDialog() {
        this.nodeSettings = new ApiKeySchemeNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel inner = new JPanel(new GridBagLayout());
        inner.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // The label column keeps its natural width and hugs the field, while the field column
        // takes all spare width through weightx 1.
        c.anchor = GridBagConstraints.EAST;
        inner.add(new JLabel("API Key:"), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        apiKey = new JTextField(30);
        inner.add(apiKey, c);

        return inner;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty field blocks saving, so a key saved from this dialog is never empty.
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
            apiKey.setText(nodeSettings.apiKey());
    }
}
