/*
 * Builds the node's single "Options" tab, a grid with a file picker row and a result-format row
 * whose combo box lists the settings' mappers. On load, stored settings are read into a local
 * settings object and pushed into the widgets. On save, the widget values are copied back,
 * validated and then written, so an empty file path stops the save with an error.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removecertsignpdf;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

@SuppressWarnings("serial")
class RemoveCertSignPDFNodeDialog extends NodeDialogPane {

    /**
     * Staging copy used in both directions between the widgets and the framework's settings
     * objects, so the dialog reuses the settings class's keys, defaults and validation.
     */
    private final RemoveCertSignPDFNodeSettings nodeSettings = new RemoveCertSignPDFNodeSettings();

    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Widgets are created here, so fileInput and resultFormat are non-null by the time the
     * framework calls loadSettingsFrom.
     */
    RemoveCertSignPDFNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, and values carry over from cell to
        // cell, which is why each row resets gridx, weightx, fill and anchor.
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;

        // File Input
        constraints.gridx = 0;
        // Column 0 holds the right-aligned label and keeps no extra width.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_END;

        var fileInputLabel = new LabelButton("File Input:");

        panel.add(fileInputLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.LINE_START;
        // Empty spacer in column 1 keeps the widget in column 2 for both rows.
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        // Weight 1 on column 2 makes the input widget take all extra horizontal space.
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        fileInput = new FilePicker();
        panel.add(fileInput, constraints);

        // Result Format
        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.LINE_END;

        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.LINE_START;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // The items are the same instances that getResponseMapper searches, so selecting its
        // result on load matches an entry in the list.
        resultFormat = new JComboBox<>(RemoveCertSignPDFNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        // JComboBox selects the first entry of a non-empty array by default, so the cast reads a
        // mapper unless the selection has been cleared.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty file path throws InvalidSettingsException
        // and nothing reaches settings.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {

        // Keys that are missing from settings fall back to the defaults in the settings class.
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        // getResponseMapper throws when the stored identifier matches none of the mappers.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }

}
