/*
 * Builds the "Options" tab for the funding-round lookup node as a Swing grid with one row per
 * setting: a label, an optional enabling checkbox, and an input widget. Loading copies a
 * `LookupAFundingRoundNodeSettings` instance into the widgets and then refreshes which text fields
 * are editable. Saving does the reverse: it copies the widgets into that same instance, validates
 * it and writes it out. Clicking a checkbox or its label re-runs the enable logic, so each text
 * field stays editable only while its box is ticked.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupafundinground;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class LookupAFundingRoundNodeDialog extends NodeDialogPane {

    /**
     * A single buffer shared by load and save. Every save overwrites all of its fields from the
     * widgets, so no value from an earlier load leaks through.
     */
    private final LookupAFundingRoundNodeSettings nodeSettings = new LookupAFundingRoundNodeSettings();

    private JTextField entityId;
    private JTextField fieldIds;
    private JCheckBox fieldIdsEnabled;
    private JTextField cardIds;
    private JCheckBox cardIdsEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    LookupAFundingRoundNodeDialog() {
        // The widget fields are assigned only inside `createOptionsPanel`, so it must run here
        // before KNIME calls `loadSettingsFrom` or `saveSettingsTo`.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell. Each row therefore resets `gridx`,
        // `weightx`, `fill` and `anchor` explicitly before adding its label.
        c.insets = new Insets(2,2,2,2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // The label column is right-aligned and does not stretch, so the labels sit flush against
        // the middle column.
        c.anchor = GridBagConstraints.EAST;

        // -- Entity Id --
        final LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // An empty label fills the checkbox column in rows that have no toggle, so every input
        // widget lands in the third column.
        panel.add(new JLabel(""), c);

        c.gridx++;
        // Only the input column gets a non-zero weight, so it takes all the extra width when the
        // dialog is resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.entityId = new JTextField(30);
        panel.add(entityId, c);

        // -- Field Ids --
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
        panel.add(fieldIdsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.fieldIdsEnabled = new JCheckBox();
        fieldIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox. `setSelected` does not fire an `ActionEvent`, so
        // the checkbox's own listener does not run, and `updateComponents` is called directly.
        fieldIdsLabel.addActionListener(e -> {
            fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldIdsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fieldIds = new JTextField(30);
        panel.add(fieldIds, c);

        // -- Card Ids --
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton cardIdsLabel = new LabelButton("Card Ids:");
        panel.add(cardIdsLabel, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        this.cardIdsEnabled = new JCheckBox();
        cardIdsEnabled.addActionListener(e -> updateComponents());
        cardIdsLabel.addActionListener(e -> {
            cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardIdsEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.cardIds = new JTextField(30);
        panel.add(cardIds, c);

        // -- Result Format --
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
        // The combo box holds the mapper objects from `MAPPERS` themselves, and the renderer
        // decides how they are shown. Selection on load works because `getResponseMapper` returns
        // one of these same instances.
        this.resultFormat = new JComboBox<>(LookupAFundingRoundNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Disabling a field only blocks editing. Its text is kept and still saved, and only the flag
     * decides whether the value is used.
     */
    private void updateComponents() {
        fieldIds.setEnabled(fieldIdsEnabled.isSelected());
        cardIds.setEnabled(cardIdsEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.entityId(this.entityId.getText());
        nodeSettings.fieldIds(this.fieldIds.getText());
        nodeSettings.fieldIdsEnabled(this.fieldIdsEnabled.isSelected());
        nodeSettings.cardIds(this.cardIds.getText());
        nodeSettings.cardIdsEnabled(this.cardIdsEnabled.isSelected());
        // Stores the selected mapper's identifier, not the object. The cast assumes an item is
        // selected, which holds because the combo box starts with the first of the `MAPPERS`.
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a missing entity id aborts the save with
        // `InvalidSettingsException` and leaves the target settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        this.entityId.setText(nodeSettings.entityId());
        this.fieldIds.setText(nodeSettings.fieldIds());
        this.fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
        this.cardIds.setText(nodeSettings.cardIds());
        this.cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
        // `getResponseMapper` throws if the stored identifier matches no mapper, for example the
        // "raw_response" fallback when that is not one of the identifiers.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Runs after the checkboxes are set, because `setSelected` above does not trigger their
        // listeners.
        updateComponents();
    }
}
