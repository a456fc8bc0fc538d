/*
 * Shows a one-tab KNIME dialog for a user ID and a result format, and moves values to and from a
 * DeleteUserNodeSettings holder. Loading reads the stored settings into the holder before filling
 * the text field and combo box. Saving reverses that path, and validation must pass before
 * anything is written.
 */
package com.bratavan.nodes.runner.operation.deleteuser;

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

/**
 * <code>NodeDialog</code> for the "DeleteUser" Node.
 * 
 */
class DeleteUserNodeDialog extends NodeDialogPane {

	private final DeleteUserNodeSettings nodeSettings = new DeleteUserNodeSettings();

	private JTextField userId;
	private JComboBox<ResponseMapper> resultFormat;	

	DeleteUserNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// The same constraints object is reused for every cell, since GridBagLayout copies the
		// constraints when each component is added; only the fields set before each add matter.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		c.gridx = 0;
		
		{
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			final LabelButton userIdLabel = new LabelButton("User Id:");
			panel.add(userIdLabel, c);
			
			c.gridx++;
			
			c.anchor = GridBagConstraints.WEST;
			// The empty spacer fills column 1, so the input always lands in column 2 and the rows
			// stay aligned.
			panel.add(new JLabel(""), c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			
			userId = new JTextField(30);
			panel.add(userId, c);
			
			c.gridy++;
		}
		
		// Result Format
		{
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
			
			resultFormat = new JComboBox<>(DeleteUserNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
			
			c.gridy++;
		}
		
		return panel;
	}	
	
	/**
	 * No control here depends on another, so there is nothing to enable or disable;
	 * loadSettingsFrom still calls it last.
	 */
	private void updateComponents() {
		// NOOP
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.userId(userId.getText());
		// The mapper is stored by its identifier string, and a selection must exist, because a
		// null item would fail at identifier().
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before saveSettingsTo, so rejected values are never written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		// TODO use the specs to provide defaults for your settings if they are missing
		userId.setText(nodeSettings.userId());		
		// Selection uses equals against the listed mappers; a mapper that is not listed leaves the
		// previous selection in place.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}
