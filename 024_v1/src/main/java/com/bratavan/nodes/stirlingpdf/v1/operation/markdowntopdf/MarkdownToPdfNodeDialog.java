/*
 * Builds the settings dialog for the Markdown-to-PDF operation, a single Options tab with a file
 * picker and a result-format combo box. On load, stored settings go into a private
 * MarkdownToPdfNodeSettings and then into the widgets. On save, the path runs the other way:
 * widget values are copied back, validated, and only then written out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.markdowntopdf;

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

class MarkdownToPdfNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder shared by load and save. It mirrors the widgets, so its values only hold
     * meaning right after one of those two calls.
     */
    private final MarkdownToPdfNodeSettings nodeSettings = new MarkdownToPdfNodeSettings();

    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    MarkdownToPdfNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final var constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // Each row uses three columns. The first holds an east-anchored label, the second is a
        // narrow middle column, and only the third takes extra width (weightx 1).
        constraints.gridy = 0;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // An empty placeholder fills the middle column so this row keeps the same three-column
        // shape as dialogs that put an enable checkbox there.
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
        panel.add(new LabelButton("Result Format:"), constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo items are the MAPPERS objects themselves, so selecting by object in
        // loadSettingsFrom finds a match.
        resultFormat = new JComboBox<>(MarkdownToPdfNodeSettings.MAPPERS);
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
        // Every combo item comes from MAPPERS, so the cast holds. Only the mapper's identifier
        // string is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing. An empty or null file path throws
        // InvalidSettingsException, and nothing is written.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        // getResponseMapper returns an element of MAPPERS, the same objects the combo holds, so
        // the selection matches. A stored identifier that matches no mapper makes it throw
        // NoSuchElementException.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
