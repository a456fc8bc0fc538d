/*
 * Builds the node's one-tab options dialog with a file picker, an optional output-format choice
 * and a result-format choice. Widget values move through a private settings object. Saving copies
 * the widgets into it, validates it and writes it out. Loading reads stored settings into it and
 * pushes them back into the widgets. The output-format combo is enabled only while its checkbox is
 * ticked.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftopresentation;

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

class ProcessPdfToPresentationNodeDialog extends NodeDialogPane {
    /**
     * Holds values only while they pass between widgets and stored settings; it has no other state
     * between calls.
     */
    private final ProcessPdfToPresentationNodeSettings nodeSettings = new ProcessPdfToPresentationNodeSettings();

    private FilePicker fileInput;

    private JComboBox<String> outputFormat;

    private JCheckBox outputFormatEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ProcessPdfToPresentationNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;

        // Each row uses the same three columns: a right-aligned label, a middle cell for an enable
        // checkbox or a placeholder, and a field that takes all extra width through weightx 1.
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column so this row lines up with the checkbox row.
        panel.add(new JLabel(""), constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);
        constraints.gridy++;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton outputFormatLabel = new LabelButton("Output Format:");
        panel.add(outputFormatLabel, constraints);
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        outputFormatEnabled = new JCheckBox();
        outputFormatEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected fires no ActionEvent, so the enable
        // state must be refreshed here explicitly.
        outputFormatLabel.addActionListener(e -> {
            outputFormatEnabled.setSelected(!outputFormatEnabled.isSelected());
            updateComponents();
        });
        panel.add(outputFormatEnabled, constraints);
        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        outputFormat = new JComboBox<>(ProcessPdfToPresentationNodeSettings.OUTPUT_FORMAT_VALUES);
        panel.add(outputFormat, constraints);
        constraints.gridy++;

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
        resultFormat = new JComboBox<>(ProcessPdfToPresentationNodeSettings.MAPPERS);
        // The combo holds ResponseMapper objects, not strings, so their display goes through this
        // renderer.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes. The selected format is kept and still saved while the combo
     * is disabled.
     */
    private void updateComponents() {
        outputFormat.setEnabled(outputFormatEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.outputFormat((String) outputFormat.getSelectedItem());
        nodeSettings.outputFormatEnabled(outputFormatEnabled.isSelected());
        // The cast assumes a selected item. MAPPERS has one entry, so the combo is never empty.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before anything is written. A missing file path throws, so invalid
        // settings are never stored from the dialog.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        outputFormat.setSelectedItem(nodeSettings.outputFormat());
        outputFormatEnabled.setSelected(nodeSettings.outputFormatEnabled());
        // Selects the mapper matching the stored identifier. An identifier with no match makes
        // getResponseMapper throw.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because setSelected above does not notify the action listener.
        updateComponents();
    }
}
