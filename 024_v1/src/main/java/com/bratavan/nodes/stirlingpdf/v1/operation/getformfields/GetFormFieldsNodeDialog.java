/*
 * Builds a two-row Swing options tab for choosing the input file and the result format. It moves
 * their values to and from the node settings through a private GetFormFieldsNodeSettings instance.
 * Loading reads the stored settings into that instance and then into the widgets. Saving copies
 * the widgets back into it, validates, and only then writes the settings out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getformfields;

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
class GetFormFieldsNodeDialog extends NodeDialogPane {

    // Member Variables
    private final GetFormFieldsNodeSettings nodeSettings = new GetFormFieldsNodeSettings();

    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    // Constructors
    GetFormFieldsNodeDialog() {
        // The panel is built in the constructor, so fileInput and resultFormat exist before any
        // load or save call reaches them.
        this.addTab("Options", this.createOptionsPanel());
    }

    // Component Creation
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell. GridBagLayout copies the values when a
        // component is added, so each row must reset gridx, weightx, fill and anchor before its
        // first cell.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        // The empty label fills the middle column, so the labels stay in column 0 and the fields
        // in column 2.
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        // Only the field column gets weightx 1, so extra width goes to the file picker and the
        // combo box rather than to the labels.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);

        c.gridy += 1;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton resultFormatLabel = new LabelButton("Result Format:");
        panel.add(resultFormatLabel, c);

        c.gridx += 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx += 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(GetFormFieldsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy += 1;

        return panel;
    }

    // State Update
    private void updateComponents() {

    }

    // In/Output
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        // The cast holds because the combo box is built from MAPPERS; only the mapper's identifier
        // string is stored, not the mapper itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an empty or missing file path throws
        // InvalidSettingsException and no settings are saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        // This selects the mapper whose identifier matches the stored format; getResponseMapper
        // throws NoSuchElementException if no entry in MAPPERS matches it.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        this.updateComponents();
    }

}
