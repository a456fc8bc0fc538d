/*
 * Builds the Swing configuration tab for the flatten operation and moves its values to and from a
 * FlattenNodeSettings instance. The panel is a three-column grid of label, optional enable
 * checkbox and value widget, with one row per setting. loadSettingsFrom copies stored values into
 * the widgets and then refreshes their enabled states. saveSettingsTo copies widget values back
 * and validates them before writing, so an empty file input raises InvalidSettingsException before
 * anything is written.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.flatten;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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

class FlattenNodeDialog extends NodeDialogPane {
    /**
     * Working object that carries values between the widgets and the node settings on each load
     * and save.
     */
    private final FlattenNodeSettings nodeSettings = new FlattenNodeSettings();
    private FilePicker fileInput;
    private JCheckBox flattenOnlyForms;
    /**
     * Middle-column checkbox that decides whether the flattenOnlyForms value is sent at all; the
     * flattenOnlyForms box to its right is enabled only while this one is ticked.
     */
    private JCheckBox flattenOnlyFormsEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    FlattenNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor; otherwise values set for the previous cell would carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;

        // file input
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder keeps the file picker in the third column, lined up with rows that
        // have an enable checkbox.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);
        c.gridy++;

        // flatten only forms
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton flattenOnlyFormsLabel = new LabelButton("Flatten Only Forms:");
        panel.add(flattenOnlyFormsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        flattenOnlyFormsEnabled = new JCheckBox();
        flattenOnlyFormsEnabled.addActionListener(e -> updateComponents());
        // Clicking the label also toggles the enable checkbox. setSelected does not fire the
        // checkbox's action listener, so updateComponents is called here explicitly.
        flattenOnlyFormsLabel.addActionListener(e -> {
            flattenOnlyFormsEnabled.setSelected(!flattenOnlyFormsEnabled.isSelected());
            updateComponents();
        });
        panel.add(flattenOnlyFormsEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The text "true" labels the value itself: when the row is enabled, ticked sends true and
        // unticked sends false.
        flattenOnlyForms = new JCheckBox("true");
        panel.add(flattenOnlyForms, c);
        c.gridy++;

        // result format
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Items come straight from FlattenNodeSettings.MAPPERS, so they are the same instances
        // getResponseMapper returns, which lets setSelectedItem match them on load.
        resultFormat = new JComboBox<>(FlattenNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
        flattenOnlyForms.setEnabled(flattenOnlyFormsEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.flattenOnlyForms(flattenOnlyForms.isSelected());
        nodeSettings.flattenOnlyFormsEnabled(flattenOnlyFormsEnabled.isSelected());
        // The combo holds ResponseMapper objects, but only their identifier string is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an invalid dialog state never reaches the settings
        // object passed in.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        flattenOnlyForms.setSelected(nodeSettings.flattenOnlyForms());
        flattenOnlyFormsEnabled.setSelected(nodeSettings.flattenOnlyFormsEnabled());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after loading because setSelected does not fire the action listener that normally
        // keeps the enabled state in sync.
        updateComponents();
    }
}
