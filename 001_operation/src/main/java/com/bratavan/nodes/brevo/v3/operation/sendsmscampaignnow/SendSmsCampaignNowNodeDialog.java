/*
 * Builds the node's configuration dialog: one "Options" tab holding a three-column grid, with a
 * label, a spacer and an input for the campaign id and for the result format. The dialog keeps its
 * own settings object as a buffer. Loading copies stored settings into that buffer and then into
 * the spinner and combo box. Saving reads the widgets back into the buffer, validates it and
 * writes it out. The widget fields are created by createOptionsPanel during construction, so both
 * overridden hooks depend on the constructor having run.
 */
package com.bratavan.nodes.brevo.v3.operation.sendsmscampaignnow;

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

class SendSmsCampaignNowNodeDialog extends NodeDialogPane {

    /**
     * This is a dialog-local copy of the settings, separate from the one the node model holds;
     * values reach the model only through the settings written in saveSettingsTo.
     */
    private final SendSmsCampaignNowNodeSettings nodeSettings;
    private JSpinner campaignId;
    private JComboBox<ResponseMapper> resultFormat;

    /*
     * Components shop layout:
     *
     * PANEL
     * ├╴TABS
     * │╷┌────────┐
     * ││ TAB     │
     * ││ ┌╴PANEL ┤
     * ││ │┌─────┐│
     * ││ ││ GRID<┤
     * ││ │└─────┘│
     * └┴─┴───────┘
     */

    SendSmsCampaignNowNodeDialog() {
        super();

        nodeSettings = new SendSmsCampaignNowNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var grid = new JPanel(new GridBagLayout());
        grid.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise values left over from the previous widget would carry into the
        // next label.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        {
            // label
            c.gridx = 0;
            // Labels take no extra width and are right-aligned against the spacer; only the widget
            // column, with weightx 1, grows when the dialog is widened.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final var label = new LabelButton("Campaign Id:");
            grid.add(label, c);

            // space
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;

            // The empty label fills the middle column so that every row keeps the same
            // three-column shape.
            grid.add(new JLabel(""), c);

            // widget
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // minimum and maximum may be null (unbounded)
            campaignId = new JSpinner(new SpinnerNumberModel(
                SendSmsCampaignNowNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
                SendSmsCampaignNowNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
                SendSmsCampaignNowNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
            // The model is built entirely from Integer values with a step of 1, which is what lets
            // saveSettingsTo cast the spinner value to Integer.
            grid.add(campaignId, c);
        }

        c.gridy++;
        {
            // label
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            final var label = new LabelButton("Result Format:");
            grid.add(label, c);

            // space
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;

            grid.add(new JLabel(""), c);

            // widget
            c.gridx++;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // The combo lists the same MAPPERS array that the settings use to resolve identifiers,
            // so any entry picked here has an identifier that getResponseMapper can find.
            resultFormat = new JComboBox<ResponseMapper>(SendSmsCampaignNowNodeSettings.MAPPERS);
            // Entries are drawn by ResponseMapper's own renderer instead of the default toString
            // rendering.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            grid.add(resultFormat, c);
        }

        c.gridy++;
        return grid;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Validation runs before anything is written, so an empty result format raises
        // InvalidSettingsException and nothing is saved.
        nodeSettings.campaignId((Integer)campaignId.getValue());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] spec)
        throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        // Widgets are filled only after the buffer has taken in the stored values, so missing keys
        // show the buffer's fallback values.
        campaignId.setValue(nodeSettings.campaignId());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
