/*
 * Edits the Get SMS Campaign settings in an "Options" tab with two rows: a numeric spinner for the
 * campaign id and a drop-down for the result format. The dialog keeps its own settings object as a
 * buffer. Loading fills that object from the framework settings and then copies its values into
 * the widgets. Saving goes the other way: it reads the widgets into the object, validates it and
 * writes it out. The framework may load and save many times while the dialog stays alive.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaign;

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
 * Dialog for the Get SMS Campaign node.
 *
 * This node object represents the node dialog. Dialogs are lazy open and close, the dialog might be opened and closed
 * multiple time in the UI. The node framework extracts the settings from the settings object and passes those to the
 * dialog for restore.
 */
class GetSmsCampaignNodeDialog extends NodeDialogPane {

    // Node settings used for loading/saving
    private final GetSmsCampaignNodeSettings nodeSettings;

    /**
     * Holds an Integer, because its model is built from Integer default and step values.
     */
    private JSpinner campaignId;
    /**
     * Lists the entries of GetSmsCampaignNodeSettings.MAPPERS.
     */
    private JComboBox<ResponseMapper> resultFormat;

    GetSmsCampaignNodeDialog() {
        this.nodeSettings = new GetSmsCampaignNodeSettings();

        // The panel is built once here, so the widget fields are set before any load or save call.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label, an empty spacer and the input
     * widget. Only the widget column has weightx 1, so it takes up any extra width. After each
     * row, gridy is advanced and gridx, weightx, fill and anchor are set again for the next row.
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
        c.anchor = GridBagConstraints.EAST;
        final LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // Spacer

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The minimum and maximum constants are null, and SpinnerNumberModel treats a null bound
        // as no limit, so any int can be entered, stepping by 1 from a default of 0.
        campaignId = new JSpinner(new SpinnerNumberModel(GetSmsCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
                                                         GetSmsCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE, GetSmsCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(campaignId, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // Spacer

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetSmsCampaignNodeSettings.MAPPERS);
        // The custom renderer decides how each mapper is shown in the list.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Runs after each load; it has no widget state to refresh yet.
     */
    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.campaignId((Integer) campaignId.getValue());
        // A combo box with at least one item selects the first one by default, so the selected
        // item is present and is stored by its identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty format aborts the save with
        // InvalidSettingsException and the previous settings stay in place.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        campaignId.setValue(nodeSettings.campaignId());
        // getResponseMapper returns an element of the same MAPPERS array that fills the combo box,
        // so the matching entry is selected. An unknown stored identifier makes it throw instead.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
