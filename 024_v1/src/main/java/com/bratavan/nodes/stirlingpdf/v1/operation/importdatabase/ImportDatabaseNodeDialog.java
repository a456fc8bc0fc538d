/*
 * Builds the node's "Options" tab as a three-column grid with two rows: a file picker for the
 * input file and a combo box of response mappers for the result format. Settings pass through the
 * private `ImportDatabaseNodeSettings` object. On load they are read from the store into it and
 * then copied into the widgets. On save the widget values are copied into it, validated and then
 * written. The widget fields are only set once `createOptionsPanel` has run, which the constructor
 * does before any load or save.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.importdatabase;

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

/**
 * This class describes a {@link NodeDialogPane} which allows to configure a StirlingPDF Node.
 */
class ImportDatabaseNodeDialog
    extends NodeDialogPane
{
    /**
     * Reused on every load and save as the go-between for the widgets and the settings store, so
     * it holds whatever was last loaded or entered.
     */
    private final ImportDatabaseNodeSettings nodeSettings = new ImportDatabaseNodeSettings();

    /**
     * Assigned in `createOptionsPanel`, so it is null until the constructor has built the tab.
     */
    private FilePicker fileInput;
    private JComboBox<ResponseMapper> resultFormat;

    ImportDatabaseNodeDialog()
    {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row is a right-aligned label in column 0, an empty `JLabel` spacer in column 1, and the
     * input control in column 2. Only column 2 gets `weightx` 1 with horizontal fill, so it takes
     * all extra width when the dialog is resized.
     */
    private Component createOptionsPanel()
    {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.gridy = 0;
        constraints.gridx = 0;

        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        final LabelButton label = new LabelButton("File Input:");
        panel.add(label, constraints);

        // The empty label fills the middle column so both rows keep the same three-column shape.
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);
        // Moves to the next row and back to column 0. `weightx`, `fill` and `anchor` are reset
        // just below because the constraints object carries the last row's values.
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
        // The choices come straight from `MAPPERS`, so the combo lists exactly the mappers the
        // settings class can resolve by identifier.
        resultFormat = new JComboBox<>(ImportDatabaseNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);
        constraints.gridy++;

        return panel;
    }

    private void updateComponents() {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
        throws InvalidSettingsException
    {
        nodeSettings.fileInput(fileInput.getFile());
        // The cast holds because every item comes from `MAPPERS`. Only the mapper's identifier is
        // stored, not the object itself.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validating before writing lets an empty file path throw `InvalidSettingsException` out
        // of this method, so no settings are written for it.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException
    {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        // `getResponseMapper` looks up the loaded identifier among `MAPPERS`. If the identifier
        // matches none of them, it throws instead of leaving the combo unchanged.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());


        updateComponents();
    }
}
