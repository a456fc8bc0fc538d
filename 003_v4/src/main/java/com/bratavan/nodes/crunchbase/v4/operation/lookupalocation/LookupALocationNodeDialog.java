/*
 * Swing options dialog for the location lookup node, editing the six values held in
 * LookupALocationNodeSettings. The constructor builds one tab with a grid row per setting: a
 * label, a checkbox column used only by the optional field id and card id rows, and the input
 * component. loadSettingsFrom fills the components from stored settings and then syncs their
 * enabled state, while saveSettingsTo copies the components back, validates and writes. The
 * dialog's own settings instance is the buffer for both directions.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupalocation;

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
 * <code>NodeDialog</code> for the "LookupALocation" Node.
 */
class LookupALocationNodeDialog extends NodeDialogPane {

    /**
     * Buffer between the widgets and the NodeSettings, reused on every load and save.
     */
    private final LookupALocationNodeSettings nodeSettings;

    private JTextField entityId;
    private JTextField fieldIds;
    private JCheckBox fieldIdsEnabled;
    private JTextField cardIds;
    private JCheckBox cardIdsEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    LookupALocationNodeDialog() {
        nodeSettings = new LookupALocationNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Column 0 holds a right-aligned label, column 1 a checkbox or an empty spacer, and column 2
     * the input, which takes all spare width (weightx 1, horizontal fill); gridy advances after
     * each row.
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
        final LabelButton entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills column 1 so this text field lines up with the rows that have a
        // checkbox there.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, c);
        c.gridy++;

        // The shared constraints still carry column 2's weight and fill from the previous row, so
        // they are reset at the start of every row.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fieldIdsLabel = new LabelButton("Field Ids:");
        panel.add(fieldIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fieldIdsEnabled = new JCheckBox();
        // Toggling the checkbox enables or disables the matching text field.
        fieldIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the checkbox; setSelected does not fire the checkbox's
        // action listener, so updateComponents is called here directly.
        fieldIdsLabel.addActionListener(e -> {
            fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldIdsEnabled,c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fieldIds = new JTextField(30);
        panel.add(fieldIds, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton cardIdsLabel = new LabelButton("Card Ids:");
        panel.add(cardIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cardIdsEnabled = new JCheckBox();
        cardIdsEnabled.addActionListener(e -> updateComponents());
        cardIdsLabel.addActionListener(e -> {
            cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardIdsEnabled,c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        cardIds = new JTextField(30);
        panel.add(cardIds, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""),c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box holds the mapper objects themselves, shown through the mapper renderer;
        // only the selected mapper's identifier is saved.
        resultFormat = new JComboBox<>(LookupALocationNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Disabled fields keep their text, and that text is still saved.
     */
    private void updateComponents() {
        fieldIds.setEnabled(fieldIdsEnabled.isSelected());
        cardIds.setEnabled(cardIdsEnabled.isSelected());
    }

    /**
     * Widgets are copied into the settings, validated, then written; a blank entity id throws
     * before anything is written, so the dialog cannot be closed with it.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.entityId(entityId.getText());
        nodeSettings.fieldIds(fieldIds.getText());
        nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
        nodeSettings.cardIds(cardIds.getText());
        nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Selecting the mapper through getResponseMapper throws if the stored format matches no
     * mapper; updateComponents runs last because setSelected on the checkboxes does not trigger
     * their listeners.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        entityId.setText(nodeSettings.entityId());
        fieldIds.setText(nodeSettings.fieldIds());
        fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
        cardIds.setText(nodeSettings.cardIds());
        cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
