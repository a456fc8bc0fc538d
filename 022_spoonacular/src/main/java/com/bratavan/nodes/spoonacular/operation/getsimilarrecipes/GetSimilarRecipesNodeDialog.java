/*
 * Builds the node's single "Options" tab and moves values between its widgets and a
 * GetSimilarRecipesNodeSettings instance. Each row is a label, then either an enable checkbox or
 * an empty placeholder, then the value editor. The optional parameters "Number" and "Limit
 * License" each have an enable checkbox that turns their editor on or off through
 * updateComponents, and clicking the row's label toggles that checkbox too. saveSettingsTo copies
 * every widget into nodeSettings, validates it and writes it out. loadSettingsFrom does the
 * reverse, then refreshes which editors are enabled.
 */
package com.bratavan.nodes.spoonacular.operation.getsimilarrecipes;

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

class GetSimilarRecipesNodeDialog extends NodeDialogPane {
	
	/**
	 * Staging object between the widgets and KNIME's NodeSettings; both save and load go through
	 * it, so its keys and defaults decide what is stored.
	 */
	private final GetSimilarRecipesNodeSettings nodeSettings = new GetSimilarRecipesNodeSettings();
	private JSpinner id;
	private JSpinner number;
	private JCheckBox numberEnabled;
	private JCheckBox limitLicense;
	private JCheckBox limitLicenseEnabled;
	private JComboBox<ResponseMapper> resultFormat;
	
	GetSimilarRecipesNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out a three-column grid, one row per parameter: the label is right-aligned with no
	 * stretch, the middle cell is left-aligned, and the editor takes all extra width through
	 * weightx 1 and horizontal fill.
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
		// An empty label fills the checkbox column for the required Id parameter, so the columns
		// line up with the optional rows.
		panel.add(new JLabel(""), c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The minimum and maximum are null, and SpinnerNumberModel treats null as no bound, so any
		// int is accepted; the step is 1.
		id = new JSpinner(new SpinnerNumberModel(GetSimilarRecipesNodeSettings.ID_DEFAULT_VALUE, GetSimilarRecipesNodeSettings.ID_MINIMUM_VALUE, GetSimilarRecipesNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(id, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton numberLabel = new LabelButton("Number:");
		panel.add(numberLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		numberEnabled = new JCheckBox();
		numberEnabled.addActionListener(e -> {
			updateComponents();
		});
		// setSelected fires no ActionEvent, so the checkbox listener does not run here, and
		// updateComponents has to be called directly after the toggle.
		numberLabel.addActionListener(e -> {
			numberEnabled.setSelected(!numberEnabled.isSelected());
			updateComponents();
		});
		panel.add(numberEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		number = new JSpinner(new SpinnerNumberModel(GetSimilarRecipesNodeSettings.NUMBER_DEFAULT_VALUE, GetSimilarRecipesNodeSettings.NUMBER_MINIMUM_VALUE, GetSimilarRecipesNodeSettings.NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(number, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton limitLicenseLabel = new LabelButton("Limit License:");
		panel.add(limitLicenseLabel, c);
		
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		limitLicenseEnabled = new JCheckBox();
		limitLicenseEnabled.addActionListener(e -> {
			updateComponents();
		});
		limitLicenseLabel.addActionListener(e -> {
			limitLicenseEnabled.setSelected(!limitLicenseEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitLicenseEnabled, c);
		
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The checkbox's own state is the boolean sent as limitLicense; its "true" text is only a
		// caption, and limitLicenseEnabled decides whether it is editable.
		limitLicense = new JCheckBox("true");
		panel.add(limitLicense, c);
		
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
		// The combo box lists the shared MAPPERS array, and ResponseMapper's renderer draws each
		// entry.
		resultFormat = new JComboBox<>(GetSimilarRecipesNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		
		return panel;
	}
	
	/**
	 * Greys out an optional editor when its checkbox is cleared; the editor keeps its value, and
	 * saveSettingsTo stores it either way.
	 */
	private void updateComponents() {
		
		number.setEnabled(numberEnabled.isSelected());
		
		limitLicense.setEnabled(limitLicenseEnabled.isSelected());
		
	}
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// getValue returns an Integer, because the model was built from Integer values, so the
		// cast unboxes it.
		nodeSettings.id((int) id.getValue());
		
		nodeSettings.number((int) number.getValue());
		nodeSettings.numberEnabled(numberEnabled.isSelected());
		
		nodeSettings.limitLicense(limitLicense.isSelected());
		nodeSettings.limitLicenseEnabled(limitLicenseEnabled.isSelected());
		
		// Only the mapper's identifier is stored; getResponseMapper turns it back into the object
		// later.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		// Validating before writing means an empty result format stops the save with an
		// InvalidSettingsException.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		
		id.setValue(nodeSettings.id());
		
		number.setValue(nodeSettings.number());
		numberEnabled.setSelected(nodeSettings.numberEnabled());
		
		limitLicense.setSelected(nodeSettings.limitLicense());
		limitLicenseEnabled.setSelected(nodeSettings.limitLicenseEnabled());
		
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Called last because the setSelected calls above fire no action events, so the editors'
		// enabled state would otherwise not match the loaded checkboxes.
		updateComponents();
	}
	
}
