/*
 * Builds the node's configuration dialog: a single Options tab with a file picker and a drop-down
 * listing the response mappers from ExtractHeaderNodeSettings.MAPPERS. Loading copies stored
 * settings into a private settings object and then into the components. Saving goes the other way
 * and validates before anything is written, so the dialog and the model share values only through
 * the keys written by the settings class.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractheader;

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

class ExtractHeaderNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings, used only to translate between the Swing components and
     * NodeSettings; the model keeps its own separate instance.
     */
    private final ExtractHeaderNodeSettings nodeSettings = new ExtractHeaderNodeSettings();

    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    ExtractHeaderNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // One constraints object is reused for every cell, so each row resets gridx, weightx, fill
        // and anchor before adding; each row is a label, an empty spacer, then a control that
        // takes all extra width through weightx 1.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
    	panel.add(new JLabel(""), c); // spacing
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c); // spacing
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The items are the mapper objects themselves, so the selection has to be turned back into
        // its identifier string when saving.
        resultFormat = new JComboBox<>(ExtractHeaderNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    private void updateComponents() {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        // The cast is needed because getSelectedItem returns Object; only the mapper's identifier
        // is stored, not the mapper.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // save the settings to the given [settings] object
        nodeSettings.validateSettings();
        // Validation runs first, so an empty file path throws InvalidSettingsException and nothing
        // is written to the settings object.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {

        // load the settings and show them in the components
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        // Selection is by mapper object, not by identifier; if the stored identifier matches no
        // entry in MAPPERS, getResponseMapper throws NoSuchElementException here.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }
}
