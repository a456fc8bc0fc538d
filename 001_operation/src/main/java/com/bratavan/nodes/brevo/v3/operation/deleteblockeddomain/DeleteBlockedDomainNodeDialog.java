/*
 * Builds the node's single "Options" tab, where the user enters a domain and picks a result
 * format, and moves those values between the Swing widgets and a private settings object. On load,
 * stored settings are read into that object and then pushed into the text field and combo box. On
 * save, the widget values are copied back, validated, and written out, so an empty domain makes
 * saving fail. The combo box is filled with the settings class's mapper array, so the mapper that
 * lookup by identifier returns is an item the box already holds.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteblockeddomain;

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
 * The node dialog
 */
class DeleteBlockedDomainNodeDialog extends NodeDialogPane {

	/**
	 * Staging copy of the settings, used only to carry values between the widgets and the
	 * NodeSettings objects. It holds whatever was last loaded or saved.
	 */
	private final DeleteBlockedDomainNodeSettings nodeSettings = new DeleteBlockedDomainNodeSettings();

	private JTextField domain;
	private JComboBox<ResponseMapper> resultFormat;

	DeleteBlockedDomainNodeDialog() {
		addTab("Options", this.createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor; otherwise values from the previous add would carry over.
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridy = 0;

		constraints.gridx = 0;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.EAST;
		final LabelButton label = new LabelButton("Domain:");
		panel.add(label, constraints);
		constraints.gridx++;
		constraints.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column, so the input lands in the third column in every
		// row.
		panel.add(new JLabel(""), constraints);
		constraints.gridx++;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		domain = new JTextField(30);
		panel.add(domain, constraints);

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
		// The items are the MAPPERS entries themselves, and the renderer decides how each one is
		// shown.
		resultFormat = new JComboBox<>(DeleteBlockedDomainNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, constraints);

		constraints.gridy++;

		return panel;
	}

	private void updateComponents() {

	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.domain(domain.getText());
		// The selected mapper is stored by its identifier, not by itself, since only strings go
		// into the settings.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an empty domain throws
		// InvalidSettingsException and leaves the settings untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		domain.setText(nodeSettings.domain());
		// If the stored identifier matches no mapper, getResponseMapper throws
		// NoSuchElementException here, before the combo box changes.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
