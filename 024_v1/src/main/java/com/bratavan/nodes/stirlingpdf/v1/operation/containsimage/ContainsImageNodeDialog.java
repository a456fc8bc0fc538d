/*
 * Builds the single "Options" tab for the contains-image node and copies values between its
 * widgets and a ContainsImageNodeSettings buffer. The panel has three rows: a file picker, a
 * page-numbers text field gated by a checkbox, and a result-format combo box. loadSettingsFrom
 * fills the buffer from stored settings, pushes it into the widgets, then refreshes which widgets
 * are enabled. saveSettingsTo goes the other way and validates the buffer before anything is
 * written, so an incomplete configuration is rejected at save time.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.containsimage;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ContainsImageNodeDialog extends NodeDialogPane {

    /**
     * Scratch copy of the settings that sits between the widgets and the node's settings store;
     * after a save it holds whatever the widgets last showed.
     */
    private final ContainsImageNodeSettings nodeSettings = new ContainsImageNodeSettings();

    private FilePicker fileInput;

    private JTextField pageNumbers;

    private JCheckBox pageNumbersEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ContainsImageNodeDialog() {
        super();
        addTab("Options", createOptionsPanel());
    }

    /**
     * Each row uses three grid columns: a right-aligned label that never stretches, a middle cell
     * for a checkbox or an empty placeholder, and a field with weightx 1 that takes all extra
     * width.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 2, 2, 2);

        constraints.gridy = 0;

        // file input
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, constraints);

        // The empty label fills the middle column so the file picker starts in the same column as
        // the page-number field below it.
        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, constraints);

        constraints.gridy++;

        // page numbers
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton pageNumbersLabel = new LabelButton("Page Numbers:");
        panel.add(pageNumbersLabel, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        pageNumbersEnabled = new JCheckBox();
        pageNumbersEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected does not fire action events, so
        // updateComponents must be called here by hand.
        pageNumbersLabel.addActionListener(e -> {
            pageNumbersEnabled.setSelected(!pageNumbersEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageNumbersEnabled, constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Thirty columns only sets the field's preferred width; with HORIZONTAL fill it still
        // grows with the dialog.
        pageNumbers = new JTextField(30);
        panel.add(pageNumbers, constraints);

        constraints.gridy++;

        // result format
        constraints.gridx = 0;
        constraints.weightx = 0;
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        LabelButton resultFormatButton = new LabelButton("Result Format:");
        panel.add(resultFormatButton, constraints);

        constraints.gridx++;
        constraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), constraints);

        constraints.gridx++;
        constraints.weightx = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The items are the same instances as ContainsImageNodeSettings.MAPPERS, so
        // setSelectedItem with the result of getResponseMapper on load selects the matching entry.
        resultFormat = new JComboBox<>(ContainsImageNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, constraints);

        constraints.gridy++;

        return panel;
    }

    /**
     * The text stays in the field while it is disabled, and saveSettingsTo stores it either way;
     * only the checkbox decides whether it is used.
     */
    private void updateComponents() {
        pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Widgets are copied into the buffer first, then validated. If validation throws, the
        // exception propagates before saveSettingsTo on the buffer runs, so nothing is written.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.pageNumbers(pageNumbers.getText());
        nodeSettings.pageNumbersEnabled(pageNumbersEnabled.isSelected());
        // getSelectedItem returns Object. The cast holds because the combo is built only from
        // ResponseMapper entries, and only the identifier string is stored.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings(); // throws InvalidSettingsException if settings are invalid
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // Keys missing from the stored settings fall back to defaults: no file, "all", checkbox
        // off, and "raw_response" for the format.
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        pageNumbers.setText(nodeSettings.pageNumbers());
        pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Restoring the checkbox with setSelected fires no action event, so the text field's
        // enabled state must be synced explicitly afterwards.
        updateComponents();
    }

}
