/*
 * Builds the PDF-to-Word node's one-tab Swing dialog and copies values between its widgets and a
 * ProcessPdfToWordNodeSettings holder. The constructor lays out three rows of label, middle
 * control and main control in a GridBagLayout. On load, stored values go into the holder, then
 * into the widgets, and the combo's enabled state is matched to its checkbox. On save, widget
 * values go back into the holder, are validated, and are then written. updateComponents keeps the
 * output-format combo enabled only while its checkbox is ticked, and runs after every toggle and
 * after each load.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoword;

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

class ProcessPdfToWordNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused for every load and save; each save overwrites all four of its values
     * from the widgets before validating.
     */
    private final ProcessPdfToWordNodeSettings nodeSettings;

    private FilePicker fileInput;

    private JComboBox<String> outputFormat;
    /**
     * Decides whether the output format is sent at all; clicking the row's label flips it too.
     */
    private JCheckBox outputFormatEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ProcessPdfToWordNodeDialog() {
        this.nodeSettings = new ProcessPdfToWordNodeSettings();
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object serves every cell because GridBagLayout copies the constraints on
        // each add, so each row must reset gridx, weightx, fill and anchor itself.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        { // [0, 0] File Input
            c.gridx = 0;

            // The label column gets no extra width and is right-aligned; only the third column,
            // with weightx 1, stretches when the dialog widens.
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            LabelButton fileInputLabel = new LabelButton("File Input:");
            panel.add(fileInputLabel, c);

            c.gridx++;

            c.anchor = GridBagConstraints.WEST;

            // Empty placeholder in the checkbox column keeps this row's picker aligned with the
            // Output Format combo.
            panel.add(new JLabel(""), c);

            c.gridx++;

            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            fileInput = new FilePicker();
            panel.add(fileInput, c);

            c.gridy++;
        }



        { // [0, 1] Output Format
            c.gridx = 0;

            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            LabelButton fileInputLabel = new LabelButton("Output Format:");
            panel.add(fileInputLabel, c);

            c.gridx++;

            c.anchor = GridBagConstraints.WEST;

            outputFormatEnabled = new JCheckBox();
            outputFormatEnabled.addActionListener(a -> updateComponents());

            // setSelected fires no action event, so updateComponents is called explicitly after
            // the label flips the checkbox.
            fileInputLabel.addActionListener(a -> {
                outputFormatEnabled.setSelected(!outputFormatEnabled.isSelected());
                updateComponents();
            });

            panel.add(outputFormatEnabled, c);

            c.gridx++;

            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            outputFormat = new JComboBox<>(ProcessPdfToWordNodeSettings.OUTPUT_FORMAT_VALUES);
            panel.add(outputFormat, c);

            c.gridy++;

        }


        {
            c.gridx = 0;

            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;

            LabelButton inputFormatLabel = new LabelButton("Result Format:");
            panel.add(inputFormatLabel, c);

            c.gridx++;

            c.anchor = GridBagConstraints.WEST;

            panel.add(new JLabel(""), c);

            c.gridx++;

            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            // The combo holds the mapper objects themselves, and the custom renderer supplies
            // their display text.
            resultFormat = new JComboBox<>(ProcessPdfToWordNodeSettings.MAPPERS);
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, c);

            c.gridy++;

        }


        return panel;
    }

    private void updateComponents() {
        outputFormat.setEnabled(outputFormatEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.outputFormat((String) outputFormat.getSelectedItem());
        nodeSettings.outputFormatEnabled(outputFormatEnabled.isSelected());
        // Only the mapper's identifier is stored, and the settings resolve it back to a MAPPERS
        // entry by that identifier.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation comes before writing, so an empty file path throws InvalidSettingsException
        // and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to defaults, so a node that was never configured loads without
        // throwing.
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        outputFormat.setSelectedItem(nodeSettings.outputFormat());
        outputFormatEnabled.setSelected(nodeSettings.outputFormatEnabled());
        // Selects the same instance held in MAPPERS; a stored identifier matching no mapper makes
        // getResponseMapper throw NoSuchElementException here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because the programmatic setSelected above triggers no listener, and the combo
        // must still match the checkbox.
        updateComponents();
    }

}
