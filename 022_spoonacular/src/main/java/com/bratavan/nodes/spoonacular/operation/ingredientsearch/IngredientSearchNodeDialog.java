/*
 * Builds the settings dialog for the ingredient search node: a single "Options" tab laid out as a
 * grid, with one row per request parameter. Each row holds a clickable label, an "enabled"
 * checkbox and a value editor. Every checkbox and label routes through updateComponents, which
 * greys out the editors whose checkbox is off. loadSettingsFrom fills the shared nodeSettings
 * object from stored settings and then copies it into the widgets. saveSettingsTo does the reverse
 * and validates before anything is written.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsearch;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class IngredientSearchNodeDialog extends NodeDialogPane {
	
	/**
	 * One settings instance is reused for every load and save. Its state therefore always mirrors
	 * whichever of the two ran last, and nothing else in the dialog holds parameter values.
	 */
	private final IngredientSearchNodeSettings nodeSettings = new IngredientSearchNodeSettings();

    /**
     * Each optional parameter has a value widget and a paired "...Enabled" checkbox. Both are
     * stored as separate settings, so a value typed while its checkbox is off is still saved and
     * restored.
     */
    private javax.swing.JTextField query;
    private javax.swing.JCheckBox queryEnabled;
    /**
     * The checkbox labelled "true" carries the boolean value of the parameter itself.
     * addChildrenEnabled only decides whether the parameter is switched on; metaInformation
     * follows the same pattern.
     */
    private javax.swing.JCheckBox addChildren;
    private javax.swing.JCheckBox addChildrenEnabled;
    private javax.swing.JTextField minProteinPercent;
    private javax.swing.JCheckBox minProteinPercentEnabled;
    private javax.swing.JTextField maxProteinPercent;
    private javax.swing.JCheckBox maxProteinPercentEnabled;
    private javax.swing.JTextField minFatPercent;
    private javax.swing.JCheckBox minFatPercentEnabled;
    private javax.swing.JTextField maxFatPercent;
    private javax.swing.JCheckBox maxFatPercentEnabled;
    private javax.swing.JTextField minCarbsPercent;
    private javax.swing.JCheckBox minCarbsPercentEnabled;
    private javax.swing.JTextField maxCarbsPercent;
    private javax.swing.JCheckBox maxCarbsPercentEnabled;
    private javax.swing.JCheckBox metaInformation;
    private javax.swing.JCheckBox metaInformationEnabled;
    private javax.swing.JTextField intolerances;
    private javax.swing.JCheckBox intolerancesEnabled;
    private javax.swing.JTextField sort;
    private javax.swing.JCheckBox sortEnabled;
    private javax.swing.JTextField sortDirection;
    private javax.swing.JCheckBox sortDirectionEnabled;
    /**
     * The offset and number spinners are bounded by the min/max constants from the settings class.
     * saveSettingsTo casts their values to Integer.
     */
    private javax.swing.JSpinner offset;
    private javax.swing.JCheckBox offsetEnabled;
    private javax.swing.JSpinner number;
    private javax.swing.JCheckBox numberEnabled;
    private javax.swing.JComboBox<String> language;
    private javax.swing.JCheckBox languageEnabled;
    /**
     * The result format has no enabled checkbox. updateComponents never disables it, and its
     * choice is always saved.
     */
    private javax.swing.JComboBox<ResponseMapper> resultFormat;

	/**
	 * The panel is built here, once per dialog, so every widget field is non-null before KNIME can
	 * call loadSettingsFrom or saveSettingsTo.
	 */
	IngredientSearchNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * A single GridBagConstraints object is shared by every cell. Each row therefore resets gridx,
	 * weightx, fill and anchor before adding its label. Otherwise the previous row's value-column
	 * settings (weight 1, horizontal fill) would leak into the next label.
	 */
	private java.awt.Component createOptionsPanel() {
		final javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.GridBagLayout());
		panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final java.awt.GridBagConstraints c = new java.awt.GridBagConstraints();
		// Every cell gets a 2-pixel gap on each side; the panel itself gets a 10-pixel empty
		// border.
		c.insets = new java.awt.Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        // Column 0 holds the labels, right-aligned so they sit flush against the checkbox column.
        c.anchor = java.awt.GridBagConstraints.EAST;
        
        LabelButton queryLabel = new LabelButton("Query:");
        panel.add(queryLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        queryEnabled = new javax.swing.JCheckBox();
        // Clicking the checkbox directly fires an action event, so it refreshes the enabled state
        // of all editors.
        queryEnabled.addActionListener(e -> updateComponents());
        // Clicking the label toggles the checkbox in code. JCheckBox.setSelected fires no
        // ActionEvent, so updateComponents must be called explicitly here or the editor would stay
        // in its old enabled state.
        queryLabel.addActionListener(e -> {
        	queryEnabled.setSelected(!queryEnabled.isSelected());
        	updateComponents();
        });
        panel.add(queryEnabled, c);
        c.gridx++;
        // Only the value column gets weight 1, so when the dialog widens all extra width goes to
        // the editors and the labels keep their size.
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The value 30 sets the preferred width in columns, not a length limit on the text.
        query = new javax.swing.JTextField(30);
        panel.add(query, c);
        
        // The row pattern repeats: move down one row, return to column 0 and restore the
        // label-column constraints.
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton addChildrenLabel = new LabelButton("Add Children:");
        panel.add(addChildrenLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        addChildrenEnabled = new javax.swing.JCheckBox();
        addChildrenEnabled.addActionListener(e -> updateComponents());
        addChildrenLabel.addActionListener(e -> {
        	addChildrenEnabled.setSelected(!addChildrenEnabled.isSelected());
        	updateComponents();
        });
        panel.add(addChildrenEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // This value is a checkbox rather than a text field because the parameter is boolean. Its
        // text "true" only labels the box.
        addChildren = new javax.swing.JCheckBox("true");
        panel.add(addChildren, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton minProteinPercentLabel = new LabelButton("Min Protein Percent:");
        panel.add(minProteinPercentLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        minProteinPercentEnabled = new javax.swing.JCheckBox();
        minProteinPercentEnabled.addActionListener(e -> updateComponents());
        minProteinPercentLabel.addActionListener(e -> {
        	minProteinPercentEnabled.setSelected(!minProteinPercentEnabled.isSelected());
        	updateComponents();
        });
        panel.add(minProteinPercentEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        minProteinPercent = new javax.swing.JTextField(30);
        panel.add(minProteinPercent, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton maxProteinPercentLabel = new LabelButton("Max Protein Percent:");
        panel.add(maxProteinPercentLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        maxProteinPercentEnabled = new javax.swing.JCheckBox();
        maxProteinPercentEnabled.addActionListener(e -> updateComponents());
        maxProteinPercentLabel.addActionListener(e -> {
        	maxProteinPercentEnabled.setSelected(!maxProteinPercentEnabled.isSelected());
        	updateComponents();
        });
        panel.add(maxProteinPercentEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        maxProteinPercent = new javax.swing.JTextField(30);
        panel.add(maxProteinPercent, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton minFatPercentLabel = new LabelButton("Min Fat Percent:");
        panel.add(minFatPercentLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        minFatPercentEnabled = new javax.swing.JCheckBox();
        minFatPercentEnabled.addActionListener(e -> updateComponents());
        minFatPercentLabel.addActionListener(e -> {
        	minFatPercentEnabled.setSelected(!minFatPercentEnabled.isSelected());
        	updateComponents();
        });
        panel.add(minFatPercentEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        minFatPercent = new javax.swing.JTextField(30);
        panel.add(minFatPercent, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton maxFatPercentLabel = new LabelButton("Max Fat Percent:");
        panel.add(maxFatPercentLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        maxFatPercentEnabled = new javax.swing.JCheckBox();
        maxFatPercentEnabled.addActionListener(e -> updateComponents());
        maxFatPercentLabel.addActionListener(e -> {
        	maxFatPercentEnabled.setSelected(!maxFatPercentEnabled.isSelected());
        	updateComponents();
        });
        panel.add(maxFatPercentEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        maxFatPercent = new javax.swing.JTextField(30);
        panel.add(maxFatPercent, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton minCarbsPercentLabel = new LabelButton("Min Carbs Percent:");
        panel.add(minCarbsPercentLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        minCarbsPercentEnabled = new javax.swing.JCheckBox();
        minCarbsPercentEnabled.addActionListener(e -> updateComponents());
        minCarbsPercentLabel.addActionListener(e -> {
        	minCarbsPercentEnabled.setSelected(!minCarbsPercentEnabled.isSelected());
        	updateComponents();
        });
        panel.add(minCarbsPercentEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        minCarbsPercent = new javax.swing.JTextField(30);
        panel.add(minCarbsPercent, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton maxCarbsPercentLabel = new LabelButton("Max Carbs Percent:");
        panel.add(maxCarbsPercentLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        maxCarbsPercentEnabled = new javax.swing.JCheckBox();
        maxCarbsPercentEnabled.addActionListener(e -> updateComponents());
        maxCarbsPercentLabel.addActionListener(e -> {
        	maxCarbsPercentEnabled.setSelected(!maxCarbsPercentEnabled.isSelected());
        	updateComponents();
        });
        panel.add(maxCarbsPercentEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        maxCarbsPercent = new javax.swing.JTextField(30);
        panel.add(maxCarbsPercent, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton metaInformationLabel = new LabelButton("Meta Information:");
        panel.add(metaInformationLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        metaInformationEnabled = new javax.swing.JCheckBox();
        metaInformationEnabled.addActionListener(e -> updateComponents());
        metaInformationLabel.addActionListener(e -> {
        	metaInformationEnabled.setSelected(!metaInformationEnabled.isSelected());
        	updateComponents();
        });
        panel.add(metaInformationEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Like addChildren, this is a boolean value whose selection is saved through
        // nodeSettings.metaInformation.
        metaInformation = new javax.swing.JCheckBox("true");
        panel.add(metaInformation, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton intolerancesLabel = new LabelButton("Intolerances:");
        panel.add(intolerancesLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        intolerancesEnabled = new javax.swing.JCheckBox();
        intolerancesEnabled.addActionListener(e -> updateComponents());
        intolerancesLabel.addActionListener(e -> {
        	intolerancesEnabled.setSelected(!intolerancesEnabled.isSelected());
        	updateComponents();
        });
        panel.add(intolerancesEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        intolerances = new javax.swing.JTextField(30);
        panel.add(intolerances, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton sortLabel = new LabelButton("Sort:");
        panel.add(sortLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        sortEnabled = new javax.swing.JCheckBox();
        sortEnabled.addActionListener(e -> updateComponents());
        sortLabel.addActionListener(e -> {
        	sortEnabled.setSelected(!sortEnabled.isSelected());
        	updateComponents();
        });
        panel.add(sortEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        sort = new javax.swing.JTextField(30);
        panel.add(sort, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton sortDirectionLabel = new LabelButton("Sort Direction:");
        panel.add(sortDirectionLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        sortDirectionEnabled = new javax.swing.JCheckBox();
        sortDirectionEnabled.addActionListener(e -> updateComponents());
        sortDirectionLabel.addActionListener(e -> {
        	sortDirectionEnabled.setSelected(!sortDirectionEnabled.isSelected());
        	updateComponents();
        });
        panel.add(sortDirectionEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        sortDirection = new javax.swing.JTextField(30);
        panel.add(sortDirection, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton offsetLabel = new LabelButton("Offset:");
        panel.add(offsetLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        offsetEnabled = new javax.swing.JCheckBox();
        offsetEnabled.addActionListener(e -> updateComponents());
        offsetLabel.addActionListener(e -> {
        	offsetEnabled.setSelected(!offsetEnabled.isSelected());
        	updateComponents();
        });
        panel.add(offsetEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The spinner model uses the settings defaults and bounds with a step of 1. The arrow
        // buttons therefore move the value one at a time and stop at the minimum and maximum.
        this.offset = new javax.swing.JSpinner(
        		new javax.swing.SpinnerNumberModel(
        				IngredientSearchNodeSettings.OFFSET_DEFAULT_VALUE, 
        				IngredientSearchNodeSettings.OFFSET_MINIMUM_VALUE, 
        				IngredientSearchNodeSettings.OFFSET_MAXIMUM_VALUE, 
        				Integer.valueOf(1)));
        panel.add(this.offset, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton numberLabel = new LabelButton("Number:");
        panel.add(numberLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        numberEnabled = new javax.swing.JCheckBox();
        numberEnabled.addActionListener(e -> updateComponents());
        numberLabel.addActionListener(e -> {
        	numberEnabled.setSelected(!numberEnabled.isSelected());
        	updateComponents();
        });
        panel.add(numberEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The number spinner is built the same way as offset, using its own NUMBER_* default and
        // bounds.
        this.number = new javax.swing.JSpinner(
        		new javax.swing.SpinnerNumberModel(
        				IngredientSearchNodeSettings.NUMBER_DEFAULT_VALUE, 
        				IngredientSearchNodeSettings.NUMBER_MINIMUM_VALUE, 
        				IngredientSearchNodeSettings.NUMBER_MAXIMUM_VALUE, 
        				Integer.valueOf(1)));
        panel.add(this.number, c);
        
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        LabelButton languageLabel = new LabelButton("Language:");
        panel.add(languageLabel, c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        languageEnabled = new javax.swing.JCheckBox();
        languageEnabled.addActionListener(e -> updateComponents());
        languageLabel.addActionListener(e -> {
        	languageEnabled.setSelected(!languageEnabled.isSelected());
        	updateComponents();
        });
        panel.add(languageEnabled, c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The language is picked from the fixed LANGUAGE_VALUES list rather than typed. A stored
        // value that is not in that list cannot be shown as selected.
        language = new javax.swing.JComboBox<>(IngredientSearchNodeSettings.LANGUAGE_VALUES);
        panel.add(language, c);
		
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0.0;
        c.fill = java.awt.GridBagConstraints.NONE;
        c.anchor = java.awt.GridBagConstraints.EAST;
        // This label button has no listener because there is no checkbox to toggle.
        panel.add(new LabelButton("Result Format:"), c);
        c.gridx++;
        c.anchor = java.awt.GridBagConstraints.WEST;
        // The empty label fills the checkbox column, so the result format combo box lands in
        // column 2, aligned with the other editors.
        panel.add(new javax.swing.JLabel(""), c);
        c.gridx++;
        c.weightx = 1.0;
        c.fill = java.awt.GridBagConstraints.HORIZONTAL;
        resultFormat = new javax.swing.JComboBox<>(IngredientSearchNodeSettings.MAPPERS);
        // The mapper objects are shown through ResponseMapper's own cell renderer instead of their
        // default string form.
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        
        c.gridy++;
        
        return panel;
	}

	/**
	 * Each value editor is enabled exactly when its paired checkbox is selected; resultFormat is
	 * deliberately absent. This method only changes what the user can edit, not what gets saved,
	 * and it is called after every toggle and at the end of loadSettingsFrom.
	 */
	private void updateComponents() {
		query.setEnabled(queryEnabled.isSelected());
		addChildren.setEnabled(addChildrenEnabled.isSelected());
		minProteinPercent.setEnabled(minProteinPercentEnabled.isSelected());
		maxProteinPercent.setEnabled(maxProteinPercentEnabled.isSelected());
		minFatPercent.setEnabled(minFatPercentEnabled.isSelected());
		maxFatPercent.setEnabled(maxFatPercentEnabled.isSelected());
		minCarbsPercent.setEnabled(minCarbsPercentEnabled.isSelected());
		maxCarbsPercent.setEnabled(maxCarbsPercentEnabled.isSelected());
		metaInformation.setEnabled(metaInformationEnabled.isSelected());
		intolerances.setEnabled(intolerancesEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
		sortDirection.setEnabled(sortDirectionEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		number.setEnabled(numberEnabled.isSelected());
		language.setEnabled(languageEnabled.isSelected());
	}

	/**
	 * Every widget is copied into nodeSettings, including the values of disabled parameters,
	 * before validation. If validateSettings throws InvalidSettingsException, the final save is
	 * skipped and the dialog's changes are not applied.
	 */
	@Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.query(query.getText());
		nodeSettings.queryEnabled(queryEnabled.isSelected());
		nodeSettings.addChildren(addChildren.isSelected());
		nodeSettings.addChildrenEnabled(addChildrenEnabled.isSelected());
		nodeSettings.minProteinPercent(minProteinPercent.getText());
		nodeSettings.minProteinPercentEnabled(minProteinPercentEnabled.isSelected());
		nodeSettings.maxProteinPercent(maxProteinPercent.getText());
		nodeSettings.maxProteinPercentEnabled(maxProteinPercentEnabled.isSelected());
		nodeSettings.minFatPercent(minFatPercent.getText());
		nodeSettings.minFatPercentEnabled(minFatPercentEnabled.isSelected());
		nodeSettings.maxFatPercent(maxFatPercent.getText());
		nodeSettings.maxFatPercentEnabled(maxFatPercentEnabled.isSelected());
		nodeSettings.minCarbsPercent(minCarbsPercent.getText());
		nodeSettings.minCarbsPercentEnabled(minCarbsPercentEnabled.isSelected());
		nodeSettings.maxCarbsPercent(maxCarbsPercent.getText());
		nodeSettings.maxCarbsPercentEnabled(maxCarbsPercentEnabled.isSelected());
		nodeSettings.metaInformation(metaInformation.isSelected());
		nodeSettings.metaInformationEnabled(metaInformationEnabled.isSelected());
		nodeSettings.intolerances(intolerances.getText());
		nodeSettings.intolerancesEnabled(intolerancesEnabled.isSelected());
		nodeSettings.sort(sort.getText());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.sortDirection(sortDirection.getText());
		nodeSettings.sortDirectionEnabled(sortDirectionEnabled.isSelected());
		// The cast relies on the spinner model holding Integer values. A model built from another
		// Number type would throw ClassCastException here.
		nodeSettings.offset((Integer) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.number((Integer) number.getValue());
		nodeSettings.numberEnabled(numberEnabled.isSelected());
		nodeSettings.language((String) language.getSelectedItem());
		nodeSettings.languageEnabled(languageEnabled.isSelected());
		// Only the mapper's identifier is stored. loadSettingsFrom turns it back into an object
		// through nodeSettings.getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    	
    	// Validation runs on the fully populated settings object, so checks that span several
    	// fields see all the current values together.
    	nodeSettings.validateSettings();
    	nodeSettings.saveSettingsTo(settings);
    }

    /**
     * The input port specs are not used. The dialog is filled purely from the stored settings,
     * first into nodeSettings and then from there into each widget.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
    	nodeSettings.loadSettingsFrom(settings);
    	
    	// Value and checkbox are restored as a pair for each parameter, mirroring the order in
    	// saveSettingsTo.
    	query.setText(nodeSettings.query());
		queryEnabled.setSelected(nodeSettings.queryEnabled());
		addChildren.setSelected(nodeSettings.addChildren());
		addChildrenEnabled.setSelected(nodeSettings.addChildrenEnabled());
		minProteinPercent.setText(nodeSettings.minProteinPercent());
		minProteinPercentEnabled.setSelected(nodeSettings.minProteinPercentEnabled());
		maxProteinPercent.setText(nodeSettings.maxProteinPercent());
		maxProteinPercentEnabled.setSelected(nodeSettings.maxProteinPercentEnabled());
		minFatPercent.setText(nodeSettings.minFatPercent());
		minFatPercentEnabled.setSelected(nodeSettings.minFatPercentEnabled());
		maxFatPercent.setText(nodeSettings.maxFatPercent());
		maxFatPercentEnabled.setSelected(nodeSettings.maxFatPercentEnabled());
		minCarbsPercent.setText(nodeSettings.minCarbsPercent());
		minCarbsPercentEnabled.setSelected(nodeSettings.minCarbsPercentEnabled());
		maxCarbsPercent.setText(nodeSettings.maxCarbsPercent());
		maxCarbsPercentEnabled.setSelected(nodeSettings.maxCarbsPercentEnabled());
		metaInformation.setSelected(nodeSettings.metaInformation());
		metaInformationEnabled.setSelected(nodeSettings.metaInformationEnabled());
		intolerances.setText(nodeSettings.intolerances());
		intolerancesEnabled.setSelected(nodeSettings.intolerancesEnabled());
		sort.setText(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		sortDirection.setText(nodeSettings.sortDirection());
		sortDirectionEnabled.setSelected(nodeSettings.sortDirectionEnabled());
		// setValue on the spinner takes the stored integer as it is; the bounds of the spinner
		// model only limit stepping with the arrows.
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		number.setValue(nodeSettings.number());
		numberEnabled.setSelected(nodeSettings.numberEnabled());
		// For this non-editable combo box, setSelectedItem with a value that is not in the list
		// leaves the current selection unchanged.
		language.setSelectedItem(nodeSettings.language());
		languageEnabled.setSelected(nodeSettings.languageEnabled());
		// The mapper returned by the settings is only selected if it equals one of the MAPPERS
		// entries in the combo box. Otherwise the previous selection stays.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
        // This must run last. The setSelected calls above fire no action events, so without it the
        // editors would keep the enabled state they had before loading.
        updateComponents();
    }
}
