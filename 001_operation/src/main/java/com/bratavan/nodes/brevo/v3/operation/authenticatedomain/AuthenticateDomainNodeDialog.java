/*
 * Builds the settings dialog: a text field for the domain name and a combo box of response
 * formats, both backed by one AuthenticateDomainNodeSettings instance. loadSettingsFrom fills that
 * instance from the stored settings and copies its values into the widgets. saveSettingsTo copies
 * the widget values back, validates them and writes them out, so an empty domain name stops the
 * save with an InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.authenticatedomain;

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

class AuthenticateDomainNodeDialog extends NodeDialogPane {
	
	/**
	 * Working copy used by load and save; the model keeps its own instance and sees these values
	 * only through the saved settings.
	 */
	private final AuthenticateDomainNodeSettings nodeSettings = new AuthenticateDomainNodeSettings();
	
	private JTextField domainName;
	private JComboBox<ResponseMapper> resultFormat;
	
	AuthenticateDomainNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before adding its label.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		
		// domainName
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton domainLabel = new LabelButton("Domain Name:");
		panel.add(domainLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so each row keeps the label, spacer, field
		// shape.
		panel.add(new JLabel(""), c);
		c.gridx++;
		// Only the input column gets horizontal weight, so extra dialog width goes to the field
		// rather than the labels.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		domainName = new JTextField(30);
		panel.add(domainName, c);
		c.gridy++;
		
		// result format
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<ResponseMapper>(AuthenticateDomainNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		return panel;
	}
	
	private void updateComponents() {
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.domainName(domainName.getText());
		// The stored format is the selected mapper's identifier, which getResponseMapper later
		// matches back against MAPPERS.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		domainName.setText(nodeSettings.domainName());
		// getResponseMapper returns an element of the same MAPPERS array the combo holds, so the
		// selection matches; it throws if no mapper has the stored identifier.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}
