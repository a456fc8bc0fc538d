/*
 * Builds the Swing options tab for the suggest-matching-entities node and moves values between its
 * widgets and a SuggestMatchingEntitiesNodeSettings instance. loadSettingsFrom fills that settings
 * object from stored settings and then copies it into the widgets. saveSettingsTo copies the
 * widgets back, validates, and only then writes. Each optional parameter pairs a checkbox with a
 * field, and updateComponents keeps the field's enabled state in step with its checkbox.
 */
package com.bratavan.nodes.crunchbase.v4.operation.suggestmatchingentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

class SuggestMatchingEntitiesNodeDialog extends NodeDialogPane {

    /**
     * Working copy shared by load and save; each save overwrites all six of its values from the
     * widgets, so it never holds anything the dialog does not show.
     */
    private final SuggestMatchingEntitiesNodeSettings nodeSettings;

    private JTextField query;
    private JTextField collectionIds;
    private JCheckBox collectionIdsEnabled;
    private JSpinner limit;
    private JCheckBox limitEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    SuggestMatchingEntitiesNodeDialog() {
        nodeSettings = new SuggestMatchingEntitiesNodeSettings();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor first; otherwise the previous row's field settings (weightx 1, HORIZONTAL)
        // would stretch the next label.
        var c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        // Query

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty filler occupies column 1 so the query field lands in column 2, lined up with the
        // fields of rows that have a checkbox there.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        query = new JTextField(30);
        panel.add(query, c);

        c.gridy++;

        // Collection Ids

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var collectionIdsLabel = new LabelButton("Collection Ids:");
        panel.add(collectionIdsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        collectionIdsEnabled = new JCheckBox();
        collectionIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the checkbox; setSelected does not fire the checkbox's
        // action listener, so updateComponents is called here explicitly.
        collectionIdsLabel.addActionListener((e -> {
            collectionIdsEnabled.setSelected(!collectionIdsEnabled.isSelected());
            updateComponents();
        }));
        panel.add(collectionIdsEnabled, c);

        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        collectionIds = new JTextField(30);
        panel.add(collectionIds, c);

        c.gridy++;

        // Limit

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var limitLabel = new LabelButton("Limit:");
        panel.add(limitLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;

        limitEnabled = new JCheckBox();
        limitEnabled.addActionListener(e -> updateComponents());
        limitLabel.addActionListener((e -> {
            limitEnabled.setSelected(!limitEnabled.isSelected());
            updateComponents();
        }));
        panel.add(limitEnabled, c);

        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        // In SpinnerNumberModel a null minimum and maximum mean no bounds; the value starts at the
        // default, steps by 1 and stays an Integer.
        limit = new JSpinner(new SpinnerNumberModel(SuggestMatchingEntitiesNodeSettings.LIMIT_DEFAULT_VALUE,
                SuggestMatchingEntitiesNodeSettings.LIMIT_MINIMUM_VALUE,
                SuggestMatchingEntitiesNodeSettings.LIMIT_MAXIMUM_VALUE,
                Integer.valueOf(1)));
        panel.add(limit, c);

        c.gridy++;

        // Result Format

        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // we need some filler here

        c.gridx++;
        c.weightx = 1d;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The choices are the shared MAPPERS instances, so loadSettingsFrom can select the object
        // returned by getResponseMapper directly.
        resultFormat = new JComboBox<>(SuggestMatchingEntitiesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Disabled fields keep their text and are still saved; only the enabled flag decides whether
     * the model sends the value.
     */
    private void updateComponents() {
        collectionIds.setEnabled(collectionIdsEnabled.isSelected());
        limit.setEnabled(limitEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.query(query.getText());
        nodeSettings.collectionIds(collectionIds.getText());
        nodeSettings.collectionIdsEnabled(collectionIdsEnabled.isSelected());
        // The unboxing cast relies on the spinner model having been built from Integer values.
        nodeSettings.limit((int) limit.getValue());
        nodeSettings.limitEnabled(limitEnabled.isSelected());
        // Only the mapper's identifier is stored; the settings class resolves it back to a mapper
        // by matching identifiers.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty query throws InvalidSettingsException and
        // nothing is saved.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        query.setText(nodeSettings.query());
        collectionIds.setText(nodeSettings.collectionIds());
        collectionIdsEnabled.setSelected(nodeSettings.collectionIdsEnabled());
        limit.setValue(nodeSettings.limit());
        limitEnabled.setSelected(nodeSettings.limitEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Setting the checkboxes programmatically fires no action listeners, so enablement is
        // refreshed once at the end.
        updateComponents();
    }
}
