/*
 * Builds the node's options tab, with a file picker and a result-format combo box, and moves
 * values between those widgets and a private GetFontInfoNodeSettings instance. On load, stored
 * settings go into that instance and then into the widgets. On save, widget values are copied in,
 * validated, and only then written, so an empty file input blocks the save.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getfontinfo;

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

class GetFontInfoNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy of the settings: each save overwrites it from the widgets and each load
	 * overwrites it from the stored settings, so it carries nothing of its own between those
	 * calls.
	 */
	private final GetFontInfoNodeSettings nodeSettings = new GetFontInfoNodeSettings();

	private FilePicker fileInput;

	private JComboBox<ResponseMapper> resultFormat;

	GetFontInfoNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each cell resets the gridx, weightx,
		// fill and anchor values that the previous cell changed.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		// Each row has three columns: a right-aligned label, an empty JLabel spacer, and the
		// input, which takes all spare width through weightx 1.0 and horizontal fill.
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fileInputLabel = new LabelButton("File Input:");
		panel.add(fileInputLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.fileInput = new FilePicker();
		panel.add(this.fileInput, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box is filled from the same MAPPERS array that the settings search, so the
		// identifier of any item chosen here matches an entry there.
		this.resultFormat = new JComboBox<>(GetFontInfoNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileInput(this.fileInput.getFile());
		// The selection is cast to ResponseMapper, and only its identifier string is stored.
		nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an InvalidSettingsException leaves the stored
		// settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		this.fileInput.setFile(nodeSettings.fileInput());
		// getResponseMapper looks up the stored identifier in MAPPERS and throws
		// NoSuchElementException when none matches.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
