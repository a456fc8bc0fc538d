/*
 * Shows a one-tab KNIME dialog for a schedule ID and a result format, backed by a
 * DeleteScheduleNodeSettings holder. Components are laid out in a three-column grid: a
 * right-aligned label, an empty spacer, and a stretching input. Loading fills the holder from
 * storage and then the components from the holder. Saving copies the component values into the
 * holder, validates them, and then writes them.
 */
package com.bratavan.nodes.runner.operation.deleteschedule;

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
 * <code>NodeDialog</code> for the "DeleteSchedule" Node.
 * 
 */
class DeleteScheduleNodeDialog extends NodeDialogPane {

	/**
	 * Shared by load and save: loadSettingsFrom fills it from storage, and saveSettingsTo
	 * overwrites its fields from the components.
	 */
	private final DeleteScheduleNodeSettings nodeSettings = new DeleteScheduleNodeSettings();

	private JTextField id;
	private JComboBox<ResponseMapper> resultFormat;	

	DeleteScheduleNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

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
			panel.add(new JLabel(""), c);
			
			c.gridx++;
			// Weight 1 on the input column alone makes the text field and combo box absorb any
			// extra dialog width while the labels keep their preferred size.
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
			
			// The choices come from MAPPERS, and a non-empty array starts with its first entry
			// selected until a load replaces it.
			resultFormat = new JComboBox<>(DeleteScheduleNodeSettings.MAPPERS);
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
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		
		// If validation throws InvalidSettingsException, saveSettingsTo is never reached and
		// nothing is written.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		// TODO use the specs to provide defaults for your settings if they are missing
		id.setText(nodeSettings.id());		
		// The combo box matches the mapper with equals against its list; since it is not editable,
		// a value not in the list leaves the current selection unchanged.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		updateComponents();
	}

}
