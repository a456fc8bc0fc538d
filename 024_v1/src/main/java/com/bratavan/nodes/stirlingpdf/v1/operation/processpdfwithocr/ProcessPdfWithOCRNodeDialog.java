/*
 * Builds the single "Options" tab for the OCR node and moves values between its widgets and a
 * private ProcessPdfWithOCRNodeSettings instance. Each optional parameter gets a row with a label
 * button, an enable checkbox and an input, and updateComponents keeps each input's enabled state
 * in step with its checkbox. File input and result format are always required, so their rows use
 * an empty label in the checkbox column. loadSettingsFrom fills the widgets from stored settings
 * and then syncs the enabled states. saveSettingsTo copies every widget back into the settings
 * object, validates it, and writes it out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdfwithocr;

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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ProcessPdfWithOCRNodeDialog extends NodeDialogPane {

    /**
     * Scratch holder reused by every load and save; it is overwritten from stored settings on load
     * and from the widgets on save.
     */
    private final ProcessPdfWithOCRNodeSettings nodeSettings = new ProcessPdfWithOCRNodeSettings();

    private FilePicker fileInput;

    private ArrayInput languages;
    private JCheckBox languagesEnabled;
    private JComboBox<String> ocrType;
    private JCheckBox ocrTypeEnabled;
    private JComboBox<String> ocrRenderType;
    private JCheckBox ocrRenderTypeEnabled;

    private JComboBox<ResponseMapper> resultFormat;

    ProcessPdfWithOCRNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        // A single constraints object serves every cell, so each row resets gridx, weightx, fill
        // and anchor before adding; otherwise values from the previous cell would carry over.
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton fileInputLabel = new LabelButton("File Input:");
        panel.add(fileInputLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        // Fills the checkbox column in a row with no toggle, so the input still lands in column 2
        // and lines up with the rows below.
        panel.add(new JLabel(""), c);
        c.gridx++;
        // Only the input column gets weightx 1, so it alone takes up extra width when the dialog
        // is resized.
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fileInput = new FilePicker();
        panel.add(fileInput, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton languagesLabel = new LabelButton("Languages:");
        panel.add(languagesLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        languagesEnabled = new JCheckBox();
        languagesEnabled.addActionListener(e -> updateComponents());
        // Clicking the label flips the checkbox in code, and JCheckBox.setSelected fires no
        // ActionEvent, so updateComponents has to be called here as well.
        languagesLabel.addActionListener(e -> {
            languagesEnabled.setSelected(!languagesEnabled.isSelected());
            updateComponents();
        });
        panel.add(languagesEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        languages = ArrayInput.textFields();
        panel.add(languages, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton ocrTypeLabel = new LabelButton("Ocr Type:");
        panel.add(ocrTypeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        ocrTypeEnabled = new JCheckBox();
        ocrTypeEnabled.addActionListener(e -> updateComponents());
        ocrTypeLabel.addActionListener(e -> {
            ocrTypeEnabled.setSelected(!ocrTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(ocrTypeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Choices come from the settings class's fixed array, so the dialog and the defaults share
        // one list of values.
        ocrType = new JComboBox<>(ProcessPdfWithOCRNodeSettings.OCR_TYPE_VALUES);
        panel.add(ocrType, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton ocrRenderTypeLabel = new LabelButton("Ocr Render Type:");
        panel.add(ocrRenderTypeLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        ocrRenderTypeEnabled = new JCheckBox();
        ocrRenderTypeEnabled.addActionListener(e -> updateComponents());
        ocrRenderTypeLabel.addActionListener(e -> {
            ocrRenderTypeEnabled.setSelected(!ocrRenderTypeEnabled.isSelected());
            updateComponents();
        });
        panel.add(ocrRenderTypeEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        ocrRenderType = new JComboBox<>(ProcessPdfWithOCRNodeSettings.OCR_RENDER_TYPE_VALUES);
        panel.add(ocrRenderType, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(""), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        resultFormat = new JComboBox<>(ProcessPdfWithOCRNodeSettings.MAPPERS);
        // Items are ResponseMapper objects, so a custom renderer decides how each one is shown.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
        return panel;
    }

    /**
     * Disabling an input keeps its value, and saveSettingsTo still stores it; the enabled flags
     * alone decide whether the model sends it.
     */
    private void updateComponents() {
        languages.setEnabled(languagesEnabled.isSelected());
        ocrType.setEnabled(ocrTypeEnabled.isSelected());
        ocrRenderType.setEnabled(ocrRenderTypeEnabled.isSelected());
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        // Values of disabled inputs are copied too, so unticking a checkbox does not lose what was
        // typed.
        nodeSettings.fileInput(fileInput.getFile());
        nodeSettings.languages(languages.getValues());
        nodeSettings.languagesEnabled(languagesEnabled.isSelected());
        nodeSettings.ocrType((String) ocrType.getSelectedItem());
        nodeSettings.ocrTypeEnabled(ocrTypeEnabled.isSelected());
        nodeSettings.ocrRenderType((String) ocrRenderType.getSelectedItem());
        nodeSettings.ocrRenderTypeEnabled(ocrRenderTypeEnabled.isSelected());
        // Only the mapper's identifier is stored; getResponseMapper resolves it back to an object
        // later.
        nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

        // Validation runs before writing, so a missing file input or result format throws
        // InvalidSettingsException and nothing is saved.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);
        fileInput.setFile(nodeSettings.fileInput());
        languages.setValues(nodeSettings.languages());
        languagesEnabled.setSelected(nodeSettings.languagesEnabled());
        // On a non-editable JComboBox, setSelectedItem leaves the selection unchanged if the
        // stored string is not in OCR_TYPE_VALUES.
        ocrType.setSelectedItem(nodeSettings.ocrType());
        ocrTypeEnabled.setSelected(nodeSettings.ocrTypeEnabled());
        ocrRenderType.setSelectedItem(nodeSettings.ocrRenderType());
        ocrRenderTypeEnabled.setSelected(nodeSettings.ocrRenderTypeEnabled());
        // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
        resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // Needed last because the setSelected calls above fire no action listeners, so the inputs'
        // enabled state would not match the loaded flags.
        updateComponents();
    }
}
