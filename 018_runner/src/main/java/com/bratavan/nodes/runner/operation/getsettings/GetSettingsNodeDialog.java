/*
 * Gives the get-settings node an Options tab holding only a result-format combo box.
 * saveSettingsTo copies the chosen mapper's identifier into the shared GetSettingsNodeSettings,
 * validates it and writes it. loadSettingsFrom reads stored settings into that same object, then
 * selects the matching mapper.
 */
package com.bratavan.nodes.runner.operation.getsettings;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class GetSettingsNodeDialog extends NodeDialogPane {

	private final GetSettingsNodeSettings nodeSettings = new GetSettingsNodeSettings();

	private JComboBox<ResponseMapper> resultFormat;

	GetSettingsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// The row is laid out as label, empty spacer and combo box, and weightx 1 on the last cell
		// lets the combo box absorb extra width.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c); // just for spacing

		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The items and their order come from MAPPERS, and the renderer set next controls how each
		// is drawn.
		resultFormat = new JComboBox<>(GetSettingsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {

	}

	/**
	 * Validation runs before writing, so an invalid choice throws InvalidSettingsException and
	 * nothing reaches settings.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// set all settings to node settings objects
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// make sure everything is valid
		nodeSettings.validateSettings();

		// store settings in settings object
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * The settings object is filled first because the combo box selection below is read from it.
	 */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// fill settings object
		nodeSettings.loadSettingsFrom(settings);

		// update components
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// The selection changes only when the mapper equals an item in MAPPERS.
		updateComponents();
	}
}
