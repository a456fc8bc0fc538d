/*
 * Builds the node's options tab with three labelled rows: a file picker, a page-numbers text field
 * with an enabling checkbox, and a result-format combo. It copies values between these widgets and
 * a settings object. Loading fills the settings first, then the widgets, then syncs which fields
 * are enabled. Saving copies the widgets into the settings and validates them before writing
 * anything, so an empty file or format stops the save with InvalidSettingsException.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.splitpdf2;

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

/**
 * Contains logic for saving and loading node options and rendering the dialog
 * that allows the user to modify these options.
 */
class SplitPdf2NodeDialog extends NodeDialogPane {

    /**
     * Staging copy used by both save and load; the widgets, not this object, hold the user's
     * current choices between those calls.
     */
    private final SplitPdf2NodeSettings nodeSettings = new SplitPdf2NodeSettings();
    private          FilePicker         fileInput;
    private          JTextField         pageNumbers;
    private          JCheckBox          pageNumbersEnabled;
    private          JComboBox<ResponseMapper> resultFormat;

    SplitPdf2NodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        var panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is mutated for every cell, so each row must reset gridx, weightx,
        // fill and anchor; otherwise the last cell's horizontal fill and weight would carry into
        // the next label column.
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var labelButton = new LabelButton("File Input:");
        panel.add(labelButton, c);

        // An empty label fills the middle column so the picker sits in column 2, aligned with the
        // text field whose row uses that column for the checkbox.
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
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
        var labelButton1 = new LabelButton("Page Numbers:");
        panel.add(labelButton1, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageNumbersEnabled = new JCheckBox();
        pageNumbersEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox, but setSelected fires no ActionEvent, so
        // updateComponents has to be called here directly.
        labelButton1.addActionListener(e -> {
            pageNumbersEnabled.setSelected(!pageNumbersEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageNumbersEnabled, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        pageNumbers = new JTextField(30);
        panel.add(pageNumbers, c);

        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var labelButton2 = new LabelButton("Result Format:");
        panel.add(labelButton2, c);

        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo holds the same MAPPERS instances that getResponseMapper returns, so
        // setSelectedItem on load finds the matching entry.
        resultFormat = new JComboBox<>(SplitPdf2NodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);

        c.gridy++;

        return panel;
    }

    /**
     * Only the enabled state changes; text typed while unticked is kept and still saved.
     */
    private void updateComponents() {
        pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Every widget is copied before validation, and writing comes after it, so a failed check
        // leaves the target settings untouched.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.pageNumbers(this.pageNumbers.getText());
        nodeSettings.pageNumbersEnabled(this.pageNumbersEnabled.isSelected());
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        pageNumbers.setText(nodeSettings.pageNumbers());
        pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed because setSelected above triggers no listener, so the text field's enabled state
        // would otherwise stay out of date.
        updateComponents();
    }
}
