/*
 * Builds the node's settings dialog: one Options tab with a recipe id spinner and a result-format
 * combo box, both backed by a private SummarizeRecipeNodeSettings instance. Loading copies stored
 * settings into that instance and then into the widgets, and saving goes the other way, validating
 * before anything is written.
 */
package com.bratavan.nodes.spoonacular.operation.summarizerecipe;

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
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "Recipe" Node.
 * 
 * 
 */
class SummarizeRecipeNodeDialog extends NodeDialogPane {
	
	/**
	 * Sits between the widgets and the persisted settings, and is reused for every load and save
	 * of this dialog.
	 */
	private final SummarizeRecipeNodeSettings nodeSettings;
	
	private JSpinner id;
	
	private JComboBox<ResponseMapper> resultFormat;
	
	SummarizeRecipeNodeDialog() {
		nodeSettings = new SummarizeRecipeNodeSettings();
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays the panel out as rows of three grid cells: a right-aligned label, an empty spacer
	 * label, and the input. Only the input gets horizontal weight, so it alone stretches with the
	 * dialog, and gridx goes back to 0 as gridy advances for each row.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		c.gridx = 0;
		
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// A null minimum and maximum leave the spinner unbounded, so any int, negatives included,
		// can be entered; its values are Integers, which saveSettingsTo relies on when casting.
		this.id = new JSpinner(new SpinnerNumberModel(
				SummarizeRecipeNodeSettings.ID_DEFAULT_VALUE, 
				SummarizeRecipeNodeSettings.ID_MINIMUM_VALUE,
				SummarizeRecipeNodeSettings.ID_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(this.id, c);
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
		this.resultFormat = new JComboBox<>(SummarizeRecipeNodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(this.resultFormat, c);
		c.gridy++;
		
		return panel;
	}
	
	@SuppressWarnings("unused")
	private void updateComponents() {
	}
	
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Widgets are copied into the settings before validation, so an InvalidSettingsException
		// stops the save before anything reaches the settings object passed in.
		nodeSettings.id(((Integer) this.id.getValue()).intValue());
		nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}
	
	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		this.id.setValue(nodeSettings.id());
		// The item is selected by the mapper looked up from the stored identifier;
		// getResponseMapper throws when no entry of MAPPERS carries that identifier.
		this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
	
}
