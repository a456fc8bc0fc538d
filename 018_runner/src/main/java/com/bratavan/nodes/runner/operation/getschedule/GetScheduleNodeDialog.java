/*
 * Gives the get-schedule node an Options tab with an ID text field and a result-format combo box.
 * The single GetScheduleNodeSettings instance sits between the widgets and the stored settings.
 * saveSettingsTo copies widget values into it, validates them and writes them out.
 * loadSettingsFrom fills it from stored settings and then pushes its values into the widgets,
 * which the constructor has already built.
 */
package com.bratavan.nodes.runner.operation.getschedule;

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

class GetScheduleNodeDialog extends NodeDialogPane {

	private final GetScheduleNodeSettings nodeSettings = new GetScheduleNodeSettings();

	private JTextField id;

	private JComboBox<ResponseMapper> resultFormat;

	
	GetScheduleNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object serves every cell, so each row resets gridx, weightx, fill and
		// anchor; otherwise the previous cell's values would carry over.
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
		// The label and spacer columns have weight 0, so this column alone takes any extra width
		// when the dialog is resized.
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
		resultFormat = new JComboBox<ResponseMapper>(GetScheduleNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {
		
	}

	/**
	 * If validateSettings throws, the final write is skipped, but nodeSettings already holds the
	 * new values.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// set all settings to node settings objects
		nodeSettings.id(id.getText());
		// The mapper's identifier is stored, not the mapper; loading turns it back into a mapper
		// through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// make sure everything is valid
		nodeSettings.validateSettings();

		// store settings in settings object
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// fill settings object
		nodeSettings.loadSettingsFrom(settings);

		// update components
		id.setText(nodeSettings.id());
		// JComboBox selects this only if it equals one of the MAPPERS items; if it matches none,
		// the previous selection stays.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}	
}
