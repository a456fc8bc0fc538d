/*
 * Builds the options dialog for deleting a Brevo domain: a text field for the domain name and a
 * combo box of result formats taken from the settings class's mapper list. Values move only
 * through a private settings object. loadSettingsFrom reads stored settings into it and then into
 * the widgets. saveSettingsTo copies the widgets back into it, validates it, and writes it out, so
 * invalid input is rejected before anything is stored.
 */
package com.bratavan.nodes.brevo.v3.operation.deletedomain;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "DeleteDomain" node.
 */
class DeleteDomainNodeDialog extends NodeDialogPane {

    /**
     * Dialog-local copy of the settings; it reaches the model only through the settings objects
     * passed to saveSettingsTo and loadSettingsFrom.
     */
    private final DeleteDomainNodeSettings nodeSettings;

    // parameters
    private JTextField domainName;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteDomainNodeDialog() {
        nodeSettings = new DeleteDomainNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // domain name
        c.gridy = 0;
        // Each row uses three columns: a right-aligned label, an empty spacer label, and the
        // input. Only the input column gets weightx 1.0, so it takes up any extra width.
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var domainLabel = new LabelButton("Domain Name:");
        panel.add(domainLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // just blank space
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        domainName = new JTextField(30);
        panel.add(domainName, c);

        // result format
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // just blank space
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the same MAPPERS instances that getResponseMapper returns, which lets
        // loadSettingsFrom select the stored format directly.
        resultFormat = new JComboBox<>(DeleteDomainNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // nothing to implement here, but may be used later for updating enabled states e.g. of parameters' components
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.domainName(domainName.getText());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Throws InvalidSettingsException for an empty domain name or result format, so nothing is
        // written to the settings in that case.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        domainName.setText(nodeSettings.domainName());
        // If the stored identifier matches no mapper, getResponseMapper throws
        // NoSuchElementException here and the dialog does not open with those settings.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
