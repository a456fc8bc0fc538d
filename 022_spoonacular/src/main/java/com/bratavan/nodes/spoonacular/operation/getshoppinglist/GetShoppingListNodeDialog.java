/*
 * Builds the configuration dialog with username, hash and result-format inputs and moves their
 * values through a private GetShoppingListNodeSettings instance. Loading reads stored settings
 * into that instance and then into the widgets. Saving copies widget values back, validates them
 * and writes them out, so the instance acts as a go-between rather than holding live state.
 */
package com.bratavan.nodes.spoonacular.operation.getshoppinglist;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

class GetShoppingListNodeDialog extends NodeDialogPane {

	/**
	 * This is a separate object from the settings held by the node model; the two only meet
	 * through the saved NodeSettings.
	 */
	private final GetShoppingListNodeSettings nodeSettings = new GetShoppingListNodeSettings();

	private JTextField username;

	private JTextField hash;

	private JComboBox<ResponseMapper> resultFormat;

	GetShoppingListNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out three rows on a three-column grid. Each row has an east-aligned label, an empty
	 * spacer label, and an input that takes all extra width (weightx 1, horizontal fill).
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// The single constraints object is reused for every cell, so each row must reset gridx,
		// weightx, fill and anchor before adding its label.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton usernameLabel;
		{

			usernameLabel = new LabelButton("Username:");
			panel.add(usernameLabel, c);
		}
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		{
			panel.add(new JLabel(""), c);
		}
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		{
			username = new JTextField(30);
			panel.add(username, c);
		}

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton hashLabel;
		{

			hashLabel = new LabelButton("Hash:");
			panel.add(hashLabel, c);
		}
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		{
			panel.add(new JLabel(""), c);
		}
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		{
			hash = new JTextField(30);
			panel.add(hash, c);
		}

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		{
			panel.add(new LabelButton("Result Format:"), c);
		}
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		{
			panel.add(new JLabel(""), c);
		}
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		{
			// The list is filled from the same MAPPERS array that the settings search by
			// identifier, and each entry is drawn with the mapper's own cell renderer.
			resultFormat = new JComboBox<>(GetShoppingListNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
		}
		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Validation runs before writing, so an empty username or hash throws
		// InvalidSettingsException and nothing is saved.
		nodeSettings.username(username.getText());
		nodeSettings.hash(hash.getText());
		// The combo box is built only from ResponseMapper entries, so the cast holds; only the
		// mapper's identifier string is stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		username.setText(nodeSettings.username());
		hash.setText(nodeSettings.hash());
		// getResponseMapper returns an element of MAPPERS, the array this combo box was built
		// from, so the stored format selects an entry already in the list.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
