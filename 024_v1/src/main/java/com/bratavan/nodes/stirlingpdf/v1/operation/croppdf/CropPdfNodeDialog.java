/*
 * Builds the Swing options tab for the crop node and moves its values between the widgets and a
 * CropPdfNodeSettings instance. Each of the four crop values (x, y, width, height) gets a row with
 * a clickable label, a checkbox and a text field. Clicking either the checkbox or the label flips
 * the box and calls updateComponents, which enables a text field only while its box is checked.
 * The file picker and the result-format combo box have no checkbox, so an empty label keeps the
 * three-column grid aligned. loadSettingsFrom fills the widgets from stored settings, and
 * saveSettingsTo copies them back and validates before writing.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.croppdf;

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

class CropPdfNodeDialog extends NodeDialogPane {

    /**
     * Staging object that is filled from stored settings on load and from the widgets on save, so
     * key handling and validation stay in the settings class.
     */
    private final CropPdfNodeSettings nodeSettings = new CropPdfNodeSettings();

    private FilePicker fileInput;

    /**
     * Crop values are kept as free text; the dialog does no numeric parsing, so whatever is typed
     * is stored as it stands.
     */
    private JTextField x;
    private JCheckBox xEnabled;

    private JTextField y;
    private JCheckBox yEnabled;

    private JTextField width;
    private JCheckBox widthEnabled;

    private JTextField height;
    private JCheckBox heightEnabled;

    /**
     * Holds the ResponseMapper objects themselves, while only their identifier string is
     * persisted.
     */
    private JComboBox<ResponseMapper> resultFormat;

    CropPdfNodeDialog() {

        addTab("Options", createOptionsPanel());
    }

    /**
     * One shared constraints object is used for every cell, so each row must reset gridx, weightx,
     * fill and anchor before adding. Column 0 holds the right-aligned label, column 1 the checkbox
     * or spacer, and column 2 the input, which alone takes extra width through weightx 1 and
     * horizontal fill.
     */
    private Component createOptionsPanel() {

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        var c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // empty spacer in place of a checkbox
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);
        c.gridy++;
        // Starting a new row: the input column left weightx at 1 and fill at HORIZONTAL, so both
        // must be reset or the next label would stretch.
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var xLabel = new LabelButton("X:");
        panel.add(xLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        xEnabled = new JCheckBox();
        xEnabled.addActionListener(e -> updateComponents());
        // Clicking the label acts like clicking the box. The selection is flipped by hand because
        // setSelected fires no action event, so updateComponents has to be called here as well.
        xLabel.addActionListener(e -> {
            xEnabled.setSelected(!xEnabled.isSelected());
            updateComponents();
        });
        panel.add(xEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        x = new JTextField(30);
        panel.add(x, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var yLabel = new LabelButton("Y:");
        panel.add(yLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        yEnabled = new JCheckBox();
        yEnabled.addActionListener(e -> updateComponents());
        yLabel.addActionListener(e -> {
            yEnabled.setSelected(!yEnabled.isSelected());
            updateComponents();
        });
        panel.add(yEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        y = new JTextField(30);
        panel.add(y, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var widthLabel = new LabelButton("Width:");
        panel.add(widthLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        widthEnabled = new JCheckBox();
        widthEnabled.addActionListener(e -> updateComponents());
        widthLabel.addActionListener(e -> {
            widthEnabled.setSelected(!widthEnabled.isSelected());
            updateComponents();
        });
        panel.add(widthEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        width = new JTextField(30);
        panel.add(width, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        var heightLabel = new LabelButton("Height:");
        panel.add(heightLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        heightEnabled = new JCheckBox();
        heightEnabled.addActionListener(e -> updateComponents());
        heightLabel.addActionListener(e -> {
            heightEnabled.setSelected(!heightEnabled.isSelected());
            updateComponents();
        });
        panel.add(heightEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        height = new JTextField(30);
        panel.add(height, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // empty spacer in place of a checkbox
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The combo box starts with its first entry selected, and MAPPERS holds exactly one entry.
        resultFormat = new JComboBox<>(CropPdfNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;

        return panel;
    }

    /**
     * Only enablement changes. Text in a disabled field is kept and still saved, and at execution
     * the flag alone decides whether the value is sent.
     */
    private void updateComponents() {

        x.setEnabled(xEnabled.isSelected());
        y.setEnabled(yEnabled.isSelected());
        width.setEnabled(widthEnabled.isSelected());
        height.setEnabled(heightEnabled.isSelected());
    }

    /**
     * Copies every widget into nodeSettings and validates before writing. An empty file path or
     * missing result format throws InvalidSettingsException, so the dialog refuses to apply rather
     * than store an unusable configuration. Text fields are saved even when their checkbox is off.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.x(x.getText());
        nodeSettings.xEnabled(xEnabled.isSelected());
        nodeSettings.y(y.getText());
        nodeSettings.yEnabled(yEnabled.isSelected());
        nodeSettings.width(width.getText());
        nodeSettings.widthEnabled(widthEnabled.isSelected());
        nodeSettings.height(height.getText());
        nodeSettings.heightEnabled(heightEnabled.isSelected());
        // The cast relies on the combo box holding ResponseMapper items. Only the identifier is
        // stored, and CropPdfNodeSettings.getResponseMapper maps it back.
        nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Loads into nodeSettings first so that missing keys fall back to its defaults, then pushes
     * each value into its widget.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {

        nodeSettings.loadSettingsFrom(settings);

        fileInput.setFile(nodeSettings.fileInput());
        x.setText(nodeSettings.x());
        xEnabled.setSelected(nodeSettings.xEnabled());
        y.setText(nodeSettings.y());
        yEnabled.setSelected(nodeSettings.yEnabled());
        width.setText(nodeSettings.width());
        widthEnabled.setSelected(nodeSettings.widthEnabled());
        height.setText(nodeSettings.height());
        heightEnabled.setSelected(nodeSettings.heightEnabled());
        // Selects the mapper found by identifier. getResponseMapper throws NoSuchElementException
        // if the stored identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

        // Needed after loading because setSelected on the checkboxes fires no action listener, so
        // the text fields would otherwise keep their previous enabled state.
        updateComponents();
    }
}
