/*
 * Builds the Swing options tab for the rotate-PDF node and moves values between its controls and a
 * RotatePDFNodeSettings instance. loadSettingsFrom fills the settings object from the stored node
 * settings, then copies each value into the file picker, the angle spinner, its enable checkbox
 * and the result-format combo. saveSettingsTo goes the other way and validates before anything is
 * written. The checkbox decides whether the spinner can be edited, and updateComponents must run
 * after every change to the checkbox so the two stay in step.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rotatepdf;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Node dialog
 */
class RotatePDFNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused on every load and save; the dialog keeps no state in it between calls,
     * since each load overwrites all four fields and each save sets all four before writing.
     */
    private final RotatePDFNodeSettings nodeSettings = new RotatePDFNodeSettings();

    private FilePicker fileInput;
    private JSpinner angle;
    private JCheckBox angleEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    RotatePDFNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Lays out three rows on a three-column grid: a right-aligned label in column 0, an optional
     * checkbox in column 1, and the value control in column 2, which alone gets horizontal weight
     * and so takes all extra width.
     */
    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(
                BorderFactory.createEmptyBorder(
                        10, 10, 10, 10
                )
        );

        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0; c.gridx = 0; c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++; c.anchor = GridBagConstraints.WEST;
        // An empty placeholder keeps column 1 occupied in rows without a checkbox, so the value
        // controls of all rows line up.
        panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);

        c.gridy++; c.gridx = 0; c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final var angleLabel = new LabelButton("Angle:");
        panel.add(angleLabel, c);
        c.gridx++; c.anchor = GridBagConstraints.WEST;
        angleEnabled = new JCheckBox();
        angleEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox, but setSelected fires no action event, so
        // updateComponents has to be called here explicitly.
        angleLabel.addActionListener(
                e -> {
                    angleEnabled.setSelected(!angleEnabled.isSelected());
                    updateComponents();
                }
        );
        panel.add(angleEnabled, c);
        c.gridx++; c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The null minimum and maximum from the settings class leave the spinner unbounded in both
        // directions; it starts at 0 and steps by 1.
        angle = new JSpinner(
                new SpinnerNumberModel(
                        RotatePDFNodeSettings.ANGLE_DEFAULT_VALUE,
                        RotatePDFNodeSettings.ANGLE_MINIMUM_VALUE,
                        RotatePDFNodeSettings.ANGLE_MAXIMUM_VALUE,
                        Integer.valueOf(1)
                )
        );
        panel.add(angle, c);

        c.gridy++; c.gridx = 0; c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++; c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++; c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Lists every mapper in MAPPERS, and the renderer decides how each entry is displayed.
        resultFormat = new JComboBox<>(RotatePDFNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Enables the spinner only while the checkbox is ticked; the spinner keeps its value either
     * way.
     */
    private void updateComponents() {angle.setEnabled(angleEnabled.isSelected());}

    /**
     * Copies every control into the settings object and then validates, so a missing file input or
     * result format throws before anything is written. The spinner model was built from Integer
     * values, which is why the cast to Integer holds.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.angle((Integer) angle.getValue());
        nodeSettings.angleEnabled(angleEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Keys missing from the stored settings fall back to the defaults in RotatePDFNodeSettings.
     * The combo selects the mapper whose identifier matches the stored result format.
     * updateComponents runs last so the spinner's enabled state matches the loaded checkbox value.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws
            NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        angle.setValue(nodeSettings.angle());
        angleEnabled.setSelected(nodeSettings.angleEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
