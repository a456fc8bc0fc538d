/*
 * Swing options pane that lets a user enter a child identifier and pick a result format, and moves
 * those two values between the widgets and a GetSsoTokenNodeSettings instance. loadSettingsFrom
 * fills the settings object from stored settings and then fills the widgets from it.
 * saveSettingsTo goes the other way: it copies the widget values into the same object, validates
 * them and writes them out. The constructor builds the widgets, so load and save need it to have
 * run first.
 */
package com.bratavan.nodes.brevo.v3.operation.getssotoken;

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
 * <code>NodeDialog</code> for the "GetSsoToken" Node.
 */
class GetSsoTokenNodeDialog extends NodeDialogPane {

	/**
	 * Carries values between the widgets and the stored settings. The same object is reused on
	 * every load and save, so it keeps the last values it held.
	 */
	private final GetSsoTokenNodeSettings nodeSettings = new GetSsoTokenNodeSettings();

	private JTextField childIdentifier;

	private JComboBox<ResponseMapper> resultFormat;

	GetSsoTokenNodeDialog() {
		this.addTab("Options", this.createOptionsPanel());
	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor that the previous cell changed.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton childIdentifierLabel = new LabelButton("Child Identifier:");
		panel.add(childIdentifierLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label is a spacer in the middle column, which puts each input in column 2.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.childIdentifier = new JTextField(30);
		panel.add(this.childIdentifier, c);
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
		// The choices are the objects in the shared MAPPERS array, so setSelectedItem in
		// loadSettingsFrom can match the mapper that getResponseMapper returns.
		this.resultFormat = new JComboBox<>(GetSsoTokenNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;
		return panel;
	}

	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.childIdentifier(this.childIdentifier.getText());
		this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		// Validation throws before anything is written, so an empty identifier or format stops the
		// dialog from applying its values.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.childIdentifier.setText(this.nodeSettings.childIdentifier());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		this.updateComponents();
	}
}
