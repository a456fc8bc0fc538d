/*
 * Builds the node's single "Options" tab and copies values between its Swing widgets and a
 * RedactPDFNodeSettings instance. createOptionsPanel lays out one GridBag row per parameter: a
 * label in column 0, an enable checkbox in column 1 for optional parameters, and the value editor
 * in column 2. loadSettingsFrom fills nodeSettings from stored settings, then fills the widgets
 * from it, then calls updateComponents so each editor's enabled state matches its checkbox.
 * saveSettingsTo goes the other way: it reads the widgets into nodeSettings, validates, and only
 * then writes. File Input and Result Format have no enable checkbox, so their editors are never
 * greyed out.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdf;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RedactPDFNodeDialog extends NodeDialogPane {

	/**
	 * Staging object reused by both load and save. Between those calls the widgets hold the user's
	 * edits, not this object.
	 */
	private final RedactPDFNodeSettings nodeSettings = new RedactPDFNodeSettings();

	private FilePicker fileInput;
	private JTextField pageNumbers;
	/**
	 * Each *Enabled checkbox decides whether its paired value is sent by the model. Unticking only
	 * greys out the editor; saveSettingsTo still stores the editor's value.
	 */
	private JCheckBox pageNumbersEnabled;
	private ArrayInput redactions;
	private JCheckBox redactionsEnabled;
	private JCheckBox convertPDFToImage;
	private JCheckBox convertPDFToImageEnabled;
	private JTextField pageRedactionColor;
	private JCheckBox pageRedactionColorEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * The panel is built once here, so every widget field is set before the framework calls
	 * loadSettingsFrom or saveSettingsTo.
	 */
	RedactPDFNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is mutated and reused for every cell. Each row therefore resets
		// gridx, weightx, fill and anchor, because leftovers from the previous cell would carry
		// over. For example, HORIZONTAL fill from an editor would stretch the next row's label.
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
                // An empty label fills the checkbox column so the file picker lands in column 2,
                // lined up with the other editors.
                panel.add(new JLabel(""), c);
                c.gridx++;
                // Only the editor column gets weight 1, so extra dialog width goes to the editors
                // while labels and checkboxes keep their preferred size.
                c.weightx = 1;
                c.fill = GridBagConstraints.HORIZONTAL;
                fileInput = new FilePicker();
                panel.add(fileInput, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton pageNumbersLabel = new LabelButton("Page Numbers:");
        panel.add(pageNumbersLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageNumbersEnabled = new JCheckBox();
        pageNumbersEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox. setSelected does not fire the checkbox's
        // ActionListener, so updateComponents has to be called here explicitly.
        pageNumbersLabel.addActionListener(e -> {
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
        final LabelButton redactionsLabel = new LabelButton("Redactions:");
        panel.add(redactionsLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        redactionsEnabled = new JCheckBox();
        redactionsEnabled.addActionListener(e -> updateComponents());
        redactionsLabel.addActionListener(e -> {
            redactionsEnabled.setSelected(!redactionsEnabled.isSelected());
            updateComponents();
        });
        panel.add(redactionsEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        redactions = ArrayInput.textFields();
        panel.add(redactions, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton convertPDFToImageLabel = new LabelButton("Convert PDF to Image:");
        panel.add(convertPDFToImageLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        convertPDFToImageEnabled = new JCheckBox();
        convertPDFToImageEnabled.addActionListener(e -> updateComponents());
        convertPDFToImageLabel.addActionListener(e -> {
            convertPDFToImageEnabled.setSelected(!convertPDFToImageEnabled.isSelected());
            updateComponents();
        });
        panel.add(convertPDFToImageEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The caption "true" shows what is sent when this box is ticked; an unticked box is sent
        // as "false". Whether the parameter is sent at all depends on convertPDFToImageEnabled.
        convertPDFToImage = new JCheckBox("true");
        panel.add(convertPDFToImage, c);
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        final LabelButton pageRedactionColorLabel = new LabelButton("Page Redaction Color:");
        panel.add(pageRedactionColorLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        pageRedactionColorEnabled = new JCheckBox();
        pageRedactionColorEnabled.addActionListener(e -> updateComponents());
        pageRedactionColorLabel.addActionListener(e -> {
            pageRedactionColorEnabled.setSelected(!pageRedactionColorEnabled.isSelected());
            updateComponents();
        });
        panel.add(pageRedactionColorEnabled, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        pageRedactionColor = new JTextField(30);
        panel.add(pageRedactionColor, c);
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
                // The choices come from RedactPDFNodeSettings.MAPPERS, which holds one mapper, so
                // this combo box offers a single entry.
                resultFormat = new JComboBox<>(RedactPDFNodeSettings.MAPPERS);
                resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
                panel.add(resultFormat, c);
                c.gridy++;
		return panel;
	}

	/**
	 * Ties each optional editor's enabled state to its checkbox. File Input and Result Format are
	 * not touched here and stay enabled.
	 */
	private void updateComponents() {
		pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
		redactions.setEnabled(redactionsEnabled.isSelected());
		convertPDFToImage.setEnabled(convertPDFToImageEnabled.isSelected());
		pageRedactionColor.setEnabled(pageRedactionColorEnabled.isSelected());
	}

	@Override
        protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
                // Everything is copied into nodeSettings before validation, so a missing file or
                // result format throws InvalidSettingsException before anything is written to the
                // settings.
                nodeSettings.fileInput(fileInput.getFile());
                nodeSettings.pageNumbers(pageNumbers.getText());
                nodeSettings.pageNumbersEnabled(pageNumbersEnabled.isSelected());
                nodeSettings.redactions(redactions.getValues());
                nodeSettings.redactionsEnabled(redactionsEnabled.isSelected());
                nodeSettings.convertPDFToImage(convertPDFToImage.isSelected());
                nodeSettings.convertPDFToImageEnabled(convertPDFToImageEnabled.isSelected());
                nodeSettings.pageRedactionColor(pageRedactionColor.getText());
                nodeSettings.pageRedactionColorEnabled(pageRedactionColorEnabled.isSelected());
                // The mapper's identifier string is stored, not the mapper itself.
                // getResponseMapper later finds the mapper again by comparing identifiers.
                nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
                nodeSettings.validateSettings();
                nodeSettings.saveSettingsTo(settings);
        }

	@Override
        protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
                // Keys missing from the stored settings fall back to defaults inside
                // loadSettingsFrom, so the widget setters below always receive a value.
                nodeSettings.loadSettingsFrom(settings);
                fileInput.setFile(nodeSettings.fileInput());
                pageNumbers.setText(nodeSettings.pageNumbers());
                pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
                redactions.setValues(nodeSettings.redactions());
                redactionsEnabled.setSelected(nodeSettings.redactionsEnabled());
                convertPDFToImage.setSelected(nodeSettings.convertPDFToImage());
                convertPDFToImageEnabled.setSelected(nodeSettings.convertPDFToImageEnabled());
                pageRedactionColor.setText(nodeSettings.pageRedactionColor());
                pageRedactionColorEnabled.setSelected(nodeSettings.pageRedactionColorEnabled());
                // getResponseMapper throws if the stored identifier matches none of MAPPERS, which
                // aborts the dialog load.
                resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
                // Runs last, after all checkboxes are set. setSelected fires no ActionListener, so
                // without this call the editors would keep their previous enabled state.
                updateComponents();
        }

}
