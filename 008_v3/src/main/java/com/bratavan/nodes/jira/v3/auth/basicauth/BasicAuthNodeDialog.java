/*
 * Lets the user enter a username and password for basic authentication, using a
 * BasicAuthNodeSettings object to carry them between the fields and the stored node settings.
 * Loading copies the stored values into the two fields. Saving first requires both fields to be
 * non-empty, then copies them into the settings object, which writes them out.
 */
package com.bratavan.nodes.jira.v3.auth.basicauth;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Basic auth node dialog.
 *
 */
class BasicAuthNodeDialog extends NodeDialogPane {

    /**
     * Reused across load and save calls; it only carries values between the two fields and the
     * settings store.
     */
    private final BasicAuthNodeSettings nodeSettings = new BasicAuthNodeSettings();

    private JTextField username;

    private JPasswordField password;

    BasicAuthNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        // Adds a 10-pixel empty border on each side; labels sit right-aligned in column 0 and the
        // fields stretch across column 1.
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Username:"), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        username = new JTextField(30);
        panel.add(username, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Password:"), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        password = new JPasswordField(30);
        panel.add(password, c);
        return panel;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Both checks run before anything is copied, so a missing value aborts the save with an
        // InvalidSettingsException and the settings object keeps its earlier values.
        if (username.getText().isEmpty()) {
            throw new InvalidSettingsException("Value for username is required.");
        }
        if (password.getText().isEmpty()) {
            throw new InvalidSettingsException("Value for password is required.");
        }
        // Values are copied only after both checks pass, and the settings object then writes them
        // in one step.
        nodeSettings.username(username.getText());
        nodeSettings.password(password.getText());
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // The settings object reads the stored values first, so both fields show the stored state
        // rather than earlier dialog input.
        nodeSettings.loadSettingsFrom(settings);
        username.setText(nodeSettings.username());
        password.setText(nodeSettings.password());
    }

}
