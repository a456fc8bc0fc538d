/*
 * Builds the options dialog for one node and moves its values to and from a shared settings
 * object. The panel is a three-column grid: a clickable label, an enable checkbox, and the input
 * widget. Five integer parameters each pair a spinner with a checkbox, while the file picker and
 * the result-format combo use an empty label in the middle column. saveSettingsTo copies every
 * widget into nodeSettings, validates it and writes it out. loadSettingsFrom reads into
 * nodeSettings, pushes the values into the widgets and then refreshes which spinners are editable.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimagescans;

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

class ExtractImageScansNodeDialog extends NodeDialogPane {

    /**
     * Working copy that sits between the widgets and the KNIME settings objects; both save and
     * load pass through it, so its contents always reflect the last call of either.
     */
    private final ExtractImageScansNodeSettings nodeSettings = new ExtractImageScansNodeSettings();
    private FilePicker fileInput;
    /**
     * Each spinner below is paired with the checkbox after it; the checkbox only controls whether
     * the spinner can be edited, and the spinner keeps its value while disabled.
     */
    private JSpinner angleThreshold;
    private JCheckBox angleThresholdEnabled;
    private JSpinner tolerance;
    private JCheckBox toleranceEnabled;
    private JSpinner minArea;
    private JCheckBox minAreaEnabled;
    private JSpinner minContourArea;
    private JCheckBox minContourAreaEnabled;
    private JSpinner borderSize;
    private JCheckBox borderSizeEnabled;
    /**
     * Items are ResponseMapper instances, and saveSettingsTo stores only the selected mapper's
     * identifier.
     */
    private JComboBox<ResponseMapper> resultFormat;

    ExtractImageScansNodeDialog(){
        super();

        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so each row starts by resetting gridx,
        // weightx, fill and anchor; otherwise the stretching settings of the previous row's third
        // column would carry over into the label column.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2,2,2,2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Empty placeholder in the checkbox column keeps the file picker in the same column as the
        // spinners; the file input has no enable toggle.
        panel.add(new JLabel(""), c);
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

        final LabelButton angleThresholdLabel = new LabelButton("Angle Threshold:");
        panel.add(angleThresholdLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        angleThresholdEnabled = new JCheckBox();
        // Ticking the checkbox directly only needs to refresh which spinners are editable.
        angleThresholdEnabled.addActionListener(e -> {
            updateComponents();
        });
        // Clicking the label flips the checkbox in code, and setSelected does not fire the
        // checkbox's ActionListeners, so updateComponents must be called explicitly here.
        angleThresholdLabel.addActionListener(e -> {
            angleThresholdEnabled.setSelected(!angleThresholdEnabled.isSelected());
            updateComponents();
        });
        panel.add(angleThresholdEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The step is an Integer, and saveSettingsTo casts getValue() to int, so the default,
        // minimum and maximum constants must also be Integer for that cast to succeed;
        // SpinnerNumberModel rejects a default outside min..max when it is constructed.
        this.angleThreshold = new JSpinner(new SpinnerNumberModel(ExtractImageScansNodeSettings.ANGLE_THRESHOLD_DEFAULT_VALUE, ExtractImageScansNodeSettings.ANGLE_THRESHOLD_MINIMUM_VALUE, ExtractImageScansNodeSettings.ANGLE_THRESHOLD_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.angleThreshold, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton toleranceLabel = new LabelButton("Tolerance:");
        panel.add(toleranceLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        toleranceEnabled = new JCheckBox();
        toleranceEnabled.addActionListener(e -> {
            updateComponents();
        });
        toleranceLabel.addActionListener(e -> {
            toleranceEnabled.setSelected(!toleranceEnabled.isSelected());
            updateComponents();
        });
        panel.add(toleranceEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same pattern as angle threshold: the checkbox and label toggle editability, and the
        // spinner is bounded by the settings constants with a step of 1.
        this.tolerance = new JSpinner(new SpinnerNumberModel(ExtractImageScansNodeSettings.TOLERANCE_DEFAULT_VALUE, ExtractImageScansNodeSettings.TOLERANCE_MINIMUM_VALUE, ExtractImageScansNodeSettings.TOLERANCE_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.tolerance, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton minAreaLabel = new LabelButton("Min Area:");
        panel.add(minAreaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minAreaEnabled = new JCheckBox();
        minAreaEnabled.addActionListener(e -> {
            updateComponents();
        });
        minAreaLabel.addActionListener(e -> {
            minAreaEnabled.setSelected(!minAreaEnabled.isSelected());
            updateComponents();
        });
        panel.add(minAreaEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same bounded integer spinner with a step of 1, with the range taken from the settings
        // constants.
        this.minArea = new JSpinner(new SpinnerNumberModel(ExtractImageScansNodeSettings.MIN_AREA_DEFAULT_VALUE, ExtractImageScansNodeSettings.MIN_AREA_MINIMUM_VALUE, ExtractImageScansNodeSettings.MIN_AREA_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.minArea, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton minContourAreaLabel = new LabelButton("Min Contour Area:");
        panel.add(minContourAreaLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        minContourAreaEnabled = new JCheckBox();
        minContourAreaEnabled.addActionListener(e -> {
            updateComponents();
        });
        minContourAreaLabel.addActionListener(e -> {
            minContourAreaEnabled.setSelected(!minContourAreaEnabled.isSelected());
            updateComponents();
        });
        panel.add(minContourAreaEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Same bounded integer spinner with a step of 1, with the range taken from the settings
        // constants.
        this.minContourArea = new JSpinner(new SpinnerNumberModel(ExtractImageScansNodeSettings.MIN_CONTOUR_AREA_DEFAULT_VALUE, ExtractImageScansNodeSettings.MIN_CONTOUR_AREA_MINIMUM_VALUE, ExtractImageScansNodeSettings.MIN_CONTOUR_AREA_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.minContourArea, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;

        final LabelButton borderSizeLabel = new LabelButton("Border Size:");
        panel.add(borderSizeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        borderSizeEnabled = new JCheckBox();
        borderSizeEnabled.addActionListener(e -> {
            updateComponents();
        });
        borderSizeLabel.addActionListener(e -> {
            borderSizeEnabled.setSelected(!borderSizeEnabled.isSelected());
            updateComponents();
        });
        panel.add(borderSizeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Last optional parameter, built the same way as the four above it.
        this.borderSize = new JSpinner(new SpinnerNumberModel(ExtractImageScansNodeSettings.BORDER_SIZE_DEFAULT_VALUE, ExtractImageScansNodeSettings.BORDER_SIZE_MINIMUM_VALUE, ExtractImageScansNodeSettings.BORDER_SIZE_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(this.borderSize, c);
        c.gridy++;

        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        // This label has no listener because the result format has no enable toggle.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // A JComboBox built from a non-empty array selects its first item, so there is a selection
        // before any settings are loaded.
        resultFormat = new JComboBox<>(ExtractImageScansNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only editability changes here; values of disabled spinners are still saved, so re-enabling a
     * parameter brings back its earlier value.
     */
    private void updateComponents(){
        angleThreshold.setEnabled(angleThresholdEnabled.isSelected());
        tolerance.setEnabled(toleranceEnabled.isSelected());
        minArea.setEnabled(minAreaEnabled.isSelected());
        minContourArea.setEnabled(minContourAreaEnabled.isSelected());
        borderSize.setEnabled(borderSizeEnabled.isSelected());
    }


    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every value is stored whether or not its checkbox is ticked; the enabled flags decide
        // later whether a value is used.
        nodeSettings.fileInput(this.fileInput.getFile());
        nodeSettings.angleThreshold((int) this.angleThreshold.getValue());
        nodeSettings.angleThresholdEnabled(this.angleThresholdEnabled.isSelected());
        nodeSettings.tolerance((int) this.tolerance.getValue());
        nodeSettings.toleranceEnabled(this.toleranceEnabled.isSelected());
        nodeSettings.minArea((int) this.minArea.getValue());
        nodeSettings.minAreaEnabled(this.minAreaEnabled.isSelected());
        nodeSettings.minContourArea((int) this.minContourArea.getValue());
        nodeSettings.minContourAreaEnabled(this.minContourAreaEnabled.isSelected());
        nodeSettings.borderSize((int) this.borderSize.getValue());
        nodeSettings.borderSizeEnabled(this.borderSizeEnabled.isSelected());
        // Relies on the combo having a selection, which the initial first-item selection normally
        // provides.
        nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so an InvalidSettingsException leaves the stored
        // settings unchanged and stops the dialog from applying.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        this.fileInput.setFile(nodeSettings.fileInput());
        this.angleThreshold.setValue(nodeSettings.angleThreshold());
        this.angleThresholdEnabled.setSelected(nodeSettings.angleThresholdEnabled());
        this.tolerance.setValue(nodeSettings.tolerance());
        this.toleranceEnabled.setSelected(nodeSettings.toleranceEnabled());
        this.minArea.setValue(nodeSettings.minArea());
        this.minAreaEnabled.setSelected(nodeSettings.minAreaEnabled());
        this.minContourArea.setValue(nodeSettings.minContourArea());
        this.minContourAreaEnabled.setSelected(nodeSettings.minContourAreaEnabled());
        this.borderSize.setValue(nodeSettings.borderSize());
        this.borderSizeEnabled.setSelected(nodeSettings.borderSizeEnabled());
        // A non-editable combo only accepts an item from its list (matched with equals); if the
        // loaded mapper is not one of them, the previous selection stays.
        this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above do not trigger the checkbox listeners, so
        // spinner editability would otherwise not match the loaded flags.
        updateComponents();
    }
}
