/*
 * Builds a two-row Options tab of a KNIME node dialog where a server is picked from a fixed list
 * and a url is typed, and copies both between the widgets and a ServerNodeSettings object.
 * loadSettingsFrom fills that object from the stored settings before setting the widgets;
 * saveSettingsTo reads the widgets into it, validates and then serialises it.
 */
package com.bratavan.nodes.runner.server;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ServerNodeDialog extends NodeDialogPane {

    private final ServerNodeSettings nodeSettings = new ServerNodeSettings();

    private JComboBox<String> server;

    private JTextField url;

    ServerNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Only two columns here: right-aligned labels at weightx 0 in column 0, inputs stretched
        // horizontally at weightx 1 in column 1.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Server:"), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the plain strings in SERVER_VALUES, and the combo is not editable, so
        // only listed values can be picked.
        server = new JComboBox<String>(ServerNodeSettings.SERVER_VALUES);
        panel.add(server, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Url:"), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        url = new JTextField(30);
        panel.add(url, c);

        c.gridy++;

        return panel;
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The selected string itself is stored.
        nodeSettings.server((String) server.getSelectedItem());
        nodeSettings.url(url.getText());
        // Validation runs before writing, so if it throws, the target settings stay untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        // A stored value missing from SERVER_VALUES leaves the combo on its previous selection,
        // because a non-editable JComboBox ignores unknown items.
        server.setSelectedItem(nodeSettings.server());
        url.setText(nodeSettings.url());
    }
}
