/*
 * Builds the KNIME settings dialog for a node that takes a bearer token: a single Options tab with
 * one labelled text field. Loading copies the stored token from a reused settings object into the
 * field. Saving copies it back and writes it out, and it refuses to save while the field is empty.
 */
package com.bratavan.nodes.runner.auth.jwt;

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

class JwtNodeDialog extends NodeDialogPane {

    /**
     * This holder is reused between load and save, and in this dialog the token is the only value
     * that passes through it.
     */
    private final JwtNodeSettings nodeSettings = new JwtNodeSettings();

    private JTextField bearer;

    JwtNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // bearer
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // The label sits right-aligned against the field in the next column, and only the field
        // takes extra width (weightx 1).
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Bearer:"), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        bearer = new JTextField(30);
        panel.add(bearer, c);
        c.gridy++;

        return panel;
    }


    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // An empty token aborts the save before nodeSettings or settings are touched.
        if(bearer.getText().isEmpty()) {
            throw new InvalidSettingsException("Value for bearer token is required.");
        }
        nodeSettings.bearer(bearer.getText());
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        bearer.setText(nodeSettings.bearer());
    }

}
