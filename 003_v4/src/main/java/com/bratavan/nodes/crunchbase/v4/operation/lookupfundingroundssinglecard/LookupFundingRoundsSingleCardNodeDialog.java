/*
 * Builds the Swing "Options" tab for the node that fetches one card of a funding-round entity, and
 * copies values between its widgets and a settings object in both directions. The two path values,
 * entity id and card id, always get a plain text field. Each optional query value pairs a checkbox
 * with its input, and updateComponents makes the input editable only while its box is ticked.
 * loadSettingsFrom fills the settings object, then the widgets, then syncs their enabled state;
 * saveSettingsTo copies every widget back into the same object, validates it and writes it out.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundingroundssinglecard;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "LookupFundingRoundsSingleCard" Node.
 */
class LookupFundingRoundsSingleCardNodeDialog extends NodeDialogPane {
	
	/**
	 * Scratch copy of the settings, shared by load and save: loadSettingsFrom overwrites it from
	 * stored settings, and saveSettingsTo rebuilds it from the widgets, so between calls it holds
	 * nothing the widgets lack.
	 */
	private final LookupFundingRoundsSingleCardNodeSettings nodeSettings;
	
	/**
	 * All widgets are created in createOptionsPanel, which the constructor runs, so they are set
	 * before load or save can use them.
	 */
	private JTextField entityId;
	private JTextField cardId;
	private JTextField cardFieldIds;
	/**
	 * Each *Enabled checkbox decides two things: whether its partner input is editable here, and
	 * whether the model adds that query parameter to the request.
	 */
	private JCheckBox cardFieldIdsEnabled;
	private JTextField afterId;
	private JCheckBox afterIdEnabled;
	private JTextField beforeId;
	private JCheckBox beforeIdEnabled;
	private JTextField order;
	private JCheckBox orderEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
     * New pane for configuring LookupFundingRoundsSingleCard node dialog.
     */
    LookupFundingRoundsSingleCardNodeDialog() {
        super();
        
        nodeSettings = new LookupFundingRoundsSingleCardNodeSettings();
        
        // Building the panel here assigns every widget field, which loadSettingsFrom and
        // saveSettingsTo rely on.
        addTab("Options", createOptionsPanel());
    }

    
    /**
     * Lays out one grid row per parameter in three columns: a right-aligned label, then a checkbox
     * or an empty placeholder, then the input. The input stretches horizontally with weightx 1, so
     * it takes all extra width. One GridBagConstraints object is reused for every cell, so each
     * cell resets gridx, weightx, fill and anchor, because values left from the previous cell
     * would otherwise carry over.
     */
    private Component createOptionsPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		GridBagConstraints c = new GridBagConstraints();
		// Two pixels of space on each side of every cell.
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;

		LabelButton entityIdLabel;
		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(entityIdLabel = new LabelButton("Entity Id:"), c);
		
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		// Required rows have no checkbox; this empty label fills the middle column so the inputs
		// still line up in column 2.
		panel.add(new JLabel(""), c);
		
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(entityId = new JTextField(30), c);
		
		c.gridy = c.gridy + 1;
		c.gridx = 0;

		LabelButton cardIdLabel;
		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(cardIdLabel = new LabelButton("Card Id:"), c);
		
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(cardId = new JTextField(30), c);
		
		c.gridy = c.gridy + 1;
		c.gridx = 0;

		LabelButton cardFieldIdsLabel;
		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(cardFieldIdsLabel = new LabelButton("Card Field Ids:"), c);

		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(cardFieldIdsEnabled = new JCheckBox(), c);
		// Clicking the label toggles the checkbox too. setSelected fires no ActionEvent, so the
		// label's handler must call updateComponents itself, or the field's enabled state would
		// lag behind the box.
		cardFieldIdsEnabled.addActionListener(e -> updateComponents());
		cardFieldIdsLabel.addActionListener(e -> {
			cardFieldIdsEnabled.setSelected(!cardFieldIdsEnabled.isSelected());
			updateComponents();
		});

		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(cardFieldIds = new JTextField(30), c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;

		LabelButton afterIdLabel;
		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(afterIdLabel = new LabelButton("After Id:"), c);

		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(afterIdEnabled = new JCheckBox(), c);
		afterIdEnabled.addActionListener(e -> updateComponents());
		afterIdLabel.addActionListener(e -> {
			afterIdEnabled.setSelected(!afterIdEnabled.isSelected());
			updateComponents();
		});

		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(afterId = new JTextField(30), c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;

		LabelButton beforeIdLabel;
		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(beforeIdLabel = new LabelButton("Before Id:"), c);

		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(beforeIdEnabled = new JCheckBox(), c);
		beforeIdEnabled.addActionListener(e -> updateComponents());
		beforeIdLabel.addActionListener(e -> {
			beforeIdEnabled.setSelected(!beforeIdEnabled.isSelected());
			updateComponents();
		});

		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(beforeId = new JTextField(30), c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;

		LabelButton orderLabel;
		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(orderLabel = new LabelButton("Order:"), c);

		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(orderEnabled = new JCheckBox(), c);
		orderEnabled.addActionListener(e -> updateComponents());
		orderLabel.addActionListener(e -> {
			orderEnabled.setSelected(!orderEnabled.isSelected());
			updateComponents();
		});

		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(order = new JTextField(30), c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;

		LabelButton limitLabel;
		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(limitLabel = new LabelButton("Limit:"), c);

		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(limitEnabled = new JCheckBox(), c);
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});

		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner moves in steps of 1 and keeps its value within the minimum and maximum the
		// settings class defines. Its start value is that class's default.
		panel.add(limit = new JSpinner(new SpinnerNumberModel(
					LookupFundingRoundsSingleCardNodeSettings.LIMIT_DEFAULT_VALUE, 
					LookupFundingRoundsSingleCardNodeSettings.LIMIT_MINIMUM_VALUE, 
					LookupFundingRoundsSingleCardNodeSettings.LIMIT_MAXIMUM_VALUE, 
					(Integer) 1)), c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;

		c.gridx = 0; c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// Result Format has no toggle, since a mapper is always needed to build the output table.
		panel.add(new LabelButton("Result Format:"), c);
		
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		// The choices are the mappers listed by the settings class. The custom renderer draws each
		// ResponseMapper item in the list.
		resultFormat = new JComboBox<>(LookupFundingRoundsSingleCardNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy = c.gridy + 1;

		return panel;
	}
    
    
	/**
	 * Only the optional inputs follow their checkboxes; entity id, card id and result format stay
	 * editable at all times.
	 */
	private void updateComponents() {
		cardFieldIds.setEnabled(cardFieldIdsEnabled.isSelected());
		afterId.setEnabled(afterIdEnabled.isSelected());
		beforeId.setEnabled(beforeIdEnabled.isSelected());
		order.setEnabled(orderEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
	}

    
	/**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    	// Text is copied even from disabled fields, so turning a box off keeps the value in the
    	// settings and it returns when the box is ticked again.
    	nodeSettings.entityId(entityId.getText());
    	nodeSettings.cardId(cardId.getText());
    	nodeSettings.cardFieldIds(cardFieldIds.getText());
    	nodeSettings.cardFieldIdsEnabled(cardFieldIdsEnabled.isSelected());
    	nodeSettings.afterId(afterId.getText());
    	nodeSettings.afterIdEnabled(afterIdEnabled.isSelected());
    	nodeSettings.beforeId(beforeId.getText());
    	nodeSettings.beforeIdEnabled(beforeIdEnabled.isSelected());
    	nodeSettings.order(order.getText());
    	nodeSettings.orderEnabled(orderEnabled.isSelected());
    	nodeSettings.limit(((Integer) limit.getValue()).intValue());
    	nodeSettings.limitEnabled(limitEnabled.isSelected());
    	// Only the mapper's identifier is stored; the settings class later turns it back into a
    	// mapper through getResponseMapper.
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    	// Validation runs before writing. If it throws InvalidSettingsException, the exception
    	// leaves this method and nothing is written to settings.
    	nodeSettings.validateSettings();
    	nodeSettings.saveSettingsTo(settings);
    }

	/**
     * {@inheritDoc}
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {

    	// The settings object is loaded first, so every widget below is filled from the same
    	// freshly read values.
    	nodeSettings.loadSettingsFrom(settings);
    	
    	entityId.setText(nodeSettings.entityId());
    	cardId.setText(nodeSettings.cardId());
    	cardFieldIds.setText(nodeSettings.cardFieldIds());
    	cardFieldIdsEnabled.setSelected(nodeSettings.cardFieldIdsEnabled());
    	afterId.setText(nodeSettings.afterId());
    	afterIdEnabled.setSelected(nodeSettings.afterIdEnabled());
    	beforeId.setText(nodeSettings.beforeId());
    	beforeIdEnabled.setSelected(nodeSettings.beforeIdEnabled());
    	order.setText(nodeSettings.order());
    	orderEnabled.setSelected(nodeSettings.orderEnabled());
    	// The int is boxed so the spinner receives an Integer, which the cast in saveSettingsTo
    	// expects back.
    	limit.setValue(Integer.valueOf(nodeSettings.limit()));
    	limitEnabled.setSelected(nodeSettings.limitEnabled());
    	// This selects the mapper that matches the stored identifier among the combo's items.
    	resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    	// setSelected on the checkboxes above fires no ActionEvent, so the enabled state of the
    	// inputs must be synced here explicitly.
    	updateComponents();
    }
}
