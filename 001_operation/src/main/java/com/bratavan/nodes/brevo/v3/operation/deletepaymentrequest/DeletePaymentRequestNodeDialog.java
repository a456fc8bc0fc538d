/*
 * Provides the node's settings dialog, a single "Options" tab with an Id text field and a Result
 * Format combo box. loadSettingsFrom fills a private DeletePaymentRequestNodeSettings from the
 * stored settings and copies its values into the widgets. saveSettingsTo goes the other way, from
 * widgets to the settings object, then validates and writes. The settings object is the only state
 * the two directions share.
 */
package com.bratavan.nodes.brevo.v3.operation.deletepaymentrequest;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
 * Delete a payment request
 *
 * <p>Deletes a payment request</p>
 */
@SuppressWarnings("serial")
class DeletePaymentRequestNodeDialog extends NodeDialogPane {

	/**
	 * Scratch copy of the settings. It is refilled on each load and on each save, so it holds no
	 * state of its own between those calls.
	 */
	private final DeletePaymentRequestNodeSettings nodeSettings = new DeletePaymentRequestNodeSettings();
	
	private JTextField id;
	private JComboBox<ResponseMapper> resultFormat;

	DeletePaymentRequestNodeDialog() {
		super();

		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out two rows on a three-column grid: a right-aligned label, an empty spacer column, and
	 * a widget that stretches horizontally. The widget column is the only one with weightx 1, so
	 * it takes all extra width.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		// first row
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty label that keeps the middle column occupied, so both rows line up their widgets in
		// column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);

		// second row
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
		// Offers exactly the mappers in MAPPERS. loadSettingsFrom selects one of those same
		// instances, so equality matches them.
		resultFormat = new JComboBox<>(DeletePaymentRequestNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Widget values go into the settings object before validation, so an empty Id throws
		// InvalidSettingsException and nothing is written to the settings.
		nodeSettings.id(id.getText());
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);

		id.setText(nodeSettings.id());
		// getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so a
		// stored format must be one of the listed mappers.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		updateComponents();
	}
}
