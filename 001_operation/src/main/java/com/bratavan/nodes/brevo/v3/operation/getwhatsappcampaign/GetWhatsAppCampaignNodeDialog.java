/*
 * Shows a one-tab Swing dialog for picking a numeric campaign id and a result format, and moves
 * those two values between the widgets and the node settings. The dialog keeps its own
 * GetWhatsAppCampaignNodeSettings instance as a staging copy. On save it copies the widget values
 * into that copy, validates them and writes them out. On load it reads the stored settings into
 * the copy and pushes the values back into the widgets.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappcampaign;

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

class GetWhatsAppCampaignNodeDialog extends NodeDialogPane {
    
    private final GetWhatsAppCampaignNodeSettings nodeSettings = new GetWhatsAppCampaignNodeSettings();
    private JSpinner campaignId;
    private JComboBox<ResponseMapper> resultFormat;
    
    GetWhatsAppCampaignNodeDialog() {
        addTab("Options", createOptionsPanel());
    }
    
    /**
     * Each row has three grid columns: a right-aligned label, an empty spacer label, and the
     * input, which takes all extra width (weightx 1) and fills horizontally; gridy moves down one
     * row per field.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        final LabelButton label = new LabelButton("Campaign Id:");
        panel.add(label, c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum come from the settings as null, so the spinner is unbounded in
        // both directions; it starts at 0 and steps by 1.
        campaignId = new JSpinner(new SpinnerNumberModel(
            GetWhatsAppCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
            GetWhatsAppCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
            GetWhatsAppCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE,
            Integer.valueOf(1)));
        panel.add(campaignId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the same static MAPPERS instances that getResponseMapper returns, so the
        // object handed to setSelectedItem on load matches an entry in the list.
        resultFormat = new JComboBox<>(GetWhatsAppCampaignNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }
    
    private void updateComponents() {
        // Empty
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // The cast holds because a SpinnerNumberModel built from Integer values yields Integer
        // values.
        nodeSettings.campaignId(((Integer) campaignId.getValue()).intValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so an empty result format aborts the save
        // with InvalidSettingsException and writes no partial settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        campaignId.setValue(Integer.valueOf(nodeSettings.campaignId()));
        // getResponseMapper throws if the loaded identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
    
    
}
