/*
 * A Swing dialog for the Server node with one tab, where a combo box offers the fixed server URLs
 * from ServerNodeSettings. Loading copies the stored server into the combo box. Saving copies the
 * selection back into the dialog's own settings object, runs its validation, then writes it out.
 */
package com.bratavan.nodes.ocrspace.v1.server;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Server" Node.
 *
 */
class ServerNodeDialog extends NodeDialogPane {

    /**
     * Separate from the model's settings object. Values travel between them only through
     * NodeSettings.
     */
    private final ServerNodeSettings nodeSettings = new ServerNodeSettings();

    private JComboBox<String> server;

    /**
     * New dialog pane for configuring the node. The dialog created here
     * will show up when double clicking on a node in KNIME Analytics Platform.
     */
    ServerNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a single row: the label sits in column 0 with no extra width and is aligned right,
     * and the combo box in column 1 takes all extra width.
     */
    private Component createOptionsPanel() {

        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        // server
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Server:"), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        server = new JComboBox<>(ServerNodeSettings.SERVER_VALUES);
        panel.add(server, c);
        c.gridy++;

        return panel;
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        // The selection is copied into the settings before validation, so validation checks the
        // new choice and not the last loaded one.
        nodeSettings.server((String) server.getSelectedItem());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        // The combo box is not editable, so a stored server that is not in SERVER_VALUES leaves
        // the current selection as it was.
        server.setSelectedItem(nodeSettings.server());
    }
}
