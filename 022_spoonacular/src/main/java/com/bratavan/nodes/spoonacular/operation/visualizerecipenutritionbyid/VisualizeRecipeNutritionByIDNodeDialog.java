/*
 * Builds the configuration tab for the recipe nutrition request and moves values between its Swing
 * widgets and a private settings object. Each parameter sits on one grid row: a clickable label,
 * then either an enable checkbox or an empty placeholder, then the value widget. Loading copies
 * the stored settings into the widgets and then refreshes which value widgets are enabled. Saving
 * copies every widget back, validates the result and writes the settings. Values of disabled
 * parameters are still saved, and the paired enabled flag decides whether the model sends them.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipenutritionbyid;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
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

class VisualizeRecipeNutritionByIDNodeDialog extends NodeDialogPane {

	/**
	 * Dialog-side copy of the settings, used only to stage values between the widgets and the
	 * settings store; the model keeps its own instance.
	 */
	private final VisualizeRecipeNutritionByIDNodeSettings nodeSettings;

	private JSpinner id;

	private JCheckBox defaultCss;

	/**
	 * Decides whether the defaultCss value is sent. It can be toggled directly or by clicking its
	 * label, and it drives whether the value checkbox is enabled.
	 */
	private JCheckBox defaultCssEnabled;

	private JComboBox<String> accept;

	/**
	 * Plays the same gating role for the accept combo box.
	 */
	private JCheckBox acceptEnabled;

	/**
	 * Offers the available response mappers; the selection is stored by its identifier, not as the
	 * object.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	@SuppressWarnings("unchecked")
	VisualizeRecipeNutritionByIDNodeDialog() {
		this.nodeSettings = new VisualizeRecipeNutritionByIDNodeSettings();
		this.addTab("Options", this.createOptionsPanel());

	}

	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor before adding. Leaving out a reset would carry the previous cell's stretching
		// or alignment into the next cell.
		GridBagConstraints c = new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,2,2,2), 0, 0);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
					
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// This empty placeholder keeps the middle column aligned for parameters that are always
		// sent and so have no enable checkbox.
		panel.add(new JLabel(""), c);
				
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Null minimum and maximum leave the spinner unbounded; it starts at 0 and steps by 1.
		this.id = new JSpinner(new SpinnerNumberModel(nodeSettings.ID_DEFAULT_VALUE, nodeSettings.ID_MINIMUM_VALUE, nodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(id, c);

		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton defaultCssLabel = new LabelButton("Default Css:");
		panel.add(defaultCssLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.defaultCssEnabled = new JCheckBox();
		this.defaultCssEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox programmatically, which fires no action event, so
		// updateComponents has to be called here explicitly.
		defaultCssLabel.addActionListener(e -> {
			defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
			updateComponents();
		});
		panel.add(defaultCssEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.defaultCss = new JCheckBox("true");
		panel.add(defaultCss, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton acceptLabel = new LabelButton("Accept:");
		panel.add(acceptLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		this.acceptEnabled = new JCheckBox();
		this.acceptEnabled.addActionListener(e -> updateComponents());
		acceptLabel.addActionListener(e -> {
			acceptEnabled.setSelected(!acceptEnabled.isSelected());
			updateComponents();
		});
		panel.add(acceptEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.accept = new JComboBox<>(nodeSettings.ACCEPT_VALUES);
		panel.add(accept, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.resultFormat = new JComboBox<>(nodeSettings.MAPPERS);
		this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		return panel;
	}

	/**
	 * Enables each optional value widget only while its enable checkbox is ticked; the id and
	 * result format widgets are never disabled.
	 */
	private void updateComponents() {
		defaultCss.setEnabled(defaultCssEnabled.isSelected());
		accept.setEnabled(acceptEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		this.nodeSettings.id((Integer)this.id.getValue());
		this.nodeSettings.defaultCss(this.defaultCss.isSelected());
		this.nodeSettings.defaultCssEnabled(this.defaultCssEnabled.isSelected());
		this.nodeSettings.accept((String)this.accept.getSelectedItem());
		this.nodeSettings.acceptEnabled(this.acceptEnabled.isSelected());
		this.nodeSettings.resultFormat(((ResponseMapper)this.resultFormat.getSelectedItem()).identifier());
		
		// Validation runs before anything is written, so an empty result format aborts with
		// InvalidSettingsException and nothing reaches the settings store.
		this.nodeSettings.validateSettings();
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		this.nodeSettings.loadSettingsFrom(settings);
		this.id.setValue(this.nodeSettings.id());
		this.defaultCss.setSelected(this.nodeSettings.defaultCss());
		this.defaultCssEnabled.setSelected(this.nodeSettings.defaultCssEnabled());
		this.accept.setSelectedItem(this.nodeSettings.accept());
		this.acceptEnabled.setSelected(this.nodeSettings.acceptEnabled());
		this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
		
		// setSelected does not notify action listeners, so the enabled state of the value widgets
		// must be refreshed here to match the loaded flags.
		updateComponents();
	}
	
}
