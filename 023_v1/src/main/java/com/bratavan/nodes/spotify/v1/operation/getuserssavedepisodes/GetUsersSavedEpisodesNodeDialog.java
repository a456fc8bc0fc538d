/*
 * Builds the settings dialog for the saved-episodes request and copies values between its Swing
 * controls and a settings object. Each of the three optional query parameters gets a row with a
 * clickable label, an enable checkbox and an input field. A fourth row picks the response mapper.
 * When the dialog opens, loadSettingsFrom fills the controls from the stored settings and then
 * syncs which inputs are enabled. On save, saveSettingsTo copies every control back, validates,
 * and writes the result.
 */
package com.bratavan.nodes.spotify.v1.operation.getuserssavedepisodes;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetUsersSavedEpisodesNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy that only carries values between the controls and the stored settings. It is
     * refilled on each load and overwritten on each save, so it keeps no state between those
     * calls.
     */
    private final GetUsersSavedEpisodesNodeSettings nodeSettings = new GetUsersSavedEpisodesNodeSettings();

    private JTextField market;
    private JCheckBox marketEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JSpinner offset;
    private JCheckBox offsetEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    GetUsersSavedEpisodesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor instead of inheriting what the previous cell left behind.
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var marketLabel = new LabelButton("Market:");
            panel.add(marketLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            marketEnabled = new JCheckBox();
            marketEnabled.addActionListener(
                e -> updateComponents()
            );
            // Clicking the label toggles the checkbox by code. setSelected fires no action event,
            // so updateComponents must be called here as well.
            marketLabel.addActionListener(
                e -> {
                    marketEnabled.setSelected(!marketEnabled.isSelected());
                    updateComponents();
                }
            );
            panel.add(marketEnabled, c);
            c.gridx++;
            // Only the input column takes extra width, so labels and checkboxes keep their
            // preferred size when the dialog is resized.
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            market = new JTextField(30);
            panel.add(market, c);
        }
        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var limitLabel = new LabelButton("Limit:");
            panel.add(limitLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            limitEnabled = new JCheckBox();
            limitEnabled.addActionListener(
                e -> updateComponents()
            );
            limitLabel.addActionListener(
                e -> {
                    limitEnabled.setSelected(!limitEnabled.isSelected());
                    updateComponents();
                }
            );
            panel.add(limitEnabled, c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            // The bounds come from the settings class, so the user can pick only 1 through 50,
            // starting at 20, in steps of 1.
            limit = new JSpinner(
                new SpinnerNumberModel(
                    GetUsersSavedEpisodesNodeSettings.LIMIT_DEFAULT_VALUE.intValue(),
                    GetUsersSavedEpisodesNodeSettings.LIMIT_MINIMUM_VALUE.intValue(),
                    GetUsersSavedEpisodesNodeSettings.LIMIT_MAXIMUM_VALUE.intValue(),
                    1
                )
            );
            panel.add(limit, c);
        }
        c.gridy++;
        {
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            final var offsetLabel = new LabelButton("Offset:");
            panel.add(offsetLabel, c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            offsetEnabled = new JCheckBox();
            offsetEnabled.addActionListener(
                e -> updateComponents()
            );
            offsetLabel.addActionListener(
                e -> {
                    offsetEnabled.setSelected(!offsetEnabled.isSelected());
                    updateComponents();
                }
            );
            panel.add(offsetEnabled, c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            // a null minimum or maximum leaves the spinner unbounded
            offset = new JSpinner(
                new SpinnerNumberModel(
                    GetUsersSavedEpisodesNodeSettings.OFFSET_DEFAULT_VALUE,
                    GetUsersSavedEpisodesNodeSettings.OFFSET_MINIMUM_VALUE,
                    GetUsersSavedEpisodesNodeSettings.OFFSET_MAXIMUM_VALUE,
                    Integer.valueOf(1)
                )
            );
            panel.add(offset, c);
        }
        {
            c.gridy++;
            c.gridx = 0;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            panel.add(new LabelButton("Result Format:"), c);
            c.gridx++;
            c.anchor = GridBagConstraints.WEST;
            // An empty placeholder fills the checkbox column, which keeps the combo box in the
            // third column next to the other inputs, since the result format has no enable flag.
            panel.add(new JLabel(""), c);
            c.gridx++;
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            resultFormat = new JComboBox<>(
                GetUsersSavedEpisodesNodeSettings.MAPPERS
            );
            // Lists MAPPERS in their declared order and draws each entry with the mapper's own
            // renderer instead of toString.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);
        }
        c.gridy++;

        return panel;
    }

    /**
     * Greys out each input whose checkbox is cleared. The value is kept and still saved, but the
     * model sends the parameter only while its flag is set.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
        offset.setEnabled(offsetEnabled.isSelected());
    }

    /**
     * Copies all controls into nodeSettings, including the values of disabled inputs.
     * validateSettings runs before anything is written, so an empty result format throws before
     * any key reaches settings.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        // Both spinner models were built from Integer values, so getValue returns an Integer and
        // the cast holds.
        nodeSettings.limit(((Integer)limit.getValue()).intValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        nodeSettings.offset(((Integer)offset.getValue()).intValue());
        nodeSettings.offsetEnabled(offsetEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs /*ports*/) throws NotConfigurableException {
        // Missing keys fall back to defaults inside loadSettingsFrom, so a new node opens with
        // limit 20 and offset 0 and with all three parameters disabled.
        nodeSettings.loadSettingsFrom(settings);
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        offset.setValue(nodeSettings.offset());
        offsetEnabled.setSelected(nodeSettings.offsetEnabled());
        // Selects by matching against the MAPPERS instances, and getResponseMapper returns one of
        // those same instances, so the combo box finds its entry.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected on the checkboxes fires no action event, so the listeners
        // that normally sync the enabled state do not run.
        updateComponents();
    }

}
