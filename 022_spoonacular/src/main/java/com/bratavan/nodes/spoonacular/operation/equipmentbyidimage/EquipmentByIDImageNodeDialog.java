/*
 * Builds the options tab where a user enters the equipment id and picks one result format, and
 * moves those values between the widgets and the KNIME node settings. Loading reads the settings
 * into a private settings object and copies its fields into the text field and combo box. Saving
 * goes the other way and validates before writing, so an invalid dialog state is never stored.
 */
package com.bratavan.nodes.spoonacular.operation.equipmentbyidimage;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class EquipmentByIDImageNodeDialog extends NodeDialogPane {

    /**
     * Sits between the widgets and the settings store and is reused by every load and save, so its
     * fields hold whatever the last call left there.
     */
    private final EquipmentByIDImageNodeSettings nodeSettings = new EquipmentByIDImageNodeSettings();

    private JTextField id;
    private JComboBox<ResponseMapper> resultFormat;

    EquipmentByIDImageNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        // Each row has three columns: an east-anchored label, an empty spacer label, and an input.
        // Only the input has weightx 1.0, so it takes all extra dialog width.
        constraints.insets = new Insets(2, 2, 2, 2);

        // Id
        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton idLabel = new LabelButton("Id:");
        panel.add(idLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The 30 sets the preferred width in columns, not a limit on text length.
        id = new JTextField(30);
        panel.add(id, constraints);

        // Result Format
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0.0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(EquipmentByIDImageNodeSettings.MAPPERS);
        // The renderer only changes how each mapper is shown; the list items stay ResponseMapper
        // objects, and saveSettingsTo relies on that.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // The cast holds because the combo box is filled only from MAPPERS; the mapper's
        // identifier is stored, not the object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so an empty result format throws
        // InvalidSettingsException and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        // getResponseMapper looks up the stored identifier in MAPPERS and throws
        // NoSuchElementException when none matches.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
