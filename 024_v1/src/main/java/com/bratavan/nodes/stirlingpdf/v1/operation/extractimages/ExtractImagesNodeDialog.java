/*
 * Builds the node's single "Options" tab as a four-row grid (file input, image format,
 * allow-duplicates flag, result format) and moves values between these widgets and the node
 * settings. The format and allow-duplicates rows each pair a value widget with an enable checkbox,
 * and clicking the row's label toggles that checkbox. updateComponents greys out each value widget
 * whose checkbox is cleared. saveSettingsTo copies every widget into nodeSettings, validates, then
 * writes them out. loadSettingsFrom runs the reverse path and ends with updateComponents so the
 * enabled state matches the loaded flags.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.extractimages;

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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * {@link NodeDialogPane} for the "ExtractImages" Node.
 */
@SuppressWarnings({"java:S1192"})
class ExtractImagesNodeDialog extends NodeDialogPane {

    // Staging object between the widgets and the NodeSettings; every field is overwritten on each
    // save and each load, so it carries no state of its own between dialog openings.
    private final ExtractImagesNodeSettings nodeSettings = new ExtractImagesNodeSettings();

    private FilePicker fileInput;

    private JComboBox<String> format;

    // Decides whether the format value is sent at all; when cleared, the combo box is only
    // disabled, and its selection is still saved.
    private JCheckBox formatEnabled;

    private JCheckBox allowDuplicates;

    private JCheckBox allowDuplicatesEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ExtractImagesNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    @SuppressWarnings({"java:S3776"})
    private Component createOptionsPanel() {
        // Three columns per row: column 0 holds the label, column 1 the enable checkbox or a blank
        // placeholder, and column 2 the value widget; each row block starts by resetting gridx to
        // 0.
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;

        {
            constraints.gridx = 0;
            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            var fileInputLabel = new LabelButton("File Input:");
            panel.add(fileInputLabel, constraints);
            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            // Empty label fills column 1 so the file picker lands in column 2, aligned with the
            // value widgets of the rows below.
            panel.add(new JLabel(""), constraints);
            constraints.gridx++;
            // Only the value column gets weight 1, so all extra width goes to it and labels and
            // checkboxes keep their preferred size.
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            fileInput = new FilePicker();
            panel.add(fileInput, constraints);
        }

        constraints.gridy++;
        {
            constraints.gridx = 0;
            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            var formatLabel = new LabelButton("Format:");
            panel.add(formatLabel, constraints);
            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            formatEnabled = new JCheckBox();
            // The checkbox's own click fires an action event; the label handler below must call
            // updateComponents itself because setSelected does not fire ActionListeners.
            formatEnabled.addActionListener(e -> updateComponents());
            formatLabel.addActionListener(e -> {
                formatEnabled.setSelected(!formatEnabled.isSelected());
                updateComponents();
            });
            panel.add(formatEnabled, constraints);
            constraints.gridx++;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // Offers FORMAT_VALUES in array order, so a fresh dialog shows "png" until settings
            // are loaded.
            format = new JComboBox<>(ExtractImagesNodeSettings.FORMAT_VALUES);
            panel.add(format, constraints);
        }

        constraints.gridy++;
        {
            constraints.gridx = 0;
            constraints.weightx = 0;
            constraints.fill = GridBagConstraints.NONE;
            constraints.anchor = GridBagConstraints.EAST;
            var allowDuplicatesLabel = new LabelButton("Allow Duplicates:");
            panel.add(allowDuplicatesLabel, constraints);
            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            allowDuplicatesEnabled = new JCheckBox();
            allowDuplicatesEnabled.addActionListener(e -> updateComponents());
            allowDuplicatesLabel.addActionListener(e -> {
                allowDuplicatesEnabled.setSelected(!allowDuplicatesEnabled.isSelected());
                updateComponents();
            });
            panel.add(allowDuplicatesEnabled, constraints);
            constraints.gridx++;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // The checkbox's caption is a fixed "true"; its selected state is the value sent as
            // allowDuplicates.
            allowDuplicates = new JCheckBox("true");
            panel.add(allowDuplicates, constraints);
        }

        constraints.gridy++;
        {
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
            resultFormat = new JComboBox<>(ExtractImagesNodeSettings.MAPPERS);
            // The custom renderer controls how each ResponseMapper entry is shown in the list.
            resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
            panel.add(resultFormat, constraints);
        }
        constraints.gridy++;
        return panel;
    }

    // Enables a value widget only while its enable checkbox is ticked; disabled values are still
    // saved, just not sent by the model.
    private void updateComponents() {
        format.setEnabled(formatEnabled.isSelected());
        allowDuplicates.setEnabled(allowDuplicatesEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.format((String) format.getSelectedItem());
        nodeSettings.formatEnabled(formatEnabled.isSelected());
        nodeSettings.allowDuplicates(allowDuplicates.isSelected());
        nodeSettings.allowDuplicatesEnabled(allowDuplicatesEnabled.isSelected());
        // The result format is stored as the mapper's identifier string and is turned back into a
        // mapper by getResponseMapper on load.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        // Validate settings to prevent broken settings to be saved by user.
        nodeSettings.validateSettings();

        // Reached only if validation passed; an InvalidSettingsException leaves the NodeSettings
        // unwritten, though nodeSettings already holds the widget values.
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        // On this non-editable combo box, a stored format not in FORMAT_VALUES leaves the current
        // selection unchanged.
        format.setSelectedItem(nodeSettings.format());
        formatEnabled.setSelected(nodeSettings.formatEnabled());
        allowDuplicates.setSelected(nodeSettings.allowDuplicates());
        allowDuplicatesEnabled.setSelected(nodeSettings.allowDuplicatesEnabled());
        // getResponseMapper throws NoSuchElementException if the stored identifier matches no
        // entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed because the setSelected calls above fire no action events, so the enabled state
        // would otherwise stay stale.
        updateComponents();
    }

}
