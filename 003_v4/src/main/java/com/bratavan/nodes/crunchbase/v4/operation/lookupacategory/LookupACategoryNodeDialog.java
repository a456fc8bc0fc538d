/*
 * Builds the single "Options" tab for a category lookup and moves its values to and from a
 * LookupACategoryNodeSettings instance. Each row of the panel holds a label, an optional check box
 * and an input. The Field Ids and Card Ids check boxes can be toggled directly or by clicking
 * their labels, and updateComponents enables or disables the matching text field. On save, the
 * widget values are copied into the settings object, validated and written. On load, the settings
 * are read first, the widgets are refilled from them, and updateComponents then brings the enabled
 * states into line.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupacategory;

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

class LookupACategoryNodeDialog extends NodeDialogPane {

    private final LookupACategoryNodeSettings nodeSettings;

    private JTextField entityId;

    private JTextField fieldIds;

    private JCheckBox fieldIdsEnabled;

    private JTextField cardIds;

    private JCheckBox cardIdsEnabled;

    /**
     * Built from LookupACategoryNodeSettings.MAPPERS, so the selected item is one of those shared
     * mapper instances.
     */
    private JComboBox<ResponseMapper> resultFormat;

    LookupACategoryNodeDialog() {
        this.nodeSettings = new LookupACategoryNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out four rows on a three-column grid. Column 0 holds the right-aligned label, column 1
     * holds a check box or an empty JLabel placeholder that keeps the columns aligned, and column
     * 2 holds the input. Only the input gets weightx 1 and horizontal fill, so it takes the extra
     * width. One constraints object is reused, so each row resets gridx, weightx, fill and anchor
     * before adding its label.
     */
    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var entityIdLabel = new LabelButton("Entity Id:");
        panel.add(entityIdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder in the check-box column, because Entity Id has no on/off switch.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityId = new JTextField(30);
        panel.add(entityId, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var fieldIdsLabel = new LabelButton("Field Ids:");
        panel.add(fieldIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        fieldIdsEnabled = new JCheckBox();
        fieldIdsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the check box. setSelected fires no action event, so
        // updateComponents is called here explicitly to refresh the text field.
        fieldIdsLabel.addActionListener(e -> {
            fieldIdsEnabled.setSelected(!fieldIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(fieldIdsEnabled, c);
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
        final var cardIdsLabel = new LabelButton("Card Ids:");
        panel.add(cardIdsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        cardIdsEnabled = new JCheckBox();
        cardIdsEnabled.addActionListener(e -> updateComponents());
        cardIdsLabel.addActionListener(e -> {
            cardIdsEnabled.setSelected(!cardIdsEnabled.isSelected());
            updateComponents();
        });
        panel.add(cardIdsEnabled, c);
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
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(LookupACategoryNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Enables each optional text field only while its check box is ticked. A disabled field keeps
     * its text, and that text is still saved, but the model sends it only when the check box is
     * set.
     */
    private void updateComponents() {
        fieldIds.setEnabled(fieldIdsEnabled.isSelected());
        cardIds.setEnabled(cardIdsEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.entityId(entityId.getText());
        nodeSettings.fieldIds(fieldIds.getText());
        nodeSettings.fieldIdsEnabled(fieldIdsEnabled.isSelected());
        nodeSettings.cardIds(cardIds.getText());
        nodeSettings.cardIdsEnabled(cardIdsEnabled.isSelected());
        // Stores the mapper's identifier string, not the mapper itself; the model resolves it
        // again through getResponseMapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing makes the dialog refuse to save while Entity Id is empty.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        entityId.setText(nodeSettings.entityId());
        fieldIds.setText(nodeSettings.fieldIds());
        fieldIdsEnabled.setSelected(nodeSettings.fieldIdsEnabled());
        cardIds.setText(nodeSettings.cardIds());
        cardIdsEnabled.setSelected(nodeSettings.cardIdsEnabled());
        // getResponseMapper returns one of the MAPPERS instances the combo box was built from, so
        // the selection matches. It throws if the stored identifier names no mapper.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // setSelected on the check boxes above fires no action event, so the text fields' enabled
        // states are refreshed here.
        updateComponents();
    }
}
