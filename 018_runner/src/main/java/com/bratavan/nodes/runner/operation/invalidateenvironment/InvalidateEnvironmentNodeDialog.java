/*
 * Gives the invalidate-environment node an Options tab with an ID text field and a result-format
 * combo box. The InvalidateEnvironmentNodeSettings field connects them to the stored settings.
 * Saving copies the field text and the selected mapper's identifier into it, validates the result
 * and writes it. Loading fills it from stored settings before the widgets are set from its
 * getters.
 */
package com.bratavan.nodes.runner.operation.invalidateenvironment;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class InvalidateEnvironmentNodeDialog extends NodeDialogPane {

	/**
	 * One instance serves every load and save, so between calls it keeps the last values passed
	 * through it.
	 */
	private final InvalidateEnvironmentNodeSettings nodeSettings = new InvalidateEnvironmentNodeSettings();

	private JTextField id;

	private JComboBox<ResponseMapper> resultFormat;

	
	InvalidateEnvironmentNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Each cell reuses these constraints, so every row resets position, weight, fill and
		// anchor to keep earlier cells' values from leaking in.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton label = new LabelButton("ID:");
		panel.add(label, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c); // just for spacing

		c.gridx++;
		// Weight 1 here, and 0 for the label and spacer columns, sends all extra width to the
		// input column.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);
			

		c.gridy++;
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
		// The combo box lists the MAPPERS array in order, and the renderer set next draws each
		// entry.
		resultFormat = new JComboBox<ResponseMapper>(InvalidateEnvironmentNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {
		
	}

	/**
	 * The settings are written only after validateSettings returns, so a thrown
	 * InvalidSettingsException leaves settings unwritten.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// set all settings to node settings objects
		nodeSettings.id(id.getText());
		// The identifier, not the mapper, is saved; on load getResponseMapper turns it back into a
		// mapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// make sure everything is valid
		nodeSettings.validateSettings();

		// store settings in settings object
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Stored settings must reach nodeSettings first, since the widgets are then filled from its
	 * getters.
	 */
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// fill settings object
		nodeSettings.loadSettingsFrom(settings);

		// update components
		id.setText(nodeSettings.id());
		// JComboBox selects this only if it equals an item from MAPPERS; otherwise the prior
		// choice stays.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}	
}
