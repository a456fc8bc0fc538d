/*
 * Builds the node's one "Options" tab: a Swing grid with a file picker row and a result format
 * drop-down row, each as label, empty spacer and stretching field. Loading copies stored values
 * from a shared settings holder into the widgets. Saving copies the widgets back into that same
 * holder, validates it and only then writes it out, so a dialog with no file chosen cannot be
 * saved.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftoxml;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ProcessPdfToXMLNodeDialog extends NodeDialogPane {
	/**
	 * Reused holder between load and save; the widgets, not this object, hold the live values
	 * while the dialog is open.
	 */
	private final ProcessPdfToXMLNodeSettings nodeSettings;
	private FilePicker fileInput;
	private JComboBox<ResponseMapper> resultFormat;

	ProcessPdfToXMLNodeDialog() {
		// The tab is built once here, so the widget fields are set before any load or save call
		// uses them.
		nodeSettings = new ProcessPdfToXMLNodeSettings();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before adding components.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		// - File Input
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// Labels sit in column 0 right-aligned, so they hug the spacer and field to their right.
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// - empty spacer column
		panel.add(new JLabel(""), c);
		c.gridx++;
		// Only the third column gets weight 1, so extra dialog width goes to the field and not to
		// the label or spacer.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, c);
		// - Result Format
		c.gridy++;
		// Starting the second row: values left over from the file row's field (gridx 2, weight 1,
		// horizontal fill) must be undone here.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// - empty spacer column
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The drop-down lists the MAPPERS array in order; with its single entry that entry is what
		// the user sees and picks.
		resultFormat = new JComboBox<>(ProcessPdfToXMLNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	private void updateComponents() {}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty file path raises InvalidSettingsException
		// and the settings object passed in is left unwritten.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		// getResponseMapper returns an element of MAPPERS itself, so the drop-down finds it among
		// its items.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
