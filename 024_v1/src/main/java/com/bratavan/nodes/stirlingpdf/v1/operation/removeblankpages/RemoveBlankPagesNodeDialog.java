/*
 * Builds the single "Options" tab of the node dialog, where the user picks an input file, can
 * switch on a threshold spinner and a white-percent text field, and chooses a result format. On
 * save, the widget values are copied into a private settings object, checked and then written to
 * the framework's settings. On load the same object is filled first and then pushed back into the
 * widgets. Each row uses three grid columns: a clickable label, then a checkbox or an empty
 * placeholder, then the input that stretches. updateComponents keeps each input's enabled state in
 * step with its checkbox.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.removeblankpages;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RemoveBlankPagesNodeDialog extends NodeDialogPane {

    /**
     * Staging object reused by every load and save, so the dialog keeps no option values of its
     * own outside the widgets.
     */
    private final RemoveBlankPagesNodeSettings nodeSettings;

    private FilePicker fileInput;
    private JSpinner threshold;
    private JCheckBox thresholdEnabled;
    private JTextField whitePercent;
    private JCheckBox whitePercentEnabled;
    private JComboBox<ResponseMapper> resultFormat;

    RemoveBlankPagesNodeDialog() {
        nodeSettings = new RemoveBlankPagesNodeSettings();

        // The panel is built here so that every widget field is non-null before the framework
        // calls loadSettingsFrom.
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        // gridy counts rows; every row starts again at gridx 0 and steps right one column per
        // component.
        constraints.gridy = 0;

        constraints.gridx = 0;
        // The label column gets no extra width and is right-aligned, so labels sit against the
        // controls; only the third column has weightx 1 and takes spare width.
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        ++constraints.gridx;
        constraints.anchor = GridBagConstraints.WEST;
        // Empty placeholder fills the checkbox column on rows without a toggle, so the file picker
        // still lands in column 2 and lines up with the other inputs.
        panel.add(new JLabel(""), constraints);

        ++constraints.gridx;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);

        ++constraints.gridy;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton thresholdLabel = new LabelButton("Threshold:");
        panel.add(thresholdLabel, constraints);

        ++constraints.gridx;
        constraints.anchor = GridBagConstraints.WEST;
        thresholdEnabled = new JCheckBox();
        thresholdEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox by hand; JCheckBox.setSelected fires no
        // ActionEvent, so updateComponents has to be called directly here.
        thresholdLabel.addActionListener(e -> {
            thresholdEnabled.setSelected(!thresholdEnabled.isSelected());
            updateComponents();
        });
        panel.add(thresholdEnabled, constraints);

        ++constraints.gridx;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Min and max from settings are null, so the spinner has no bounds; it starts at 10 and
        // steps by 1, and because its values are Integers the cast in saveSettingsTo holds.
        threshold = new JSpinner(new SpinnerNumberModel(
            RemoveBlankPagesNodeSettings.THRESHOLD_DEFAULT_VALUE,
            RemoveBlankPagesNodeSettings.THRESHOLD_MINIMUM_VALUE,
            RemoveBlankPagesNodeSettings.THRESHOLD_MAXIMUM_VALUE,
            Integer.valueOf(1)
        ));
        panel.add(threshold, constraints);

        ++constraints.gridy;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton whitePercentLabel = new LabelButton("White Percent:");
        panel.add(whitePercentLabel, constraints);

        ++constraints.gridx;
        constraints.anchor = GridBagConstraints.WEST;
        whitePercentEnabled = new JCheckBox();
        whitePercentEnabled.addActionListener(e -> updateComponents());
        whitePercentLabel.addActionListener(e -> {
            whitePercentEnabled.setSelected(!whitePercentEnabled.isSelected());
            updateComponents();
        });
        panel.add(whitePercentEnabled, constraints);

        ++constraints.gridx;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The white percent is taken as free text and is neither parsed nor range-checked in the
        // dialog.
        whitePercent = new JTextField(30);
        panel.add(whitePercent, constraints);

        ++constraints.gridy;

        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), constraints);

        ++constraints.gridx;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        ++constraints.gridx;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The choices are the mapper instances from the settings class, so setSelectedItem on load
        // can match by identity with the instance getResponseMapper returns.
        resultFormat = new JComboBox<>(RemoveBlankPagesNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        ++constraints.gridy;

        return panel;
    }

    /**
     * Disabling an input does not clear it: both values are still saved, and only the enabled
     * flags decide whether the model sends them.
     */
    private void updateComponents() {
        threshold.setEnabled(thresholdEnabled.isSelected());
        whitePercent.setEnabled(whitePercentEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Order matters: all widgets are copied first, then validated, and only if no
        // InvalidSettingsException is thrown are the values written, e.g. an empty file path stops
        // the save with the "File Input" message.
        nodeSettings.fileInput(fileInput.getFile());

        // The spinner value is an Integer because the model was built from Integer values; it is
        // unboxed into the int setting.
        nodeSettings.threshold((Integer) threshold.getValue());
        nodeSettings.thresholdEnabled(thresholdEnabled.isSelected());

        nodeSettings.whitePercent(whitePercent.getText());
        nodeSettings.whitePercentEnabled(whitePercentEnabled.isSelected());

        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();

        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Reads the stored values, with defaults for missing keys, into the staging object before
        // any widget is touched.
        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());

        threshold.setValue(nodeSettings.threshold());
        thresholdEnabled.setSelected(nodeSettings.thresholdEnabled());

        whitePercent.setText(nodeSettings.whitePercent());
        whitePercentEnabled.setSelected(nodeSettings.whitePercentEnabled());

        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // mapper, which would stop the dialog from opening.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Run last, after both checkboxes are set, because setSelected fires no action listener
        // and the inputs would otherwise keep their previous enabled state.
        updateComponents();
    }
}
