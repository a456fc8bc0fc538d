/*
 * Builds the node's configuration dialog: one Options tab with a spinner for the campaign id and a
 * combo box of result formats. A private settings object sits between the widgets and the stored
 * settings. Loading copies stored values into that object and then into the widgets. Saving reads
 * the widgets back into it, validates it, and only then writes it out.
 */
package com.bratavan.nodes.brevo.v3.operation.getsharedtemplateurl;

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

class GetSharedTemplateUrlNodeDialog extends NodeDialogPane {

    /**
     * Holds the values passing between widgets and stored settings; key names and validation live
     * in this object, not in the dialog.
     */
    private final GetSharedTemplateUrlNodeSettings nodeSettings = new GetSharedTemplateUrlNodeSettings();

    private JSpinner campaignId;

    private JComboBox<ResponseMapper> resultFormat;

    GetSharedTemplateUrlNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Row start

        c.gridy = 0;
        // Each row has three columns: an east-anchored label, an empty spacer label, and the
        // input. Only the input gets horizontal weight, so it takes up any extra width.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
        panel.add(campaignIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings leave the spinner unbounded. The step is
        // 1, and the Integer values make the model hold an Integer, which saveSettingsTo unboxes
        // with an int cast.
        campaignId = new JSpinner(new SpinnerNumberModel(
            GetSharedTemplateUrlNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
            GetSharedTemplateUrlNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
            GetSharedTemplateUrlNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(campaignId, c);
        // Moves to the next row; the column, weight and fill fields are reset at the start of each
        // row.
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the very instances in the settings' MAPPERS array, so the mapper that
        // getResponseMapper returns on load equals one of them and setSelectedItem can select it.
        resultFormat = new JComboBox<>(GetSharedTemplateUrlNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.campaignId((int) campaignId.getValue());
        // The mapper is stored only by its identifier; the settings resolve it back through
        // MAPPERS later.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // A validation failure throws before anything is written, so an empty result format is
        // never stored.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        // Missing keys fall back to the defaults in the settings class before the widgets are
        // updated.
        nodeSettings.loadSettingsFrom(settings);
        campaignId.setValue(nodeSettings.campaignId());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
