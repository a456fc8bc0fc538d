/*
 * Builds the Swing options tab for the auto-split node and moves values between its widgets and an
 * AutoSplitPdf1NodeSettings instance. The layout is a four-row grid, each row holding a label, an
 * optional checkbox and an input. Ticking a row's box, or clicking its label, enables the matching
 * input through updateComponents. When the dialog opens, loadSettingsFrom fills the settings
 * object first and then the widgets. On save, saveSettingsTo copies the widgets back into the same
 * object, validates it and writes it out, so a missing file input blocks the save.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.autosplitpdf1;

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

class AutoSplitPdf1NodeDialog extends NodeDialogPane {

	/**
	 * Acts as the go-between for load and save: widgets are copied out of it in loadSettingsFrom
	 * and into it in saveSettingsTo, and are never bound to it directly.
	 */
	private final AutoSplitPdf1NodeSettings nodeSettings;

	private FilePicker fileInput;
	/**
	 * Split type and split value are each paired with an enabled checkbox, and the model sends the
	 * parameter only when that box is ticked.
	 */
	private JSpinner splitType;
	private JCheckBox splitTypeEnabled;
	private JTextField splitValue;
	private JCheckBox splitValueEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	AutoSplitPdf1NodeDialog() {
		// init node settings model
		nodeSettings = new AutoSplitPdf1NodeSettings();

		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		// parent panel
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		// One constraints object is reused for every cell, so every field that differs between
		// cells has to be set again before each add.
		c.insets = new Insets(2, 2, 2, 2);

		// file input
		c.gridy = 0;

		// label: file input
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);

		// placeholder
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		// file input
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, c);

		c.gridy++;

		// split type
		c.gridx = 0;
		c.weightx = 0;

		// label: split type
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton splitTypeLabel = new LabelButton("Split Type:");
		panel.add(splitTypeLabel, c);

		// checkbox: split type
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		splitTypeEnabled = new JCheckBox();
		splitTypeEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox, and updateComponents is called here because
		// setSelected fires no ActionEvent.
		splitTypeLabel.addActionListener(e -> {
			splitTypeEnabled.setSelected(!splitTypeEnabled.isSelected());
			updateComponents();
		});
		panel.add(splitTypeEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The minimum and maximum constants are null, which SpinnerNumberModel treats as no bound,
		// and the step is 1.
		splitType = new JSpinner(new SpinnerNumberModel(
				AutoSplitPdf1NodeSettings.SPLIT_TYPE_DEFAULT_VALUE,
				AutoSplitPdf1NodeSettings.SPLIT_TYPE_MINIMUM_VALUE,
				AutoSplitPdf1NodeSettings.SPLIT_TYPE_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(splitType, c);

		c.gridy++;

		// split value
		c.gridx = 0;
		c.weightx = 0;

		// label: split value
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton splitValueLabel = new LabelButton("Split Value:");
		panel.add(splitValueLabel, c);

		// checkbox: split value
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		splitValueEnabled = new JCheckBox();
		splitValueEnabled.addActionListener(e -> updateComponents());
		splitValueLabel.addActionListener(e -> {
			splitValueEnabled.setSelected(!splitValueEnabled.isSelected());
			updateComponents();
		});
		panel.add(splitValueEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Free text is stored as typed, for example the default 10MB, and nothing here checks its
		// format.
		splitValue = new JTextField(30);
		panel.add(splitValue, c);

		c.gridy++;

		// result format
		c.gridx = 0;
		c.weightx = 0;

		// label: result format
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		// placeholder
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		// result format
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The entries are the ResponseMapper objects themselves, which lets saveSettingsTo cast
		// the selected item back to a mapper.
		resultFormat = new JComboBox<>(AutoSplitPdf1NodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;

	}

	/**
	 * Enables each input only while its checkbox is ticked; a disabled input keeps its value, and
	 * that value is still saved.
	 */
	private void updateComponents() {
		splitType.setEnabled(splitTypeEnabled.isSelected());
		splitValue.setEnabled(splitValueEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

		// retrieve settings
		nodeSettings.fileInput(fileInput.getFile());
		// The spinner model holds an Integer, so this cast unboxes it.
		nodeSettings.splitType((int) splitType.getValue());
		nodeSettings.splitTypeEnabled(splitTypeEnabled.isSelected());
		nodeSettings.splitValue(splitValue.getText());
		nodeSettings.splitValueEnabled(splitValueEnabled.isSelected());
		// Stores the mapper's identifier string rather than the mapper, and getResponseMapper
		// later resolves it back by that string.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// validate and save settings
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {

		// set model settings
		nodeSettings.loadSettingsFrom(settings);

		// update components
		fileInput.setFile(nodeSettings.fileInput());
		splitType.setValue(nodeSettings.splitType());
		splitTypeEnabled.setSelected(nodeSettings.splitTypeEnabled());
		splitValue.setText(nodeSettings.splitValue());
		splitValueEnabled.setSelected(nodeSettings.splitValueEnabled());
		// getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// This call is required because the setSelected calls above fire no ActionEvent, so the
		// checkbox listeners never bring the enabled state in line.
		updateComponents();
	}
}
