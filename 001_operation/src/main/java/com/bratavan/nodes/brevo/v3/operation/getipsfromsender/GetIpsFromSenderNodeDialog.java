/*
 * Builds the single Options tab of the node dialog, which holds a spinner for the sender id and a
 * combo box of result-format mappers. loadSettingsFrom copies a GetIpsFromSenderNodeSettings
 * instance into the two components. saveSettingsTo reads them back into that same instance,
 * validates it and writes it out, so the dialog works on its own settings object apart from the
 * model's. Both components are created in the constructor, so they exist before the framework
 * calls either load or save.
 */
package com.bratavan.nodes.brevo.v3.operation.getipsfromsender;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "GetIpsFromSender" Node.
 * Get all dedicated-IPs for a sender
 */
class GetIpsFromSenderNodeDialog extends NodeDialogPane {

    /**
     * Working copy of the settings that the dialog fills from its components; it is created here
     * and kept private to the dialog.
     */
    private final GetIpsFromSenderNodeSettings nodeSettings;

    private JSpinner senderId;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node.
     */
    GetIpsFromSenderNodeDialog() {
        super();
        this.nodeSettings = new GetIpsFromSenderNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out two rows on a three-column GridBagLayout: a right-aligned label, an empty label in
     * the middle column, and the input, which takes all spare width because its weightx is 1.0.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton senderIdLabel = new LabelButton("Sender Id:");
        panel.add(senderIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A null minimum and maximum leave SpinnerNumberModel unbounded, so any int is accepted;
        // the step is 1 and the starting value is the settings default of 0.
        this.senderId = new JSpinner( //
            new SpinnerNumberModel( //
                GetIpsFromSenderNodeSettings.SENDER_ID_DEFAULT_VALUE //
                , GetIpsFromSenderNodeSettings.SENDER_ID_MINIMUM_VALUE //
                , GetIpsFromSenderNodeSettings.SENDER_ID_MAXIMUM_VALUE //
                , Integer.valueOf(1) //
            ) //
        );
        panel.add(this.senderId, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Offers the MAPPERS array, the same objects that getResponseMapper searches, which lets
        // loadSettingsFrom select the stored mapper by identity.
        this.resultFormat = new JComboBox<>(GetIpsFromSenderNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // read components
        this.nodeSettings.senderId((int) (this.senderId.getValue()));
        // The int cast relies on the spinner model holding Integer values, as its Integer default
        // and step make it do; only the mapper's identifier is stored, not the mapper object.
        this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // validate
        this.nodeSettings.validateSettings();

        // save
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings that lack a key fall back to the defaults in loadSettingsFrom; if the stored result
     * format matches no mapper, getResponseMapper throws NoSuchElementException while the
     * components are being updated.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // load
        this.nodeSettings.loadSettingsFrom(settings);


        // update components

        this.senderId.setValue(this.nodeSettings.senderId());
        this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

        updateComponents();
    }

}
