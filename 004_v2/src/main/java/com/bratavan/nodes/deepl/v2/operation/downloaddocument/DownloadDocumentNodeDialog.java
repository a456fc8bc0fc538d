/*
 * Builds the node's single "Options" tab with three rows: a document ID field, a document key
 * field and a result-format combo box. The combo box offers the entries of
 * DownloadDocumentNodeSettings.MAPPERS. Loading copies stored settings into these widgets through
 * one DownloadDocumentNodeSettings instance. Saving writes the widget values back into that same
 * instance, validates them and then persists them, so an empty ID or key stops the dialog from
 * saving.
 */
package com.bratavan.nodes.deepl.v2.operation.downloaddocument;

import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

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

class DownloadDocumentNodeDialog extends NodeDialogPane {
	
	
	
	private final DownloadDocumentNodeSettings nodeSettings = new DownloadDocumentNodeSettings();

	private JTextField documentId;
	private JTextField documentKey;
	private JComboBox<ResponseMapper> resultFormat;

	

	DownloadDocumentNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Every row uses the same three grid columns: a label anchored east with no weight, an empty
	 * JLabel spacer, and an input that takes weightx 1 and fills horizontally so it absorbs all
	 * extra width.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// One constraints object is reused for every add because GridBagLayout copies the
		// constraints on each add. This is also why each row must reset gridx, weightx, fill and
		// anchor before placing its label.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridy = 0;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		
		LabelButton documentIdLabel = new LabelButton("Document ID:");
		panel.add(documentIdLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		documentId = new JTextField(30);
		panel.add(documentId, constraints);

		// Starts the second row. Without resetting fill and weightx here, the label would inherit
		// the stretching settings of the previous text field.
		constraints.gridy++;
		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;

		LabelButton documentKeyLabel = new LabelButton("Document Key:");
		panel.add(documentKeyLabel, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		documentKey = new JTextField(30);
		panel.add(documentKey, constraints);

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
		// The combo box is filled straight from the shared MAPPERS array, so its first entry
		// starts out selected and getSelectedItem in saveSettingsTo has a value to cast.
		resultFormat = new JComboBox<>(DownloadDocumentNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);
		constraints.gridy++;

		return panel;
	}
	
	

	private void updateComponents() {
	}		
	
	// begin load and save

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.documentId(documentId.getText());
		nodeSettings.documentKey(documentKey.getText());
		// Only the mapper's identifier is stored, not the mapper itself; getResponseMapper turns
		// it back into an object later.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an InvalidSettingsException for an empty
		// ID or key leaves the saved settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		documentId.setText(nodeSettings.documentId());
		documentKey.setText(nodeSettings.documentKey());
		// getResponseMapper resolves the stored identifier, so the combo box selects the mapper
		// that equals the one found in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
	
	// end load and save	

}
