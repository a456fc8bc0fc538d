/*
 * Builds the configuration dialog for a menu item search as a single "Options" tab, where each
 * optional parameter sits on a row with a clickable label, an enable checkbox and an input, and a
 * result-format choice comes last. A SearchMenuItemsNodeSettings instance sits between the widgets
 * and the KNIME settings. loadSettingsFrom fills it and copies its values into the widgets.
 * saveSettingsTo copies widget values back into it, validates it and writes it out.
 * updateComponents ties each input's enabled state to its checkbox and runs after every toggle and
 * after each load; it needs the widget fields that createOptionsPanel assigns during construction.
 */
package com.bratavan.nodes.spoonacular.operation.searchmenuitems;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class SearchMenuItemsNodeDialog extends NodeDialogPane {

	/**
	 * Reused by every load and save, so it holds whatever was last loaded or saved; the dialog
	 * reads from it only right after loadSettingsFrom has filled it.
	 */
	private final SearchMenuItemsNodeSettings nodeSettings = new SearchMenuItemsNodeSettings();
	
	/**
	 * Each parameter has a value widget and an "Enabled" checkbox; the checkbox only controls
	 * whether the value widget is editable, and both are stored in the settings.
	 */
	private JTextField query;
	private JCheckBox queryEnabled;
	private JTextField minCalories;
	private JCheckBox minCaloriesEnabled;
	private JTextField maxCalories;
	private JCheckBox maxCaloriesEnabled;
	private JTextField minCarbs;
	private JCheckBox minCarbsEnabled;
	private JTextField maxCarbs;
	private JCheckBox maxCarbsEnabled;
	private JTextField minProtein;
	private JCheckBox minProteinEnabled;
	private JTextField maxProtein;
	private JCheckBox maxProteinEnabled;
	private JTextField minFat;
	private JCheckBox minFatEnabled;
	private JTextField maxFat;
	private JCheckBox maxFatEnabled;
	/**
	 * Holds the parameter's boolean value, while addMenuItemInformationEnabled below says whether
	 * the parameter is used at all.
	 */
	private JCheckBox addMenuItemInformation;
	private JCheckBox addMenuItemInformationEnabled;
	/**
	 * Spinner values are bounded by the OFFSET_* and NUMBER_* constants of the settings class.
	 */
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JSpinner number;
	private JCheckBox numberEnabled;
	/**
	 * Items come from SearchMenuItemsNodeSettings.MAPPERS; only the selected mapper's identifier
	 * is saved.
	 */
	private JComboBox<ResponseMapper> resultFormat;
	
	SearchMenuItemsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * One GridBagConstraints object is mutated for every cell, giving three columns: label at
	 * column 0 anchored east, checkbox at column 1 anchored west, input at column 2 filling
	 * horizontally. After each row, gridy advances and gridx, weightx, fill and anchor are reset
	 * to the column-0 values; a new row must follow the same reset or it inherits the previous
	 * row's stretch and alignment.
	 */
	private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
	
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final GridBagConstraints c = new GridBagConstraints();
		// A 2-pixel gap around every cell, on top of the panel's 10-pixel empty border.
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		final LabelButton queryLabel = new LabelButton("Query:");
		panel.add(queryLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		queryEnabled = new JCheckBox();
		// Covers direct clicks on the checkbox.
		queryEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox. setSelected does not fire the checkbox's
		// ActionListener, so updateComponents has to be called here as well, or the input's
		// enabled state would lag behind the checkbox.
		queryLabel.addActionListener(e -> {
			queryEnabled.setSelected(!queryEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(queryEnabled, c);
		c.gridx++;
		// Only column 2 gets weightx 1, so extra dialog width goes to the inputs and the labels
		// and checkboxes keep their preferred size.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		query = new JTextField(30);
		panel.add(query, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton minCaloriesLabel = new LabelButton("Min Calories:");
		panel.add(minCaloriesLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		minCaloriesEnabled = new JCheckBox();
		minCaloriesEnabled.addActionListener(e -> updateComponents());
		minCaloriesLabel.addActionListener(e -> {
			minCaloriesEnabled.setSelected(!minCaloriesEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(minCaloriesEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		minCalories = new JTextField(30);
		panel.add(minCalories, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton maxCaloriesLabel = new LabelButton("Max Calories:");
		panel.add(maxCaloriesLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		maxCaloriesEnabled = new JCheckBox();
		maxCaloriesEnabled.addActionListener(e -> updateComponents());
		maxCaloriesLabel.addActionListener(e -> {
			maxCaloriesEnabled.setSelected(!maxCaloriesEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(maxCaloriesEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		maxCalories = new JTextField(30);
		panel.add(maxCalories, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton minCarbsLabel = new LabelButton("Min Carbs:");
		panel.add(minCarbsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		minCarbsEnabled = new JCheckBox();
		minCarbsEnabled.addActionListener(e -> updateComponents());
		minCarbsLabel.addActionListener(e -> {
			minCarbsEnabled.setSelected(!minCarbsEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(minCarbsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		minCarbs = new JTextField(30);
		panel.add(minCarbs, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton maxCarbsLabel = new LabelButton("Max Carbs:");
		panel.add(maxCarbsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		maxCarbsEnabled = new JCheckBox();
		maxCarbsEnabled.addActionListener(e -> updateComponents());
		maxCarbsLabel.addActionListener(e -> {
			maxCarbsEnabled.setSelected(!maxCarbsEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(maxCarbsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		maxCarbs = new JTextField(30);
		panel.add(maxCarbs, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton minProteinLabel = new LabelButton("Min Protein:");
		panel.add(minProteinLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		minProteinEnabled = new JCheckBox();
		minProteinEnabled.addActionListener(e -> updateComponents());
		minProteinLabel.addActionListener(e -> {
			minProteinEnabled.setSelected(!minProteinEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(minProteinEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		minProtein = new JTextField(30);
		panel.add(minProtein, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton maxProteinLabel = new LabelButton("Max Protein:");
		panel.add(maxProteinLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		maxProteinEnabled = new JCheckBox();
		maxProteinEnabled.addActionListener(e -> updateComponents());
		maxProteinLabel.addActionListener(e -> {
			maxProteinEnabled.setSelected(!maxProteinEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(maxProteinEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		maxProtein = new JTextField(30);
		panel.add(maxProtein, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton minFatLabel = new LabelButton("Min Fat:");
		panel.add(minFatLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		minFatEnabled = new JCheckBox();
		minFatEnabled.addActionListener(e -> updateComponents());
		minFatLabel.addActionListener(e -> {
			minFatEnabled.setSelected(!minFatEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(minFatEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		minFat = new JTextField(30);
		panel.add(minFat, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton maxFatLabel = new LabelButton("Max Fat:");
		panel.add(maxFatLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		maxFatEnabled = new JCheckBox();
		maxFatEnabled.addActionListener(e -> updateComponents());
		maxFatLabel.addActionListener(e -> {
			maxFatEnabled.setSelected(!maxFatEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(maxFatEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		maxFat = new JTextField(30);
		panel.add(maxFat, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton addMenuItemInformationLabel = new LabelButton("Add Menu Item Information:");
		panel.add(addMenuItemInformationLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		addMenuItemInformationEnabled = new JCheckBox();
		addMenuItemInformationEnabled.addActionListener(e -> updateComponents());
		addMenuItemInformationLabel.addActionListener(e -> {
			addMenuItemInformationEnabled.setSelected(!addMenuItemInformationEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(addMenuItemInformationEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The value itself is a checkbox labelled "true", placed in the input column.
		addMenuItemInformation = new JCheckBox("true");
		panel.add(addMenuItemInformation, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> updateComponents());
		offsetLabel.addActionListener(e -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(offsetEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// SpinnerNumberModel throws IllegalArgumentException if the default value lies outside the
		// minimum..maximum range, so the three settings constants must stay consistent; the step
		// is 1.
		offset = new JSpinner(new SpinnerNumberModel(
				SearchMenuItemsNodeSettings.OFFSET_DEFAULT_VALUE, 
				SearchMenuItemsNodeSettings.OFFSET_MINIMUM_VALUE, 
				SearchMenuItemsNodeSettings.OFFSET_MAXIMUM_VALUE, 
				Integer.valueOf(1)));
		panel.add(offset, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		
		final LabelButton numberLabel = new LabelButton("Number:");
		panel.add(numberLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		numberEnabled = new JCheckBox();
		numberEnabled.addActionListener(e -> updateComponents());
		numberLabel.addActionListener(e -> {
			numberEnabled.setSelected(!numberEnabled.isSelected()); 
			updateComponents();
		});
		panel.add(numberEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		number = new JSpinner(new SpinnerNumberModel(
				SearchMenuItemsNodeSettings.NUMBER_DEFAULT_VALUE, 
				SearchMenuItemsNodeSettings.NUMBER_MINIMUM_VALUE, 
				SearchMenuItemsNodeSettings.NUMBER_MAXIMUM_VALUE, 
				Integer.valueOf(1)));
		panel.add(number, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		
		// Result Format has no enable checkbox and no label listener; the empty JLabel fills
		// column 1 so the combo box lands in column 2 like the other inputs.
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<ResponseMapper>(SearchMenuItemsNodeSettings.MAPPERS);
		// The ResponseMapper renderer decides how each mapper is shown in the list.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		return panel;
	}

	/**
	 * Changes only enabled state, never values, so a disabled field keeps its text. resultFormat
	 * is not touched and stays editable.
	 */
	private void updateComponents() {
		query.setEnabled(queryEnabled.isSelected());
		minCalories.setEnabled(minCaloriesEnabled.isSelected());
		maxCalories.setEnabled(maxCaloriesEnabled.isSelected());
		minCarbs.setEnabled(minCarbsEnabled.isSelected());
		maxCarbs.setEnabled(maxCarbsEnabled.isSelected());
		minProtein.setEnabled(minProteinEnabled.isSelected());
		maxProtein.setEnabled(maxProteinEnabled.isSelected());
		minFat.setEnabled(minFatEnabled.isSelected());
		maxFat.setEnabled(maxFatEnabled.isSelected());
		addMenuItemInformation.setEnabled(addMenuItemInformationEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		number.setEnabled(numberEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		
		// Every widget is copied, including disabled ones, so a value survives being switched off
		// and on again.
		nodeSettings.query(query.getText());
		nodeSettings.queryEnabled(queryEnabled.isSelected());
		nodeSettings.minCalories(minCalories.getText());
		nodeSettings.minCaloriesEnabled(minCaloriesEnabled.isSelected());
		nodeSettings.maxCalories(maxCalories.getText());
		nodeSettings.maxCaloriesEnabled(maxCaloriesEnabled.isSelected());
		nodeSettings.minCarbs(minCarbs.getText());
		nodeSettings.minCarbsEnabled(minCarbsEnabled.isSelected());
		nodeSettings.maxCarbs(maxCarbs.getText());
		nodeSettings.maxCarbsEnabled(maxCarbsEnabled.isSelected());
		nodeSettings.minProtein(minProtein.getText());
		nodeSettings.minProteinEnabled(minProteinEnabled.isSelected());
		nodeSettings.maxProtein(maxProtein.getText());
		nodeSettings.maxProteinEnabled(maxProteinEnabled.isSelected());
		nodeSettings.minFat(minFat.getText());
		nodeSettings.minFatEnabled(minFatEnabled.isSelected());
		nodeSettings.maxFat(maxFat.getText());
		nodeSettings.maxFatEnabled(maxFatEnabled.isSelected());
		nodeSettings.addMenuItemInformation(addMenuItemInformation.isSelected());
		nodeSettings.addMenuItemInformationEnabled(addMenuItemInformationEnabled.isSelected());
		// The cast unboxes the spinner's Object value, which relies on the model holding Integer
		// values.
		nodeSettings.offset((int) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.number((int) number.getValue());
		nodeSettings.numberEnabled(numberEnabled.isSelected());
		// The mapper's identifier string is stored rather than the mapper object; loading maps it
		// back through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an invalid value throws InvalidSettingsException and
		// saveSettingsTo is never reached for that attempt.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {

		// Widget values are taken from nodeSettings, so it must be loaded before any widget is
		// set.
		nodeSettings.loadSettingsFrom(settings);
		
		query.setText(nodeSettings.query());
		queryEnabled.setSelected(nodeSettings.queryEnabled());
		minCalories.setText(nodeSettings.minCalories());
		minCaloriesEnabled.setSelected(nodeSettings.minCaloriesEnabled());
		maxCalories.setText(nodeSettings.maxCalories());
		maxCaloriesEnabled.setSelected(nodeSettings.maxCaloriesEnabled());
		minCarbs.setText(nodeSettings.minCarbs());
		minCarbsEnabled.setSelected(nodeSettings.minCarbsEnabled());
		maxCarbs.setText(nodeSettings.maxCarbs());
		maxCarbsEnabled.setSelected(nodeSettings.maxCarbsEnabled());
		minProtein.setText(nodeSettings.minProtein());
		minProteinEnabled.setSelected(nodeSettings.minProteinEnabled());
		maxProtein.setText(nodeSettings.maxProtein());
		maxProteinEnabled.setSelected(nodeSettings.maxProteinEnabled());
		minFat.setText(nodeSettings.minFat());
		minFatEnabled.setSelected(nodeSettings.minFatEnabled());
		maxFat.setText(nodeSettings.maxFat());
		maxFatEnabled.setSelected(nodeSettings.maxFatEnabled());
		addMenuItemInformation.setSelected(nodeSettings.addMenuItemInformation());
		addMenuItemInformationEnabled.setSelected(nodeSettings.addMenuItemInformationEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		number.setValue(nodeSettings.number());
		numberEnabled.setSelected(nodeSettings.numberEnabled());
		// On a non-editable JComboBox, setSelectedItem changes the selection only when the object
		// is among the combo's items, so the mapper returned here must match one of MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		// Must come after the checkboxes are set, because setSelected fires no ActionListener and
		// the inputs' enabled state would otherwise reflect the previous load.
		updateComponents();
	}
	
}
