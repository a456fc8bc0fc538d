/*
 * Builds the node's settings dialog: one Options tab with a two-row grid, one row for the optional
 * language type and one for the result format. A private settings object sits between the widgets
 * and the node settings. loadSettingsFrom copies stored settings into it and then into the
 * widgets. saveSettingsTo copies the widget state back, validates it and writes it out. The type
 * combo box is enabled only while its checkbox is ticked, and updateComponents keeps the two in
 * step after each toggle and each load.
 */
package com.bratavan.nodes.deepl.v2.operation.getlanguages;

import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetLanguagesNodeDialog extends NodeDialogPane {

    /**
     * Carries values between the widgets and the stored settings; it is reused on every load and
     * save, so its fields hold whichever of the two ran last.
     */
    private final GetLanguagesNodeSettings nodeSettings = new GetLanguagesNodeSettings();

    private JComboBox<String> type;
    private JCheckBox typeEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    GetLanguagesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        var typeLabel = new LabelButton("Type:");
        panel.add(typeLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        typeEnabled = new JCheckBox();
        typeEnabled.addActionListener(e -> updateComponents());
        // The label acts as a second toggle for the checkbox. Calling setSelected from code does
        // not fire the checkbox's action listeners, so this handler must call updateComponents
        // itself after flipping the box.
        typeLabel.addActionListener(e -> {
            typeEnabled.setSelected(!typeEnabled.isSelected());
            updateComponents();
        });
        panel.add(typeEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        type = new JComboBox<>(GetLanguagesNodeSettings.TYPE_VALUES);
        panel.add(type, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // This row has no checkbox, so an empty label fills that column and keeps the result
        // format combo aligned under the type combo.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetLanguagesNodeSettings.MAPPERS);
        // The items are ResponseMapper objects shown through ResponseMapper's renderer; saving
        // keeps only the selected mapper's identifier.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * A disabled combo still keeps its selection, and saveSettingsTo stores the type either way;
     * only the flag decides whether it is used.
     */
    private void updateComponents() {
        type.setEnabled(typeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.type((String) type.getSelectedItem());
        nodeSettings.typeEnabled(typeEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper )resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written, so a missing result format raises
        // InvalidSettingsException and leaves the settings unsaved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        type.setSelectedItem(nodeSettings.type());
        typeEnabled.setSelected(nodeSettings.typeEnabled());
        // getResponseMapper throws if the stored identifier matches none of MAPPERS, so loading an
        // unknown format fails at this point.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected above fires no action listener, so without this call the
        // combo's enabled state would not follow the loaded flag.
        updateComponents();
    }
}
