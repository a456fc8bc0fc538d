/*
 * Shows an Options tab with a file-id text field and a combo box of the response mappers in
 * DownloadFileNodeSettings.MAPPERS. Both directions go through a private settings object:
 * loadSettingsFrom fills it from the stored settings and copies its values into the widgets.
 * saveSettingsTo copies the widgets back into it, validates it and only then writes it out.
 */
package com.bratavan.nodes.openai.v1.operation.downloadfile;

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

/**
 * <code>NodeDialog</code> for the bratavan OpenAI Download file node.
 * 
 */
class DownloadFileNodeDialog extends NodeDialogPane {

	/**
	 * Owned by the dialog alone and separate from the model's instance; the two exchange values
	 * only through NodeSettings.
	 */
	private final DownloadFileNodeSettings nodeSettings = new DownloadFileNodeSettings();

	private JTextField fileId;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node. The dialog created here will show
	 * up when double clicking on a node.
	 */
	DownloadFileNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object serves every row: column 0 holds a right-aligned label, column 1
		// an empty spacer label, and column 2 the input, which alone gets weightx 1.0 and
		// horizontal fill so it takes the extra width.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		LabelButton fileIdLabel = new LabelButton("File Id:");
		panel.add(fileIdLabel, gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc); // empty
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		fileId = new JTextField(30);
		panel.add(fileId, gbc);
		// Starting a new row, gridx, weight, fill and anchor must be reset because the previous
		// row left them set for the input column.
		gbc.gridy++;
		gbc.gridx = 0;
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), gbc);
		gbc.gridx++;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), gbc); // empty
		gbc.gridx++;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(DownloadFileNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, gbc);
		gbc.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.fileId(fileId.getText());
		// The combo box holds ResponseMapper objects, but only the selected mapper's identifier
		// string is stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation comes before writing, so an empty file id throws InvalidSettingsException and
		// nothing is saved.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		fileId.setText(nodeSettings.fileId());
		// Selects the mapper whose identifier equals the loaded format; getResponseMapper throws
		// NoSuchElementException if no entry in MAPPERS carries that identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
