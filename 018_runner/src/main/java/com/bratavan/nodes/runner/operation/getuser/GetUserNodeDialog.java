/*
 * Gives the get-user node an Options tab with a user id text field and a result-format combo box.
 * The constructor creates the GetUserNodeSettings instance before building the panel.
 * saveSettingsTo moves the text and the chosen mapper's identifier into that object, validates it
 * and writes it out. loadSettingsFrom reverses the path: stored settings go into the object, then
 * into both widgets.
 */
package com.bratavan.nodes.runner.operation.getuser;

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

class GetUserNodeDialog extends NodeDialogPane {

	/**
	 * Assigned once in the constructor and reused by every load and save, so between calls it
	 * holds the last loaded or saved values.
	 */
	private final GetUserNodeSettings nodeSettings;

	private JTextField userId;

	private JComboBox<ResponseMapper> resultFormat;

	GetUserNodeDialog() {
		super();

		// Created before addTab, so the settings object exists before any widget does.
		nodeSettings = new GetUserNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Both rows use the same three-column pattern; the second row resets gridx to 0 and clears
		// weight and fill so its label is not stretched.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton userIdLabel = new LabelButton("User Id:");
		panel.add(userIdLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c); // just for spacing

		c.gridx++;
		// Only the input column carries weight 1, so resizing the dialog widens the text field and
		// the combo box.
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		userId = new JTextField(30);
		panel.add(userId, c);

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
		resultFormat = new JComboBox<>(GetUserNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;
		return panel;
	}

	private void updateComponents() {

	}

	/**
	 * A validation failure throws before the write, though nodeSettings already holds the edited
	 * values.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// set all settings to node settings objects
		nodeSettings.userId(userId.getText());
		// The identifier is stored instead of the mapper object; getResponseMapper maps it back
		// when loading.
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
		userId.setText(nodeSettings.userId());
		// Only a mapper equal to one of the MAPPERS items becomes selected; otherwise the
		// selection does not change.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
