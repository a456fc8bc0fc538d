/*
 * Shows a one-tab KNIME dialog with an ID text field and a result format combo box, and moves
 * their values to and from a DeleteRunNodeSettings holder. Loading reads the stored settings into
 * the holder and then fills the components from it. Saving copies the components back into the
 * same holder, validates it, and only then writes it out.
 */
package com.bratavan.nodes.runner.operation.deleterun;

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
 * <code>NodeDialog</code> for the "DeleteRun" Node.
 * 
 */
class DeleteRunNodeDialog extends NodeDialogPane {

	private final DeleteRunNodeSettings nodeSettings = new DeleteRunNodeSettings();

	private JTextField id;
	private JComboBox<ResponseMapper> resultFormat;	

	DeleteRunNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is changed and reused for every cell, which works because
		// GridBagLayout keeps its own copy of the constraints for each component added.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		c.gridx = 0;
		
		{
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			
			final LabelButton idLabel = new LabelButton("ID:");
			panel.add(idLabel, c);
			
			c.gridx++;
			
			c.anchor = GridBagConstraints.WEST;
			// The empty label fills the middle column so each input sits in the third column, the
			// only one given weight, and extra width goes to the inputs.
			panel.add(new JLabel(""), c);
			
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			
			id = new JTextField(30);
			panel.add(id, c);
			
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
			
			resultFormat = new JComboBox<>(DeleteRunNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
			
			c.gridy++;
		}
		
		return panel;
	}	
	
	private void updateComponents() {
		// NOOP
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		// Only the mapper's identifier is stored, not the object; with no item selected,
		// getSelectedItem returns null and identifier() would throw.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		// Validation comes before the write, so an InvalidSettingsException leaves the outgoing
		// settings unwritten.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}
