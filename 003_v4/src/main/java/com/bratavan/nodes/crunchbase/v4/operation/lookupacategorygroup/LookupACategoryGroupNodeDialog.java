/*
 * Builds the single "Options" tab through which the user edits the operation's settings. It offers
 * an entity id field, two optional id fields each gated by a checkbox, and a result-format combo
 * box. On load, values flow from the stored node settings into a private settings object and then
 * into the widgets. On save, they flow back from the widgets through that object, which validates
 * them before writing. `updateComponents` keeps each optional text field's enabled state in step
 * with its checkbox and must run after any programmatic change to the checkboxes.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategorygroup;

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

/**
 * Dialog to configure the parameters of the lookup_category_group operation.
 */
class LookupACategoryGroupNodeDialog extends NodeDialogPane {
    /**
     * Staging object that sits between the widgets and the node settings. Every save and load goes
     * through it, so validation uses the same rules the model applies in configure.
     */
    final private LookupACategoryGroupNodeSettings nodeSettings = new LookupACategoryGroupNodeSettings();

    private JTextField entityId;
    private JTextField fieldIds;
    /**
     * Decides, through the saved enabled flag, whether the field_ids query parameter is sent at
     * execution. The text in `fieldIds` is saved even while this box is unchecked.
     */
    private JCheckBox fieldIdsEnabled;
    private JTextField cardIds;
    private JCheckBox cardIdsEnabled;
    /**
     * Holds the `ResponseMapper` instances themselves rather than identifier strings. Saving maps
     * the selected instance back to its identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Constructs a new LookupACategoryGroupNodeDialog instance.
     */
    LookupACategoryGroupNodeDialog() {
        super();
        // The dialog has only this one tab, so every option must be placed in the panel built
        // below.
        addTab("Options", createOptionsPanel());
    }

    /**
     * Creates the GUI for the "Options" tab in a dialog.
     *
     * @return a component to display in the panel
     */
    private Component createOptionsPanel() {
        /* Create panel for options tab */
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell. Each row therefore resets gridx,
        // weightx, fill and anchor before adding, or values from the previous row's last cell
        // would leak into its label.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;

        // Create GUI elements for dialog options for entity_id.
        constraints.gridx = 0;
        // Column 0 holds the right-aligned label and never stretches. Column 1 holds the checkbox
        // or a placeholder. Column 2 holds the input.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so the entity id field lands in column 2, aligned with
        // the fields of the rows that have checkboxes.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        // Only column 2 gets weight, so any extra dialog width goes to the inputs and not to the
        // labels.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, constraints);
        constraints.gridy++;

        // Create GUI elements for dialog options for field_ids.
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
        panel.add(fieldIdsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        fieldIdsEnabled = new JCheckBox();
        fieldIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the checkbox. `setSelected` does not fire the checkbox's
        // action listeners, so `updateComponents` is called here explicitly.
        fieldIdsLabel.addActionListener(e -> {
            fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldIdsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fieldIds = new JTextField(30);
        panel.add(fieldIds, constraints);
        constraints.gridy++;

        // Create GUI elements for dialog options for card_ids.
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton cardIdsLabel = new LabelButton("Card Ids:");
        panel.add(cardIdsLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        cardIdsEnabled = new JCheckBox();
        cardIdsEnabled.addActionListener(e -> updateComponents());
        cardIdsLabel.addActionListener(e -> {
            cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardIdsEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        cardIds = new JTextField(30);
        panel.add(cardIds, constraints);
        constraints.gridy++;

        // Create GUI elements for dialog options for resultFormat.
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
        // Items appear in the order of `MAPPERS`, so the first entry, which is also the settings
        // default, is listed at the top.
        resultFormat = new JComboBox<>(LookupACategoryGroupNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        // Add a last line to make col span useful.
        constraints.gridy++;

        return panel;
    }

    /**
     * Disabling a text field keeps its text, so a user can switch an option off and back on
     * without retyping the value.
     */
    private void updateComponents() {
        fieldIds.setEnabled(fieldIdsEnabled.isSelected());
        cardIds.setEnabled(cardIdsEnabled.isSelected());

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Update node settings with values from GUI
        nodeSettings.entityId(entityId.getText());
        nodeSettings.fieldIds(fieldIds.getText());
        nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
        nodeSettings.cardIds(cardIds.getText());
        nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
        // Stores the identifier of the chosen mapper, and `getResponseMapper` later looks the
        // mapper up again by that identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validate node settings.
        nodeSettings.validateSettings();

        // Write settings to NodeSettings object.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        // Read settings from NodeSettings object and store in node settings.
        nodeSettings.loadSettingsFrom(settings);

        // Update GUI with node settings values.
        entityId.setText(nodeSettings.entityId());
        fieldIds.setText(nodeSettings.fieldIds());
        fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
        cardIds.setText(nodeSettings.cardIds());
        cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
        // `getResponseMapper` returns one of the same `MAPPERS` instances the combo box holds, so
        // the matching entry is selected. It throws `NoSuchElementException` when the stored
        // identifier matches none of them.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Must follow the `setSelected` calls above, because those do not trigger the checkbox
        // listeners that would otherwise update the enabled state.
        updateComponents();
    }
}
