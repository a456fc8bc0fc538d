/*
 * Builds the Options tab of the node's configuration dialog, with a spinner for the campaign id
 * and a combo box that chooses how the HTTP response becomes a table. The dialog keeps its own
 * settings object, separate from the model's. On load it reads the stored settings into that
 * object and copies them into the widgets. On save it copies the widgets back, validates, and
 * writes the result out, using the keys and defaults of the shared settings class.
 */
package com.bratavan.nodes.brevo.v3.operation.sendemailcampaignnow;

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
 * <code>NodeDialog</code> for the "SendEmailCampaignNow" Node.
 * Send existing Email campaign.
 *
 */
class SendEmailCampaignNowNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, used only to move values between the widgets and the
     * NodeSettings objects.
     */
    private final SendEmailCampaignNowNodeSettings nodeSettings = new SendEmailCampaignNowNodeSettings();
    private JSpinner campaignId;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring SendEmailCampaignNow node dialog.
     */
    SendEmailCampaignNowNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out one row per setting: a right-aligned label, an empty spacer label in the middle
     * column, and a control in the third column that takes all extra width (weightx 1, horizontal
     * fill).
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The settings class gives null as both minimum and maximum, which SpinnerNumberModel
        // treats as no bound, so any int can be entered; the value starts at 0 and steps by 1.
        campaignId = new JSpinner(
            new SpinnerNumberModel(
                SendEmailCampaignNowNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
                SendEmailCampaignNowNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
                SendEmailCampaignNowNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(campaignId, constraints);
        
        // The constraints object is reused, so gridx, weight, fill and anchor are reset here;
        // otherwise the label would inherit the previous control's values.
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The items are the settings' MAPPERS array, the same array getResponseMapper searches, so
        // every listed format can be resolved.
        resultFormat = new JComboBox<>(SendEmailCampaignNowNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        
        constraints.gridy++;
        return panel;
    }
    
    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        // The spinner's model was built from Integer values, so its value unboxes to int here.
        nodeSettings.campaignId((int) campaignId.getValue());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        
        // Validation runs before anything is written, so an empty result format raises
        // InvalidSettingsException and no settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        
        campaignId.setValue(nodeSettings.campaignId());
        // getResponseMapper returns the matching element of MAPPERS itself, so the combo box finds
        // and selects that entry; it throws if the stored identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
