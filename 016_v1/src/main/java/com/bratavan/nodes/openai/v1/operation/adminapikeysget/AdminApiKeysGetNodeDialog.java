/*
 * Builds a one-tab Swing dialog with a key id text field and a result-format combo box, and moves
 * values between those components and an AdminApiKeysGetNodeSettings instance. Loading reads the
 * KNIME settings into that instance and then fills the components. Saving copies the components
 * back, validates and then serializes, so an empty key id stops the dialog from saving.
 */
package com.bratavan.nodes.openai.v1.operation.adminapikeysget;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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
 * <code>NodeDialog</code> for the "AdminApiKeysGet" Node.
 */
class AdminApiKeysGetNodeDialog extends NodeDialogPane {
	
	/**
	 * Staging copy of the settings used only by this dialog; the node model keeps its own instance
	 * and sees these values only through the serialized settings.
	 */
	private final AdminApiKeysGetNodeSettings nodeSettings = new AdminApiKeysGetNodeSettings();
	
	private JTextField keyId;

	private JComboBox<ResponseMapper> resultFormat;

	
	/**
	 * New pane for configuring AdminApiKeysGet node
	 */
	AdminApiKeysGetNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Each row uses three grid columns: a right-aligned label, a narrow middle column, and an
	 * input that takes all extra width because only it gets weightx 1.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill   = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		LabelButton keyIdLabel = new LabelButton("Key Id:");		
		panel.add(keyIdLabel, c);
		
		c.gridx++;	
		c.anchor = GridBagConstraints.WEST;
		// The empty label fills the middle column so the text field lands in the third column.
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill   = GridBagConstraints.HORIZONTAL;		
		keyId = new JTextField(30);
		panel.add(keyId, c);
		
		
		c.gridy++;
		c.gridx = 0;		
		c.weightx = 0;
		c.fill   = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		panel.add(new LabelButton("Result Format:"), c);
		
		c.gridx++;	
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill   = GridBagConstraints.HORIZONTAL;		
		// The combo is filled from the shared MAPPERS array, so its items are the same instances
		// that getResponseMapper returns.
		resultFormat = new JComboBox<ResponseMapper>(AdminApiKeysGetNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());		
		panel.add(resultFormat, c);
		
		
		c.gridy++;
		
		return panel;
	}
	
	
	private void updateComponents() {

	}


	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.keyId(keyId.getText());
		// Stores the mapper's identifier string rather than the object; getResponseMapper later
		// resolves it by matching identifiers in MAPPERS.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before serialization, so invalid input raises InvalidSettingsException
		// and nothing is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}


	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		keyId.setText(nodeSettings.keyId());
		// Selection works by matching one of the combo's own instances; getResponseMapper throws
		// NoSuchElementException if the stored identifier matches no mapper.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}
