/*
 * Builds a KNIME settings dialog with one "Options" tab for editing a menu item request: an id
 * text field, three optional boolean query parameters and a result-format choice. Each boolean
 * option is a pair of checkboxes. The first decides whether the parameter is sent at all, and the
 * second holds its value and is disabled while the first is clear. updateComponents keeps that
 * enablement in step with the toggles. loadSettingsFrom copies stored settings into the widgets
 * and then refreshes enablement, while saveSettingsTo copies the widgets back into a settings
 * object, validates it and writes it out.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelimage;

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

class MenuItemNutritionLabelImageNodeDialog extends NodeDialogPane {

	/**
	 * Carries values between the widgets and the KNIME settings store; the same instance is reused
	 * on every load and save.
	 */
	private final MenuItemNutritionLabelImageNodeSettings nodeSettings;

	private JTextField id;

	private JCheckBox showOptionalNutrients;

	/**
	 * When ticked, showOptionalNutrients is sent as a query parameter; its paired value checkbox
	 * is only editable while this is selected.
	 */
	private JCheckBox showOptionalNutrientsEnabled;

	private JCheckBox showZeroValues;

	private JCheckBox showZeroValuesEnabled;

	private JCheckBox showIngredients;

	private JCheckBox showIngredientsEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * The panel is built here so that every widget field is non-null before KNIME calls
	 * loadSettingsFrom.
	 */
	MenuItemNutritionLabelImageNodeDialog() {
		nodeSettings = new MenuItemNutritionLabelImageNodeSettings();

		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out a three-column grid: column 0 holds the label, column 1 holds the enable checkbox
	 * or an empty placeholder, and column 2 holds the value editor, which alone gets weightx 1 and
	 * horizontal fill so it absorbs extra width. Each row resets gridx, weightx, fill and anchor
	 * because one GridBagConstraints object is reused for every add.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton idLabel = new LabelButton("Id:");
		panel.add(idLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// The empty label occupies column 1 so the id field lines up with the value column of rows
		// that have an enable checkbox.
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
		final LabelButton showOptionalNutrientsLabel = new LabelButton("Show Optional Nutrients:");
		panel.add(showOptionalNutrientsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showOptionalNutrientsEnabled = new JCheckBox();
		showOptionalNutrientsEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the enable checkbox; setSelected fires no ActionEvent, so
		// updateComponents must be called here explicitly.
		showOptionalNutrientsLabel.addActionListener(e -> {
			showOptionalNutrientsEnabled.setSelected(!showOptionalNutrientsEnabled.isSelected());
			updateComponents();
		});
		panel.add(showOptionalNutrientsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Ticked means the parameter is sent as true, unticked as false, but only when the enable
		// box beside it is selected.
		showOptionalNutrients = new JCheckBox("true");
		panel.add(showOptionalNutrients, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton showZeroValuesLabel = new LabelButton("Show Zero Values:");
		panel.add(showZeroValuesLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showZeroValuesEnabled = new JCheckBox();
		showZeroValuesEnabled.addActionListener(e -> updateComponents());
		showZeroValuesLabel.addActionListener(e -> {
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
		final LabelButton showIngredientsLabel = new LabelButton("Show Ingredients:");
		panel.add(showIngredientsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showIngredientsEnabled = new JCheckBox();
		showIngredientsEnabled.addActionListener(e -> updateComponents());
		showIngredientsLabel.addActionListener(e -> {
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
		// The combo entries are the mapper objects themselves, and the renderer decides how each
		// one is displayed.
		resultFormat = new JComboBox<>(MenuItemNutritionLabelImageNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Only toggles editability: a disabled value checkbox keeps its selection and is still saved.
	 */
	private void updateComponents() {
		showOptionalNutrients.setEnabled(showOptionalNutrientsEnabled.isSelected());
		showZeroValues.setEnabled(showZeroValuesEnabled.isSelected());
		showIngredients.setEnabled(showIngredientsEnabled.isSelected());
	}



	/**
	 * Every widget is written, including disabled value boxes, so a value survives while its
	 * parameter is switched off. The cast expects a selected combo entry; validateSettings then
	 * rejects an empty result format with InvalidSettingsException before anything is written to
	 * settings.
	 */
	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.id(id.getText());
		nodeSettings.showOptionalNutrients(showOptionalNutrients.isSelected());
		nodeSettings.showOptionalNutrientsEnabled(showOptionalNutrientsEnabled.isSelected());
		nodeSettings.showZeroValues(showZeroValues.isSelected());
		nodeSettings.showZeroValuesEnabled(showZeroValuesEnabled.isSelected());
		nodeSettings.showIngredients(showIngredients.isSelected());
		nodeSettings.showIngredientsEnabled(showIngredientsEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Settings are loaded first so the getters below return the stored values.
		nodeSettings.loadSettingsFrom(settings);
		id.setText(nodeSettings.id());
		showOptionalNutrients.setSelected(nodeSettings.showOptionalNutrients());
		showOptionalNutrientsEnabled.setSelected(nodeSettings.showOptionalNutrientsEnabled());
		showZeroValues.setSelected(nodeSettings.showZeroValues());
		showZeroValuesEnabled.setSelected(nodeSettings.showZeroValuesEnabled());
		showIngredients.setSelected(nodeSettings.showIngredients());
		showIngredientsEnabled.setSelected(nodeSettings.showIngredientsEnabled());
		// getResponseMapper throws if the stored format matches no entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Runs last because the setSelected calls above fire no listeners, so enablement would
		// otherwise not reflect the loaded toggles.
		updateComponents();
	}

}
