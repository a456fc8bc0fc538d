/*
 * Builds the Swing options tab of the Convert To PDF node and moves values between its widgets and
 * a ConvertToPdfNodeSettings instance. Each row has a label, an enable checkbox or a blank
 * placeholder, and a value widget. updateComponents greys out a value widget while its checkbox is
 * clear. On load, settings go into nodeSettings and then into the widgets. On save, widget values
 * go into nodeSettings, are validated, and only then are written out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.converttopdf;

import com.bratavan.nodes.stirlingpdf.v1.ArrayInput;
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

/**
 * Node dialog for the Convert To PDF node.
 */
class ConvertToPdfNodeDialog extends NodeDialogPane {

    /**
     * Staging copy of the settings. The dialog never writes keys itself; it delegates
     * serialization and validation to this object.
     */
    private final ConvertToPdfNodeSettings nodeSettings = new ConvertToPdfNodeSettings();

    private ArrayInput fileInput;

    private JComboBox<String> fitOption;

    private JCheckBox fitOptionEnabled;

    private JComboBox<String> colorType;

    private JCheckBox colorTypeEnabled;

    private JCheckBox autoRotate;

    private JCheckBox autoRotateEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    /**
     * Creates the dialog for a Convert To PDF node.
     */
    ConvertToPdfNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * All rows share one GridBagConstraints. Each row therefore resets gridx, weightx, fill and
     * anchor before adding its label; otherwise values left over from the previous row's value
     * widget would leak into it.
     */
    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);

        // File Input is mandatory and has no enable checkbox. This empty label fills the checkbox
        // column so the picker lines up with the other value widgets in the third column.
        c.gridx ++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx ++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = ArrayInput.filePickers();
        panel.add(fileInput, c);

        c.gridy ++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton fitOptionLabel = new LabelButton("Fit Option:");
        panel.add(fitOptionLabel, c);

        c.gridx ++;
        c.anchor = GridBagConstraints.WEST;
        fitOptionEnabled = new JCheckBox();
        // Clicking the label toggles the checkbox by code. setSelected fires no ActionEvent, so
        // updateComponents must be called explicitly or the combo's enabled state would lag
        // behind.
        fitOptionEnabled.addActionListener(e -> updateComponents());
        fitOptionLabel.addActionListener(e -> {
            fitOptionEnabled.setSelected(!fitOptionEnabled.isSelected());
            updateComponents();
        });
        panel.add(fitOptionEnabled, c);

        c.gridx ++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        fitOption = new JComboBox<>(ConvertToPdfNodeSettings.FIT_OPTION_VALUES);
        panel.add(fitOption, c);

        c.gridy ++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton colorTypeLabel = new LabelButton("Color Type:");
        panel.add(colorTypeLabel, c);

        c.gridx ++;
        c.anchor = GridBagConstraints.WEST;
        colorTypeEnabled = new JCheckBox();
        colorTypeEnabled.addActionListener(e -> updateComponents());
        colorTypeLabel.addActionListener(e -> {
            colorTypeEnabled.setSelected(!colorTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(colorTypeEnabled, c);

        c.gridx ++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        colorType = new JComboBox<>(ConvertToPdfNodeSettings.COLOR_TYPE_VALUES);
        panel.add(colorType, c);

        c.gridy ++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        LabelButton autoRotateLabel = new LabelButton("Auto Rotate:");
        panel.add(autoRotateLabel, c);

        c.gridx ++;
        c.anchor = GridBagConstraints.WEST;
        autoRotateEnabled = new JCheckBox();
        autoRotateEnabled.addActionListener(e -> updateComponents());
        autoRotateLabel.addActionListener(e -> {
            autoRotateEnabled.setSelected(!autoRotateEnabled.isSelected());
            updateComponents();
        });
        panel.add(autoRotateEnabled, c);

        c.gridx ++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This checkbox holds the boolean sent to the server, while autoRotateEnabled only decides
        // whether the value is sent at all. Its "true" caption reflects the selected meaning.
        autoRotate = new JCheckBox("true");
        panel.add(autoRotate, c);

        c.gridy ++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx ++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx ++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        // The combo holds ResponseMapper objects themselves. The renderer controls how they are
        // shown, and saving stores only the identifier.
        resultFormat = new JComboBox<>(ConvertToPdfNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy ++;
        return panel;
    }

    /**
     * Ties each optional value widget to its checkbox. File Input and Result Format have no
     * checkbox and stay enabled.
     */
    private void updateComponents() {
        fitOption.setEnabled(fitOptionEnabled.isSelected());
        colorType.setEnabled(colorTypeEnabled.isSelected());
        autoRotate.setEnabled(autoRotateEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        // Disabled values are still copied, so a value stays remembered while its parameter is
        // switched off.
        nodeSettings.fileInput(fileInput.getValues());
        nodeSettings.fitOption((String) fitOption.getSelectedItem());
        nodeSettings.fitOptionEnabled(fitOptionEnabled.isSelected());
        nodeSettings.colorType((String) colorType.getSelectedItem());
        nodeSettings.colorTypeEnabled(colorTypeEnabled.isSelected());
        nodeSettings.autoRotate(autoRotate.isSelected());
        nodeSettings.autoRotateEnabled(autoRotateEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        // Validation runs before writing, so a missing file input throws InvalidSettingsException
        // and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // Settings must be loaded into nodeSettings before the widgets read from it.
        // getResponseMapper throws NoSuchElementException if the stored identifier is not among
        // MAPPERS.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setValues(nodeSettings.fileInput());
        // On a non-editable JComboBox, setSelectedItem with a string that is not in the list
        // leaves the current selection unchanged.
        fitOption.setSelectedItem(nodeSettings.fitOption());
        fitOptionEnabled.setSelected(nodeSettings.fitOptionEnabled());
        colorType.setSelectedItem(nodeSettings.colorType());
        colorTypeEnabled.setSelected(nodeSettings.colorTypeEnabled());
        autoRotate.setSelected(nodeSettings.autoRotate());
        autoRotateEnabled.setSelected(nodeSettings.autoRotateEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Called last because the setSelected calls above fire no action listeners, so enabled
        // states would otherwise not match the loaded checkboxes.
        updateComponents();
    }
}
