/*
 * Lays out a Swing form for the node's settings and copies values between its widgets and a
 * private MenuItemNutritionLabelWidgetNodeSettings object. KNIME calls loadSettingsFrom to fill
 * the widgets from stored settings, and saveSettingsTo to copy them back, validate them and write
 * them out. Each optional boolean setting gets its own row: a clickable label, an "enabled"
 * checkbox and a value checkbox. updateComponents keeps each value checkbox editable only while
 * its enabled box is ticked. The id and result format rows have an empty placeholder in the middle
 * column instead of an enabled box.
 */
package com.bratavan.nodes.spoonacular.operation.menuitemnutritionlabelwidget;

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

/**
 * <code>NodeDialog</code> for the "MenuItemNutritionLabelWidget" Node.
 */
class MenuItemNutritionLabelWidgetNodeDialog extends NodeDialogPane {

	/**
	 * Serves only as a staging object between the widgets and the NodeSettings that KNIME passes
	 * in; the model keeps its own separate instance.
	 */
	private final MenuItemNutritionLabelWidgetNodeSettings nodeSettings = new MenuItemNutritionLabelWidgetNodeSettings();
    
	private JTextField id;
	private JCheckBox defaultCss;
	/**
	 * Each *Enabled box decides two things: whether the matching value checkbox can be edited, and
	 * whether the model sends that query parameter. The value box is saved either way.
	 */
	private JCheckBox defaultCssEnabled;
	private JCheckBox showOptionalNutrients;
	private JCheckBox showOptionalNutrientsEnabled;
	private JCheckBox showZeroValues;
	private JCheckBox showZeroValuesEnabled;
	private JCheckBox showIngredients;
	private JCheckBox showIngredientsEnabled;
	/**
	 * Offers the entries of MenuItemNutritionLabelWidgetNodeSettings.MAPPERS; the identifier of
	 * the chosen mapper is what gets stored.
	 */
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New pane for configuring the node. The dialog created here will show up when
     * double clicking on a node in KNIME Analytics Platform.
     */
    MenuItemNutritionLabelWidgetNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell. Each row must therefore reset gridx,
		// weightx, fill and anchor, or the values left from the previous row's third column would
		// apply to the next label.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// The grid has three columns: 0 holds the right-aligned label and 1 the enabled box or a
		// placeholder. Column 2 holds the value and is the only one with weightx 1 and horizontal
		// fill, so it takes up any extra width.
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton idLabel = new LabelButton("Id:");
		panel.add((Component)idLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty placeholder keeps the text field in column 2, lined up with the value
		// checkboxes below, which have an enabled box in column 1.
		JLabel idRequired = new JLabel("");
		panel.add((Component)idRequired, c);

		c.gridx++;
		c.weightx = 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		id = new JTextField(30);
		panel.add((Component)id, c);
		// gridy is advanced after each row so the next block starts a new line.
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton defaultCssLabel = new LabelButton("Default Css:");
		panel.add((Component)defaultCssLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		defaultCssEnabled = new JCheckBox();		
		// A direct click has already toggled the box, so only the enabled state of the value box
		// needs refreshing.
		defaultCssEnabled.addActionListener(e -> updateComponents());		
		// A click on the label toggles the box by hand and then refreshes. setSelected fires no
		// action event on the box, so updateComponents has to be called here as well.
		defaultCssLabel.addActionListener(e -> {
			defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
			updateComponents();
		});
		panel.add((Component)defaultCssEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		// The text "true" is only a caption; the saved value comes from isSelected.
		defaultCss = new JCheckBox("true");
		panel.add((Component)defaultCss, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton showOptionalNutrientsLabel = new LabelButton("Show Optional Nutrients:");
		panel.add((Component)showOptionalNutrientsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showOptionalNutrientsEnabled = new JCheckBox();		
		showOptionalNutrientsEnabled.addActionListener(e -> updateComponents());		
		showOptionalNutrientsLabel.addActionListener(e -> {
			showOptionalNutrientsEnabled.setSelected(!showOptionalNutrientsEnabled.isSelected());
			updateComponents();
		});
		panel.add((Component)showOptionalNutrientsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		showOptionalNutrients = new JCheckBox("true");
		panel.add((Component)showOptionalNutrients, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton showZeroValuesLabel = new LabelButton("Show Zero Values:");
		panel.add((Component)showZeroValuesLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showZeroValuesEnabled = new JCheckBox();		
		showZeroValuesEnabled.addActionListener(e -> updateComponents());		
		showZeroValuesLabel.addActionListener(e -> {
			showZeroValuesEnabled.setSelected(!showZeroValuesEnabled.isSelected());
			updateComponents();
		});
		panel.add((Component)showZeroValuesEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		showZeroValues = new JCheckBox("true");
		panel.add((Component)showZeroValues, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton showIngredientsLabel = new LabelButton("Show Ingredients:");
		panel.add((Component)showIngredientsLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		showIngredientsEnabled = new JCheckBox();		
		showIngredientsEnabled.addActionListener(e -> updateComponents());		
		showIngredientsLabel.addActionListener(e -> {
			showIngredientsEnabled.setSelected(!showIngredientsEnabled.isSelected());
			updateComponents();
		});
		panel.add((Component)showIngredientsEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		showIngredients = new JCheckBox("true");
		panel.add((Component)showIngredients, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add((Component)resultFormatLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		JLabel resultFormatRequired = new JLabel("");
		panel.add((Component)resultFormatRequired, c);
		c.gridx++;
		c.weightx = 1;
		c.fill= GridBagConstraints.HORIZONTAL;
		// The items are the same instances as in MAPPERS, so loadSettingsFrom can select the
		// stored mapper by object.
		resultFormat = new JComboBox<>(MenuItemNutritionLabelWidgetNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add((Component)resultFormat, c);
		c.gridy++;

		return panel;
	}
    

	/** Each optional value can only be edited while its "enabled" checkbox is selected. */
	private void updateComponents() {
		defaultCss.setEnabled(defaultCssEnabled.isSelected());
		showOptionalNutrients.setEnabled(showOptionalNutrientsEnabled.isSelected());
		showZeroValues.setEnabled(showZeroValuesEnabled.isSelected());
		showIngredients.setEnabled(showIngredientsEnabled.isSelected());
    }
	
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

    	// Values are copied even when their enabled box is cleared. The model checks the enabled
    	// flags, so a disabled value is kept in the settings but not sent.
    	nodeSettings.id(id.getText());
    	nodeSettings.defaultCss(defaultCss.isSelected());
    	nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
    	nodeSettings.showOptionalNutrients(showOptionalNutrients.isSelected());
    	nodeSettings.showOptionalNutrientsEnabled(showOptionalNutrientsEnabled.isSelected());
    	nodeSettings.showZeroValues(showZeroValues.isSelected());
    	nodeSettings.showZeroValuesEnabled(showZeroValuesEnabled.isSelected());
    	nodeSettings.showIngredients(showIngredients.isSelected());
    	nodeSettings.showIngredientsEnabled(showIngredientsEnabled.isSelected());
    	// The combo box holds only ResponseMapper items, so the cast holds; the identifier string
    	// is stored, not the object.
    	nodeSettings.resultFormat(((ResponseMapper)(resultFormat.getSelectedItem())).identifier());

        // Validation runs before anything is written. If the result format is empty, the exception
        // leaves the passed settings untouched.
        nodeSettings.validateSettings();
        nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
        // Missing keys fall back to the defaults in the settings class, so a new node opens with
        // every enabled box cleared.
        nodeSettings.loadSettingsFrom(settings);

		id.setText(nodeSettings.id());
		defaultCss.setSelected(nodeSettings.defaultCss());
		defaultCssEnabled.setSelected(nodeSettings.defaultCssEnabled());
		showOptionalNutrients.setSelected(nodeSettings.showOptionalNutrients());
		showOptionalNutrientsEnabled.setSelected(nodeSettings.showOptionalNutrientsEnabled());
		showZeroValues.setSelected(nodeSettings.showZeroValues());
		showZeroValuesEnabled.setSelected(nodeSettings.showZeroValuesEnabled());
		showIngredients.setSelected(nodeSettings.showIngredients());
		showIngredientsEnabled.setSelected(nodeSettings.showIngredientsEnabled());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// entry in MAPPERS.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// The setSelected calls above fire no action events, so the enabled state of the value
		// boxes is synced explicitly here.
		updateComponents();
	}
	
}
