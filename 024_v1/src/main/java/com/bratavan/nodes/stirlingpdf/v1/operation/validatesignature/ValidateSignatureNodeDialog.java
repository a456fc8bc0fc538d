/*
 * Builds a one-tab Swing dialog with three GridBagLayout rows (file input, certificate file with
 * an enabling checkbox, result format) and copies values between those widgets and a private
 * settings object. loadSettingsFrom fills the settings object from stored settings, pushes each
 * value into its widget, then calls updateComponents so the certificate picker's enabled state
 * matches the checkbox. saveSettingsTo goes the other way and validates before writing, so a
 * dialog with no input file cannot be applied.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.validatesignature;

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
 * The Node Dialog.
 */
class ValidateSignatureNodeDialog extends NodeDialogPane {

	/**
	 * Staging buffer reused by every load and save: values pass through it on their way between
	 * the widgets and the NodeSettings, so its validation and key names apply here too.
	 */
	private final ValidateSignatureNodeSettings nodeSettings = new ValidateSignatureNodeSettings();

	private FilePicker fileInput;
	private FilePicker certFile;
	private JCheckBox certFileEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	ValidateSignatureNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row must reset gridx, weightx,
		// fill and anchor; values left from the previous cell would otherwise carry over.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		// File Input
        c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    // The label column has weight 0 and right alignment, so all spare width goes to the third
	    // column.
	    c.anchor = GridBagConstraints.EAST;
	    LabelButton fileInputLabel = new LabelButton("File Input:");
	    panel.add(fileInputLabel, c);
	    c.gridx++;
		c.anchor = GridBagConstraints.WEST;
	    // An empty label fills the middle column, which holds the checkbox in the certificate row,
	    // so all three pickers start in the same column.
	    panel.add(new JLabel(""), c);
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    fileInput = new FilePicker();
	    panel.add(fileInput, c);

	    c.gridy++;
	
		// Cert File
        c.gridx = 0;
	    c.weightx = 0;
	    c.fill = GridBagConstraints.NONE;
	    c.anchor = GridBagConstraints.EAST;
	    LabelButton certFileLabel = new LabelButton("Cert File:");
	    panel.add(certFileLabel, c);
	    c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		certFileEnabled = new JCheckBox();
		// Checkbox clicks fire an action event, which re-syncs the picker's enabled state.
		certFileEnabled.addActionListener(e -> updateComponents());
		// Clicking the label also toggles the checkbox; setSelected fires no ActionEvent, so
		// updateComponents must be called here by hand.
		certFileLabel.addActionListener(e -> {
			certFileEnabled.setSelected(!certFileEnabled.isSelected());
			updateComponents();
		});
		panel.add(certFileEnabled, c);
	    c.gridx++;
	    c.weightx = 1;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    certFile = new FilePicker();
	    panel.add(certFile, c);

	    c.gridy++;
	
		// Result Format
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
	    // The combo holds the same instances as MAPPERS, so setSelectedItem in loadSettingsFrom
	    // can match the object returned by getResponseMapper.
	    resultFormat = new JComboBox<>(ValidateSignatureNodeSettings.MAPPERS);
	    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
	    panel.add(resultFormat, c);

	    c.gridy++;

		return panel;
	}

	/**
	 * Only the picker is disabled; its path stays in place and is still saved.
	 */
	private void updateComponents() {
		certFile.setEnabled(certFileEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		// The certificate path is saved even when the checkbox is off; the model then leaves it
		// out of the request.
		nodeSettings.certFile(certFile.getFile());
		nodeSettings.certFileEnabled(certFileEnabled.isSelected());
		// Only the mapper's identifier string is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Runs before anything is written, so an empty file input throws and the stored settings
		// stay unchanged.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		certFile.setFile(nodeSettings.certFile());
		certFileEnabled.setSelected(nodeSettings.certFileEnabled());
		// getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so
		// loading can fail here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Needed after loading because setSelected above fires no action event to re-sync the
		// picker.
		updateComponents();
	}
}
