/*
 * Builds the options tab for the product nutrition label image request and moves values between
 * its Swing widgets and a ProductNutritionLabelImageNodeSettings instance. Each row is a
 * three-column grid: a label, then either an empty placeholder or an "enabled" checkbox, then a
 * stretching value widget. Each of the three boolean query options pairs an enabled checkbox with
 * a value checkbox, and updateComponents greys out the value whenever its enabled box is clear.
 * loadSettingsFrom fills the widgets from stored settings, while saveSettingsTo copies them back,
 * validates them and writes them.
 */
package com.bratavan.nodes.spoonacular.operation.productnutritionlabelimage;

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
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ProductNutritionLabelImageNodeDialog extends NodeDialogPane {

	/**
	 * Acts as a buffer between the widgets and the stored settings; each save overwrites every
	 * field before validation, so nothing left over from an earlier load survives.
	 */
	private final ProductNutritionLabelImageNodeSettings nodeSettings = new ProductNutritionLabelImageNodeSettings();
	
	private JTextField id;

	private JCheckBox showOptionalNutrients;

	/**
	 * Decides whether showOptionalNutrients is sent at all; when it is clear, the value checkbox
	 * is disabled but its selection is still saved.
	 */
	private JCheckBox showOptionalNutrientsEnabled;

	private JCheckBox showZeroValues;

	private JCheckBox showZeroValuesEnabled;

	private JCheckBox showIngredients;

	private JCheckBox showIngredientsEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	ProductNutritionLabelImageNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Rows are laid out by advancing gridy and resetting gridx to 0. The first two columns use
	 * weightx 0 and no fill, so only the third column takes extra width.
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
		LabelButton label0 = new LabelButton("Id:");
		panel.add(label0, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty placeholder keeps the Id field in the third column, aligned with the value
		// checkboxes in the rows below.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add(id, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label1 = new LabelButton("Show Optional Nutrients:");
		panel.add(label1, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showOptionalNutrientsEnabled = new JCheckBox();
		showOptionalNutrientsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the enabled box. setSelected fires no ActionEvent, so the
		// checkbox's own listener does not run and updateComponents must be called here.
		label1.addActionListener(e -> {
			showOptionalNutrientsEnabled.setSelected(!showOptionalNutrientsEnabled.isSelected());
			updateComponents();
		});
		panel.add(showOptionalNutrientsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The caption describes the checked state; the box's selection is later sent as the
		// literal parameter value true or false.
		showOptionalNutrients = new JCheckBox("true");
		panel.add(showOptionalNutrients, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label2 = new LabelButton("Show Zero Values:");
		panel.add(label2, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showZeroValuesEnabled = new JCheckBox();
		showZeroValuesEnabled.addActionListener(e -> updateComponents());
		label2.addActionListener(e -> {
			showZeroValuesEnabled.setSelected(!showZeroValuesEnabled.isSelected());
			updateComponents();
		});
		panel.add(showZeroValuesEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		showZeroValues = new JCheckBox("true");
		panel.add(showZeroValues, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton label3 = new LabelButton("Show Ingredients:");
		panel.add(label3, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showIngredientsEnabled = new JCheckBox();
		showIngredientsEnabled.addActionListener(e -> updateComponents());
		label3.addActionListener(e -> {
			showIngredientsEnabled.setSelected(!showIngredientsEnabled.isSelected());
			updateComponents();
		});
		panel.add(showIngredientsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		showIngredients = new JCheckBox("true");
		panel.add(showIngredients, c);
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
		// Lists the shared MAPPERS array, which holds a single mapper, so the combo box offers
		// exactly one choice.
		resultFormat = new JComboBox<>(ProductNutritionLabelImageNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		return panel;
	}

	/**
	 * Enables each value checkbox only while its paired enabled box is selected. For example,
	 * clearing showZeroValuesEnabled disables showZeroValues without changing whether it is
	 * ticked.
	 */
	private void updateComponents() {
		showOptionalNutrients.setEnabled(showOptionalNutrientsEnabled.isSelected());
		showZeroValues.setEnabled(showZeroValuesEnabled.isSelected());
		showIngredients.setEnabled(showIngredientsEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		nodeSettings.showOptionalNutrients(showOptionalNutrients.isSelected());
		nodeSettings.showOptionalNutrientsEnabled(showOptionalNutrientsEnabled.isSelected());
		nodeSettings.showZeroValues(showZeroValues.isSelected());
		nodeSettings.showZeroValuesEnabled(showZeroValuesEnabled.isSelected());
		nodeSettings.showIngredients(showIngredients.isSelected());
		nodeSettings.showIngredientsEnabled(showIngredientsEnabled.isSelected());
		// The combo box holds ResponseMapper objects, but only the identifier string is stored;
		// getResponseMapper later resolves it back to a mapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before writing, so an empty result format raises
		// InvalidSettingsException and nothing reaches settings.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		showOptionalNutrients.setSelected(nodeSettings.showOptionalNutrients());
		showOptionalNutrientsEnabled.setSelected(nodeSettings.showOptionalNutrientsEnabled());
		showZeroValues.setSelected(nodeSettings.showZeroValues());
		showZeroValuesEnabled.setSelected(nodeSettings.showZeroValuesEnabled());
		showIngredients.setSelected(nodeSettings.showIngredients());
		showIngredientsEnabled.setSelected(nodeSettings.showIngredientsEnabled());
		// Selects the mapper that matches the stored identifier; getResponseMapper throws if that
		// identifier matches no entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Loading with setSelected does not fire the enabled boxes' action listeners, so this call
		// brings the value checkboxes' enabled state in line with the loaded flags.
		updateComponents();
	}

}
