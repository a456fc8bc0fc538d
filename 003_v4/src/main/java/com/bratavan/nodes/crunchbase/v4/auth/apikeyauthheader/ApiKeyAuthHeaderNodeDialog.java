/*
 * Swing dialog with one text field for the API key, bound to its own ApiKeyAuthHeaderNodeSettings
 * instance. Loading copies the stored key into the field. Saving refuses an empty field and
 * otherwise writes the text back through the settings object, which stores it as a password entry.
 */
package com.bratavan.nodes.crunchbase.v4.auth.apikeyauthheader;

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

/**
 * <code>NodeDialog</code> for the "ApiKeyAuthHeader" Node. Simple Basic/API Key Auth node
 *
 */
class ApiKeyAuthHeaderNodeDialog extends NodeDialogPane {

    private final ApiKeyAuthHeaderNodeSettings nodeSettings = new ApiKeyAuthHeaderNodeSettings();

    /**
     * Created in createOptionsPanel, which the constructor calls, so it is set before any load or
     * save.
     */
    private JTextField apiKey;

    /**
     * New pane for configuring the node dialog.
     */
    ApiKeyAuthHeaderNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Creates and returns the "Options" panel
     *
     * @return the panel
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        // API Key
        c.weightx = 0;
        // The label keeps its size and sits right-aligned in column 0, while the field in column 1
        // takes all the extra width.
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("API Key:"), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        apiKey = new JTextField(30);
        panel.add(apiKey, c);

        return panel;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty key blocks saving; text made only of whitespace passes this check.
        if (apiKey.getText().isEmpty()) {
            throw new InvalidSettingsException("Value for API key is required.");
        }
        nodeSettings.apiKey(apiKey.getText());
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // A missing key loads as null, the default passed to getPassword.
        nodeSettings.loadSettingsFrom(settings);
        apiKey.setText(nodeSettings.apiKey());
    }
}
