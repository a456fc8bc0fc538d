/*
 * Builds the node's single "Options" tab: two optional text parameters, each switched on by a
 * checkbox, plus a combo box that picks the result format from the mappers listed by the settings
 * class. Values pass through a dialog-owned settings object in both directions. On load, stored
 * values are copied into the widgets and updateComponents then syncs the fields' enabled state. On
 * save, widget values are copied back, validated and only then written. Clicking a row's label
 * button toggles that row's checkbox.
 */
package com.bratavan.nodes.spotify.v1.operation.gettheuserscurrentlyplayingtrack;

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

class GetTheUsersCurrentlyPlayingTrackNodeDialog extends NodeDialogPane {

    /**
     * Dialog-owned staging object between the widgets and the framework's NodeSettings, separate
     * from the instance the node model holds.
     */
    private final GetTheUsersCurrentlyPlayingTrackNodeSettings nodeSettings = new GetTheUsersCurrentlyPlayingTrackNodeSettings();

    private JTextField market;
    private JCheckBox marketEnabled;

    private JTextField additionalTypes;
    private JCheckBox additionalTypesEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetTheUsersCurrentlyPlayingTrackNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row spans three grid columns: a right-aligned label that does not stretch, the
        // enable checkbox, and an input that takes all extra width because its weightx is 1.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var marketLabel = new LabelButton("Market:");
        panel.add(marketLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        marketEnabled = new JCheckBox();
        marketEnabled.addActionListener(e -> updateComponents());
        // JCheckBox.setSelected does not fire action listeners, so updateComponents must be called
        // explicitly here or the text field's enabled state would lag behind the checkbox.
        marketLabel.addActionListener(e -> {
            marketEnabled.setSelected(!marketEnabled.isSelected());
            updateComponents();
        });
        panel.add(marketEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        market = new JTextField(30);
        panel.add(market, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var additionalTypesLabel = new LabelButton("Additional Types:");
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
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        additionalTypes = new JTextField(30);
        panel.add(additionalTypes, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The result format has no enable toggle, so an empty label fills the checkbox column and
        // keeps the combo box aligned with the text fields above it.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetTheUsersCurrentlyPlayingTrackNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only enables or disables the fields; a disabled field keeps its text, and saveSettingsTo
     * still stores that text.
     */
    private void updateComponents() {
        market.setEnabled(marketEnabled.isSelected());
        additionalTypes.setEnabled(additionalTypesEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.market(market.getText());
        nodeSettings.marketEnabled(marketEnabled.isSelected());
        nodeSettings.additionalTypes(additionalTypes.getText());
        nodeSettings.additionalTypesEnabled(additionalTypesEnabled.isSelected());
        // Stores the mapper's identifier string rather than the mapper object; the model turns it
        // back into a mapper through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before anything is written, so an empty result format throws
        // InvalidSettingsException and the framework settings stay untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        market.setText(nodeSettings.market());
        marketEnabled.setSelected(nodeSettings.marketEnabled());
        additionalTypes.setText(nodeSettings.additionalTypes());
        additionalTypesEnabled.setSelected(nodeSettings.additionalTypesEnabled());
        // getResponseMapper returns one of the same MAPPERS instances the combo box was built
        // from, so the matching entry is selected; it throws NoSuchElementException if the stored
        // identifier matches no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Must run after the checkboxes are set, so the text fields' enabled state reflects the
        // loaded values rather than the previous ones.
        updateComponents();
    }
}
