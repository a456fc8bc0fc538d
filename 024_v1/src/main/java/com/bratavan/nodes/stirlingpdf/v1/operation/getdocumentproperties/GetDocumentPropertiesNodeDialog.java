/*
 * A KNIME settings dialog with a single "Options" tab that edits two values: an input file path
 * and a result format. It keeps its own settings object as a go-between. On load, stored settings
 * are read into that object and then pushed into the widgets. On save, widget values are copied
 * into it, validated and only then written out, so invalid input blocks the save.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getdocumentproperties;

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

class GetDocumentPropertiesNodeDialog extends NodeDialogPane {

	private final GetDocumentPropertiesNodeSettings nodeSettings = new GetDocumentPropertiesNodeSettings();

	private FilePicker fileInput;

	private JComboBox<ResponseMapper> resultFormat;

	GetDocumentPropertiesNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Builds a grid with one row per setting and three columns: a right-aligned label, an empty
	 * spacer label, and the input widget. The input widget gets weightx 1 and horizontal fill, so
	 * it alone absorbs extra width.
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
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		fileInput = new FilePicker();
		panel.add(fileInput, constraints);

		// The next row starts over at column 0, and weightx, fill and anchor are reset, because
		// the constraints object still holds the values left by the previous row's widget.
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
		// The combo box lists exactly the entries of MAPPERS, and the renderer controls how each
		// mapper appears in the list.
		resultFormat = new JComboBox<>(GetDocumentPropertiesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);

		// Moves the row index past the last row, so no component is placed there.
		constraints.gridy++;

		return panel;
	}

	private void updateComponents() {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Widget values must be copied into nodeSettings before validation, because
		// validateSettings checks the object's fields rather than the widgets.
		nodeSettings.fileInput(fileInput.getFile());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// An empty or null file path makes this throw InvalidSettingsException, and then nothing
		// is written to settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileInput.setFile(nodeSettings.fileInput());
		// getResponseMapper looks up the stored identifier among MAPPERS, and orElseThrow throws
		// if no entry matches.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
