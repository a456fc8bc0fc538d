/*
 * Builds a one-tab Swing dialog with an integer spinner for the campaign id and a combo box of
 * response mappers, and moves their values into and out of a private settings object. Loading
 * reads the stored settings into that object and then copies them into the components. Saving goes
 * the other way: it copies the component values into the object, validates the object and only
 * then writes it out, so invalid input never reaches the stored settings.
 */
package com.bratavan.nodes.brevo.v3.operation.deletewhatsappcampaign;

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

class DeleteWhatsAppCampaignNodeDialog extends NodeDialogPane {

    private final DeleteWhatsAppCampaignNodeSettings nodeSettings =
            new DeleteWhatsAppCampaignNodeSettings();

    private JSpinner campaignId;

    private JComboBox<ResponseMapper> resultFormat;

    DeleteWhatsAppCampaignNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;

        // Each row uses three columns: an east-anchored label, an empty spacer label, and a
        // component that takes all spare width through weightx 1 and horizontal fill.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, c);
            
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
            
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // minimum and maximum may be null, meaning unbounded
        this.campaignId = new JSpinner(new SpinnerNumberModel(
                    DeleteWhatsAppCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
                    DeleteWhatsAppCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
                    DeleteWhatsAppCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE,
                    Integer.valueOf(1)));
        panel.add(this.campaignId, c);
          
        c.gridy++;
        c.gridx = 0;
        // The constraints object is shared across rows, so weightx, fill and anchor must be reset
        // here or the second label would inherit the previous component's stretching.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
            
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
            
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the mapper objects themselves, so the selection is a ResponseMapper, and
        // only its identifier is stored in the settings.
        this.resultFormat = new JComboBox<>(DeleteWhatsAppCampaignNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);
          
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The spinner model was built from Integer values, so getValue yields an Integer and the
        // cast holds.
        nodeSettings.campaignId(((Integer) campaignId.getValue()).intValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format surfaces as
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        campaignId.setValue(nodeSettings.campaignId());
        // The stored format string is resolved back to a mapper object, and getResponseMapper
        // throws NoSuchElementException if no entry in MAPPERS has that identifier.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
