/*
 * Builds the node's one Options tab and moves values between its two inputs and a
 * GetChildInfoNodeSettings object. On open, loadSettingsFrom fills that object from the stored
 * settings and copies the child identifier and matching response mapper into the text field and
 * combo box. On apply, saveSettingsTo copies both inputs back, validates them and writes them out.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildinfo;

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

class GetChildInfoNodeDialog extends NodeDialogPane {

	/**
	 * Reused for every load and save; both of its fields are overwritten each time.
	 */
	private final GetChildInfoNodeSettings nodeSettings = new GetChildInfoNodeSettings();
	
	private JTextField childIdentifier;
	
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * The components are created here, so the text field and combo box exist before any load or
	 * save call uses them.
	 */
	GetChildInfoNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays the form out as rows of three columns: a right-aligned label, an empty label as spacer,
	 * and an input that takes all extra width (weightx 1.0) and stretches horizontally.
	 */
	private Component createOptionsPanel() {
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton label;
		
		label = new LabelButton("Child Identifier:");
		panel.add(label, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		childIdentifier = new JTextField(30);
		panel.add(childIdentifier, c);
		
		// The same constraints object is changed and reused for every add, so each row resets
		// gridx to 0 and restores the no-stretch, right-aligned settings the label column needs.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		label = new LabelButton("Result Format:");
		panel.add(label, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// The combo box offers exactly the mappers in GetChildInfoNodeSettings.MAPPERS, and the
		// renderer controls how each is shown.
		resultFormat = new JComboBox<>(GetChildInfoNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;

		return panel;
		
	}
		
	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings)
			throws InvalidSettingsException {
		// Both values go into nodeSettings before validation, and an exception from validation
		// stops them from being written out.
		nodeSettings.childIdentifier(childIdentifier.getText());
		// The combo box holds mapper objects, so the selection is cast back and only its
		// identifier string is kept.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings,
			PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		childIdentifier.setText(nodeSettings.childIdentifier());
		// The stored format string is turned back into a mapper object; if it matches no
		// identifier in MAPPERS, getResponseMapper throws NoSuchElementException.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}

}
