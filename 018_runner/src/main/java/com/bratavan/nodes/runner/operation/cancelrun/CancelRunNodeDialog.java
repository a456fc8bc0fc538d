/*
 * Builds the KNIME settings dialog for a cancel-run node: one Options tab with an ID text field
 * and a drop-down of response mappers for the result format. Loading fills both inputs from a
 * reused settings object and selects the mapper it reports. Saving stores the ID and the selected
 * mapper's identifier, validates them, and only then writes the settings. Each form line uses
 * three columns: a right-aligned label, an empty spacer label and an input that widens.
 */
package com.bratavan.nodes.runner.operation.cancelrun;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class CancelRunNodeDialog extends NodeDialogPane {

    private final CancelRunNodeSettings nodeSettings = new CancelRunNodeSettings();

    private JTextField id;
    /**
     * The box holds mapper objects, not strings, and a custom renderer draws them.
     */
    private JComboBox<ResponseMapper> resultFormat;

    CancelRunNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // id
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton label = new LabelButton("ID:");
        panel.add(label, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so the input lands in column 2 on every line.
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        id = new JTextField(30);
        panel.add(id, c);
        // Advancing gridy starts a new grid line for the next group, where gridx is reset to 0.
        c.gridy++;

        // result format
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
        resultFormat = new JComboBox<>(CancelRunNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        // nothing to update
    }


    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.id(id.getText());
        // The mapper's identifier, not the object itself, is what gets stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation comes before the write, so if it throws, settings is left untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        id.setText(nodeSettings.id());
        // Selection uses the mapper object, and a non-editable JComboBox ignores an item that is
        // not among MAPPERS and keeps its current choice.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
