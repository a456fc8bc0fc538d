/*
 * Builds the one-tab Swing dialog for the senders operation: optional ip and domain filters, each
 * a label button, checkbox and text field in a three-column GridBagLayout row, followed by a
 * result-format combo box. On load the dialog copies NodeSettings into its own
 * GetSendersNodeSettings and then into the components. On save it goes the other way, validating
 * before writing. updateComponents keeps each text field enabled only while its checkbox is
 * ticked, and runs after every toggle and after load.
 */
package com.bratavan.nodes.brevo.v3.operation.getsenders;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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
 * Node dialog of the "GetSenders" node.
 * 
 */
class GetSendersNodeDialog extends NodeDialogPane {

    /**
     * Scratch settings object that only relays values between the components and the NodeSettings
     * passed to save and load; it holds no state between calls that matters.
     */
    private final GetSendersNodeSettings nodeSettings = new GetSendersNodeSettings();

    private JTextField ip;

    private JCheckBox ipEnabled;

    private JTextField domain;

    private JCheckBox domainEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New dialog for the node.
     */
    @SuppressWarnings("this-escape")
    GetSendersNodeDialog() {
        // The options panel is built during construction, so every component field is assigned
        // before the framework calls loadSettingsFrom.
        super();

        /* Options */
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell and mutated between adds; GridBagLayout
        // copies constraints on add, so each cell keeps the values set just before it.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;

        /* Ip */
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var ipLabel = new LabelButton("Ip:");
        panel.add(ipLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        ipEnabled = new JCheckBox();
        ipEnabled.addActionListener(e -> updateComponents());
        // Clicking the label acts like clicking the checkbox: toggle it, then refresh the enabled
        // state, because setSelected does not fire the checkbox's ActionListener.
        ipLabel.addActionListener(e -> {
            ipEnabled.setSelected(!ipEnabled.isSelected());
            updateComponents();
        });
        panel.add(ipEnabled, c);
        c.gridx++;
        // Only the text-field column gets weightx 1, so it absorbs all extra width while labels
        // and checkboxes keep their preferred size.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ip = new JTextField(30);
        panel.add(ip, c);

        /* Domain */
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var domainLabel = new LabelButton("Domain:");
        panel.add(domainLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        domainEnabled = new JCheckBox();
        domainEnabled.addActionListener(e -> updateComponents());
        domainLabel.addActionListener(e -> {
            domainEnabled.setSelected(!domainEnabled.isSelected());
            updateComponents();
        });
        panel.add(domainEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        domain = new JTextField(30);
        panel.add(domain, c);

        /* Result Format */
        {
            // Label
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);
            // Empty placeholder in the checkbox column
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // Empty label occupies the checkbox column so the combo box lines up under the text
            // fields.
            panel.add(new JLabel(""), c);
            // Field
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The combo holds the MAPPERS instances themselves, so setSelectedItem with the mapper
            // returned by getResponseMapper selects the matching entry.
            resultFormat = new JComboBox<>(GetSendersNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }

        return panel;
    }

    /**
     * Only toggles editability; a disabled field keeps its text, and saveSettingsTo still stores
     * it.
     */
    private void updateComponents() {
        ip.setEnabled(ipEnabled.isSelected());
        domain.setEnabled(domainEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Text is read even from disabled fields, and an empty field is stored as "" rather than
        // null.
        nodeSettings.ip(ip.getText());
        nodeSettings.ipEnabled(ipEnabled.isSelected());
        nodeSettings.domain(domain.getText());
        nodeSettings.domainEnabled(domainEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an InvalidSettingsException here leaves the
        // NodeSettings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings go into the scratch object first, then into the components; updateComponents
        // runs last because setSelected alone does not trigger the checkbox listeners.
        nodeSettings.loadSettingsFrom(settings);
        ip.setText(nodeSettings.ip());
        ipEnabled.setSelected(nodeSettings.ipEnabled());
        domain.setText(nodeSettings.domain());
        domainEnabled.setSelected(nodeSettings.domainEnabled());
        // Throws NoSuchElementException if the stored format identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
