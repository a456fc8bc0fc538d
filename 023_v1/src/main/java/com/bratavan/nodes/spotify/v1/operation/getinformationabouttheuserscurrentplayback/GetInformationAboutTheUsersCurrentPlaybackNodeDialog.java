/*
 * Builds a one-tab Swing options panel with a grid row each for market, additional types and
 * result format, and copies values between those widgets and a settings object. Each text field is
 * paired with a checkbox; toggling the box, or clicking its label, runs updateComponents so the
 * field is enabled only while its box is ticked. loadSettingsFrom fills the widgets from stored
 * settings and then syncs enabled state. saveSettingsTo reads the widgets back, validates, and
 * only then writes.
 */
package com.bratavan.nodes.spotify.v1.operation.getinformationabouttheuserscurrentplayback;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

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

class GetInformationAboutTheUsersCurrentPlaybackNodeDialog extends NodeDialogPane {

    /**
     * Scratch instance shared by load and save; every one of its five values is overwritten on
     * each load and on each save.
     */
    private final GetInformationAboutTheUsersCurrentPlaybackNodeSettings nodeSettings = new GetInformationAboutTheUsersCurrentPlaybackNodeSettings();

    private JTextField market;
    private JCheckBox marketEnabled;
    private JTextField additionalTypes;
    private JCheckBox additionalTypesEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetInformationAboutTheUsersCurrentPlaybackNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // All rows share one constraints object, so each block resets gridx, weightx, fill and
        // anchor left over from the row before, and ends by incrementing gridy to start the next
        // row.
        c.gridy = 0;

        // Market
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            // Label column takes no extra width and is right-aligned, so labels sit flush against
            // the checkbox column.
            c.anchor = GridBagConstraints.EAST;
            LabelButton marketLabel = new LabelButton("Market:");
            panel.add(marketLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            marketEnabled = new JCheckBox();
            marketEnabled.addActionListener(e -> updateComponents());
            // setSelected does not fire ActionListeners, so clicking the label must call
            // updateComponents itself or the field's enabled state would lag behind the box.
            marketLabel.addActionListener(e -> {
                marketEnabled.setSelected(!marketEnabled.isSelected());
                updateComponents();
            });
            panel.add(marketEnabled, c);

            c.gridx++;
            // Only the text-field column gets weight and horizontal fill, so it alone grows when
            // the dialog widens.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            market = new JTextField(30);
            panel.add(market, c);
            c.gridy++;
        }

        // Additional Types
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            LabelButton additionalTypesLabel = new LabelButton("Additional Types:");
            panel.add(additionalTypesLabel, c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            additionalTypesEnabled = new JCheckBox();
            additionalTypesEnabled.addActionListener(e -> updateComponents());
            additionalTypesLabel.addActionListener(e -> {
                additionalTypesEnabled.setSelected(!additionalTypesEnabled.isSelected());
                updateComponents();
            });
            panel.add(additionalTypesEnabled, c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            additionalTypes = new JTextField(30);
            panel.add(additionalTypes, c);
            c.gridy++;
        }

        // Result Format
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);

            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // Empty placeholder fills the checkbox column, keeping the combo box in the third
            // column aligned with the text fields above.
            panel.add(new JLabel(""), c);

            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The combo box holds the ResponseMapper objects themselves; the renderer decides what
            // text is shown for each.
            resultFormat = new JComboBox<>(GetInformationAboutTheUsersCurrentPlaybackNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
            c.gridy++;
        }

        return panel;
    }

    /**
     * Disabling a field keeps its text, and saveSettingsTo still stores that text alongside the
     * unticked flag.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
        additionalTypes.setEnabled(additionalTypesEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.additionalTypes(additionalTypes.getText());
        nodeSettings.additionalTypesEnabled(additionalTypesEnabled.isSelected());
        // Only the mapper's identifier string is stored, not the mapper; the cast assumes an item
        // is selected.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        // Throws when the result format is null or empty, in which case nothing is written to
        // settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        additionalTypes.setText(nodeSettings.additionalTypes());
        additionalTypesEnabled.setSelected(nodeSettings.additionalTypesEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches none of
        // MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run after both checkboxes are set, otherwise the fields keep the enabled state from
        // before loading.
        updateComponents();
    }
}
