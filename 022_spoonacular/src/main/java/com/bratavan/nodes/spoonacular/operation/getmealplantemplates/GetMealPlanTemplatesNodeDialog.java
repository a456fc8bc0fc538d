/*
 * Builds the Swing options tab for the meal-plan-templates node and moves values between its
 * widgets and a private GetMealPlanTemplatesNodeSettings instance. The constructor lays out three
 * rows: username, hash and result format. KNIME then calls loadSettingsFrom to fill the widgets
 * from stored settings, and saveSettingsTo to copy widget values back, validate them and write
 * them out. The settings object is the only state these two paths share.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplates;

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

class GetMealPlanTemplatesNodeDialog extends NodeDialogPane {

	/**
	 * Scratch holder reused by both load and save; it only parses and serializes settings and is
	 * never handed out.
	 */
	private final GetMealPlanTemplatesNodeSettings nodeSettings = new GetMealPlanTemplatesNodeSettings();
	private JTextField username;
	private JTextField hash;
	private JComboBox<ResponseMapper> resultFormat;

	GetMealPlanTemplatesNodeDialog() {
		addTab("Options", this.createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is mutated for every cell, so each row must reset gridx, weightx,
		// fill and anchor before adding its label, or the previous row's text-field values would
		// leak into it.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		LabelButton usernameLabel = new LabelButton("Username:");
		panel.add(usernameLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the middle column as a spacer, keeping every input in column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.username = new JTextField(30);
		panel.add(this.username, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		LabelButton hashLabel = new LabelButton("Hash:");
		panel.add(hashLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.hash = new JTextField(30);
		panel.add(this.hash, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo holds the same ResponseMapper instances as MAPPERS, so loadSettingsFrom can
		// select the stored entry with the object getResponseMapper returns.
		this.resultFormat = new JComboBox<>(GetMealPlanTemplatesNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);

		c.gridy++;

		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.username(this.username.getText());
		this.nodeSettings.hash(this.hash.getText());
		// The cast assumes a selection exists; a JComboBox built from a non-empty array starts
		// with its first item selected.
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an empty username or hash throws
		// InvalidSettingsException and nothing is written to settings.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);

		this.username.setText(this.nodeSettings.username());
		this.hash.setText(this.nodeSettings.hash());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

		this.updateComponents();
	}
}
