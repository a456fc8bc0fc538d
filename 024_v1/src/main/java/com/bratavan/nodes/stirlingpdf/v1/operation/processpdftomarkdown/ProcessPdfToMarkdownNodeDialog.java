/*
 * Builds the node's single "Options" tab with two rows: a file picker for the input and a combo
 * box of response mappers. It copies values between these widgets and a private settings object.
 * KNIME calls loadSettingsFrom to fill the widgets from stored settings, and saveSettingsTo to
 * read them back, validate them and write them out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftomarkdown;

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

class ProcessPdfToMarkdownNodeDialog extends NodeDialogPane {

    /**
     * This is a copy local to the dialog; it shares no state with the model's settings object and
     * exchanges values with it only through NodeSettings.
     */
    private final ProcessPdfToMarkdownNodeSettings nodeSettings = new ProcessPdfToMarkdownNodeSettings();

    private FilePicker fileInput;

    private JComboBox<ResponseMapper> resultFormat;

    ProcessPdfToMarkdownNodeDialog() {
        super();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // Each row has three columns: a label anchored east, an empty label as a spacer, and the
        // field. Only the field gets weightx 1 and horizontal fill, so it takes all spare width.
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);

        // The same constraints object is reused, so gridx, weightx, fill and anchor are reset
        // before the second row's label is added.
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
        // The items are the settings' own MAPPERS array. A combo built from a non-empty array
        // starts with its first item selected, so the cast in saveSettingsTo receives a mapper.
        resultFormat = new JComboBox<>(ProcessPdfToMarkdownNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty file path throws here and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        // The stored identifier is turned back into a mapper object, because the combo holds
        // mappers, not identifiers.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        updateComponents();
    }
}
