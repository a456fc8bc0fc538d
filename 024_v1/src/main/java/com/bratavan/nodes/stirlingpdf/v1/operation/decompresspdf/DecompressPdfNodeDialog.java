/*
 * Builds the configuration dialog for the decompress node as one "Options" tab that holds a file
 * picker and a result-format combo box, laid out as rows of a three-column grid. Loading copies
 * the stored settings into a private settings object and from there into the widgets. Saving
 * reverses that path, validates, and writes only if validation passes, so an empty file path makes
 * the dialog refuse to save. The combo box holds the same mapper instances that the settings class
 * exposes, so a stored identifier can be shown as the selected item.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.decompresspdf;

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

class DecompressPdfNodeDialog extends NodeDialogPane {

    /**
     * Scratch object used only to convert between widget values and stored settings; it holds
     * whatever the dialog last loaded or saved.
     */
    private final DecompressPdfNodeSettings nodeSettings = new DecompressPdfNodeSettings();

    private FilePicker fileInput;

    private JComboBox<ResponseMapper> resultFormat;

    DecompressPdfNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each new row resets gridx, weightx,
        // fill and anchor that the previous cell left changed.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        // Labels sit right-aligned in column 0, column 1 holds a spacer, and column 2 takes all
        // extra width through weightx 1.
        c.anchor = GridBagConstraints.EAST;

        /* fileInput */
        var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty label keeps column 1 occupied, so this row lines up with rows that put an enable
        // checkbox in that column.
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.fileInput = new FilePicker();
        panel.add(this.fileInput, c);

        /* resultFormat */
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the shared MAPPERS instances, which lets loadSettingsFrom select an entry
        // by passing the object that getResponseMapper returns.
        this.resultFormat = new JComboBox<>(DecompressPdfNodeSettings.MAPPERS);
        this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(this.resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Called after loading; no widget in this dialog depends on another, so there is nothing to
     * enable or disable.
     */
    private void updateComponents() {
        // nothing to do
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(this.fileInput.getFile());
        // Only the mapper's identifier string is stored, not the mapper object itself.
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // A missing file path throws InvalidSettingsException here, before saveSettingsTo, so
        // nothing is written and the dialog reports the error.
        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Missing keys fall back to the defaults inside loadSettingsFrom, so a fresh node opens
        // with no file selected.
        nodeSettings.loadSettingsFrom(settings);

        this.fileInput.setFile(nodeSettings.fileInput());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
