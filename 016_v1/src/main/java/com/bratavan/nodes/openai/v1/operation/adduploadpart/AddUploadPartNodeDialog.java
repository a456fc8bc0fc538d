/*
 * Builds the KNIME configuration dialog for the upload-part node, with one row each for the upload
 * id, the data file path and the result format. saveSettingsTo copies the widgets into an
 * AddUploadPartNodeSettings instance, validates it and writes it. loadSettingsFrom does the
 * reverse and selects the mapper that matches the stored format identifier.
 */
package com.bratavan.nodes.openai.v1.operation.adduploadpart;

import com.bratavan.nodes.openai.v1.FilePicker;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class AddUploadPartNodeDialog extends NodeDialogPane {

	/**
	 * The same instance serves both load and save, so it keeps whatever values the last call left
	 * in it.
	 */
	private final AddUploadPartNodeSettings nodeSettings;

	private JTextField uploadId;

	private FilePicker data;

	private JComboBox<ResponseMapper> resultFormat;

	AddUploadPartNodeDialog() {
		this.nodeSettings = new AddUploadPartNodeSettings();

		addTab("Options", createOptionsPanel());
	}

		private Component createOptionsPanel() {
			final JPanel panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			final GridBagConstraints c = new GridBagConstraints();
			c.insets = new Insets(2, 2, 2, 2);

			
			c.gridy = 0;
			

			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton uploadIdLabel = new LabelButton("Upload Id:");
			panel.add(uploadIdLabel, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// Each row has three columns: the label, an empty spacer label, and the input, which
			// is the only one given weightx 1 and so takes any extra width.
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			uploadId = new JTextField(30);
			panel.add(uploadId, c);
			

			
			c.gridy++;
			

			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			LabelButton dataLabel = new LabelButton("Data:");
			panel.add(dataLabel, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);
			c.gridx++;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			data = new FilePicker();
			panel.add(data, c);
			

			
			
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
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			// The combo box holds the same MAPPERS instances that getResponseMapper returns when
			// settings are loaded.
			resultFormat = new JComboBox<>(AddUploadPartNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
			
			
			c.gridy++;
			

		



		return panel;
	}

	private void updateComponents() {
		
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.uploadId(uploadId.getText());
		nodeSettings.data(data.getFile());
		// The selected mapper is stored as its identifier string, because the settings hold only
		// strings.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs after the copy, so a failed save still leaves the new widget values in
		// nodeSettings but writes nothing to settings.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		uploadId.setText(nodeSettings.uploadId());
		data.setFile(nodeSettings.data());
		// getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}

}
