/*
 * Builds the Swing options tab for the PDF overlay operation and moves its values through an
 * OverlayPdfsNodeSettings instance. createOptionsPanel lays out one GridBagLayout row per option,
 * with a label, an optional enable checkbox and an editor. Ticking a checkbox, or clicking its
 * label, calls updateComponents to enable or disable the matching editor. On save, widget values
 * are copied into nodeSettings, validated and then written; on load, the settings are read into
 * nodeSettings and pushed back into the widgets. While the dialog is open the widgets hold the
 * values, and nodeSettings only stages them for these two transfers.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.overlaypdfs;

import com.bratavan.nodes.stirlingpdf.v1.ArrayInput;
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

class OverlayPdfsNodeDialog extends NodeDialogPane {

    /**
     * Staging object shared by saveSettingsTo and loadSettingsFrom; it is filled from the widgets
     * or from stored settings right before each use.
     */
    private final OverlayPdfsNodeSettings nodeSettings = new OverlayPdfsNodeSettings();

    private FilePicker fileInput;

    private ArrayInput overlayFiles;

    private JCheckBox overlayFilesEnabled;

    private JTextField overlayMode;

    private ArrayInput counts;

    private JCheckBox countsEnabled;

    private JSpinner overlayPosition;

    private JCheckBox overlayPositionEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    OverlayPdfsNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Every row uses the same three columns. Column 0 holds the label, anchored east. Column 1
     * holds an enable checkbox or an empty placeholder label. Column 2 holds the editor, the only
     * cell with weightx 1 and horizontal fill, so it takes up any extra width. Each row resets
     * gridx to 0 after advancing gridy, so rows can be reordered by moving whole blocks.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        // This empty label fills column 1 for options that have no enable checkbox, which keeps
        // every editor in column 2.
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
            LabelButton overlayFilesLabel = new LabelButton("Overlay Files:");
            panel.add(overlayFilesLabel, constraints);

            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            overlayFilesEnabled = new JCheckBox();
            overlayFilesEnabled.addActionListener(e -> updateComponents());
            // The label also toggles the checkbox. setSelected fires no ActionListener, so
            // updateComponents is called here explicitly; without that call the editor would keep
            // its old enabled state.
            overlayFilesLabel.addActionListener(e -> {
                overlayFilesEnabled.setSelected(!overlayFilesEnabled.isSelected());
                updateComponents();
            });
            panel.add(overlayFilesEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Edits a list of strings; when the checkbox is ticked, the model sends each value as its
        // own form part.
        overlayFiles = ArrayInput.textFields();
        panel.add(overlayFiles, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
            LabelButton overlayModeLabel = new LabelButton("Overlay Mode:");
            panel.add(overlayModeLabel, constraints);

            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Overlay mode has no enable checkbox, so it is always saved and always sent by the model.
        overlayMode = new JTextField(30);
        panel.add(overlayMode, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
            LabelButton countsLabel = new LabelButton("Counts:");
            panel.add(countsLabel, constraints);

            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            countsEnabled = new JCheckBox();
            countsEnabled.addActionListener(e -> updateComponents());
            countsLabel.addActionListener(e -> {
                countsEnabled.setSelected(!countsEnabled.isSelected());
                updateComponents();
            });
            panel.add(countsEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        counts = ArrayInput.textFields();
        panel.add(counts, constraints);

        constraints.gridy++;
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
            LabelButton overlayPositionLabel = new LabelButton("Overlay Position:");
            panel.add(overlayPositionLabel, constraints);

            constraints.gridx++;
            constraints.anchor = GridBagConstraints.WEST;
            overlayPositionEnabled = new JCheckBox();
            overlayPositionEnabled.addActionListener(e -> updateComponents());
            overlayPositionLabel.addActionListener(e -> {
                overlayPositionEnabled.setSelected(!overlayPositionEnabled.isSelected());
                updateComponents();
            });
            panel.add(overlayPositionEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The initial value, the bounds and a step of 1 come from the settings class, so the
        // spinner and the stored settings agree; SpinnerNumberModel throws
        // IllegalArgumentException if the default lies outside the bounds.
        overlayPosition = new JSpinner(new SpinnerNumberModel(OverlayPdfsNodeSettings.OVERLAY_POSITION_DEFAULT_VALUE, OverlayPdfsNodeSettings.OVERLAY_POSITION_MINIMUM_VALUE, OverlayPdfsNodeSettings.OVERLAY_POSITION_MAXIMUM_VALUE, Integer.valueOf(1)));
        panel.add(overlayPosition, constraints);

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
        // The combo box items are the mapper objects themselves, and the renderer decides how each
        // one is shown; only the identifier of the selected mapper is stored.
        resultFormat = new JComboBox<>(OverlayPdfsNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;
        return panel;
    }

    /**
     * Disabling an editor keeps its contents, and saveSettingsTo still stores them next to the
     * cleared flag, so unticking and then re-ticking brings the earlier value back.
     */
    private void updateComponents() {
        overlayFiles.setEnabled(overlayFilesEnabled.isSelected());
        counts.setEnabled(countsEnabled.isSelected());
        overlayPosition.setEnabled(overlayPositionEnabled.isSelected());
    }

    /**
     * Validation runs after every field is copied and before anything is written, so an empty file
     * input or result format throws InvalidSettingsException and nothing is stored.
     */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.overlayFiles(overlayFiles.getValues());
        nodeSettings.overlayFilesEnabled(overlayFilesEnabled.isSelected());
        nodeSettings.overlayMode(overlayMode.getText());
        nodeSettings.counts(counts.getValues());
        nodeSettings.countsEnabled(countsEnabled.isSelected());
        // The cast relies on the spinner's current value being an Integer.
        nodeSettings.overlayPosition((Integer) overlayPosition.getValue());
        nodeSettings.overlayPositionEnabled(overlayPositionEnabled.isSelected());
        // Stores the identifier string rather than the mapper object, so loading has to look the
        // mapper up again.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * updateComponents runs last so that each editor's enabled state follows the checkbox values
     * just loaded, because setSelected fires no action events.
     */
    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        overlayFiles.setValues(nodeSettings.overlayFiles());
        overlayFilesEnabled.setSelected(nodeSettings.overlayFilesEnabled());
        overlayMode.setText(nodeSettings.overlayMode());
        counts.setValues(nodeSettings.counts());
        countsEnabled.setSelected(nodeSettings.countsEnabled());
        overlayPosition.setValue(nodeSettings.overlayPosition());
        overlayPositionEnabled.setSelected(nodeSettings.overlayPositionEnabled());
        // The stored identifier is turned back into a mapper object through getResponseMapper
        // before it is selected in the combo box.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        updateComponents();
    }

}
