/*
 * Builds the template-deletion node's configuration dialog as one "Options" tab, a grid of rows
 * for username, id, hash, body and result format. Each row holds a label, an empty spacer label
 * and an input that stretches with the width. loadSettingsFrom fills a private settings holder
 * from stored settings and copies its values into the widgets. saveSettingsTo goes the other way:
 * it copies the widgets into the holder, validates, and only then writes. So an empty username,
 * hash or result format stops the save. The constructor creates all widgets, so they exist before
 * load or save is called.
 */
package com.bratavan.nodes.spoonacular.operation.deletemealplantemplate;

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
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
  * This is the node dialog of the
  * "DeleteMealPlanTemplate" node.
  *
  */
class DeleteMealPlanTemplateNodeDialog extends NodeDialogPane {
	
	// define members for the node dialog
	private final DeleteMealPlanTemplateNodeSettings nodeSettings = new DeleteMealPlanTemplateNodeSettings();
	
	/**
	 * Assigned in createOptionsPanel, which runs from the constructor, and read by both
	 * loadSettingsFrom and saveSettingsTo.
	 */
	private JTextField username;
	private JSpinner id;
	private JTextField hash;
	private JTextField body;
	private JComboBox<ResponseMapper> resultFormat;
	
	/**
	 * Builds the panel eagerly so that loadSettingsFrom can set values on widgets that already
	 * exist.
	 */
	DeleteMealPlanTemplateNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row resets gridx, weightx, fill
		// and anchor; otherwise the previous cell's values would carry over.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		
		// Row index: every row block ends with c.gridy++ so the next row starts one line lower.
		c.gridy = 0;
		
		{
			// Column 0 holds the label, with no fill and no extra width, right-aligned against its
			// input.
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton usernameLabel = new LabelButton("Username:");
			panel.add(usernameLabel, c);
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// Column 1 is an empty JLabel spacer, which keeps every input in column 2 so the
			// inputs line up.
			panel.add(new JLabel(""), c);
			c.gridx++;
			// Column 2 takes weightx 1 with horizontal fill, so the input absorbs any extra width
			// when the dialog is resized.
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			username = new JTextField(30);
			panel.add(username, c);
			c.gridy++;
		}
		
		{
	        c.gridx = 0;
	        c.weightx = 0;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.EAST;
	        final LabelButton idLabel = new LabelButton("Id:");
	        panel.add(idLabel, c);
	        c.gridx++;
		    c.anchor = GridBagConstraints.WEST;
		    panel.add(new JLabel(""), c);
		    c.gridx++;
	        c.weightx = 1;
	        c.fill = GridBagConstraints.HORIZONTAL;
	        // Bounds come from the settings constants with a step of 1; the settings pass null for
	        // minimum and maximum, which SpinnerNumberModel treats as unbounded.
	        id = new JSpinner(new SpinnerNumberModel(
	                DeleteMealPlanTemplateNodeSettings.ID_DEFAULT_VALUE,
	                DeleteMealPlanTemplateNodeSettings.ID_MINIMUM_VALUE,
	                DeleteMealPlanTemplateNodeSettings.ID_MAXIMUM_VALUE,
	                Integer.valueOf(1)));
	        panel.add(id, c);
	        c.gridy++;
		}
		
		{
	        c.gridx = 0;
	        c.weightx = 0;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.EAST;
	        final LabelButton hashLabel = new LabelButton("Hash:");
	        panel.add(hashLabel, c);
	        c.gridx++;
		    c.anchor = GridBagConstraints.WEST;
		    panel.add(new JLabel(""), c);
		    c.gridx++;
	        c.weightx = 1;
	        c.fill = GridBagConstraints.HORIZONTAL;
	        hash = new JTextField(30);
	        panel.add(hash, c);
	        c.gridy++;
		}
		
		{
	        c.gridx = 0;
	        c.weightx = 0;
	        c.fill = GridBagConstraints.NONE;
	        c.anchor = GridBagConstraints.EAST;
	        final LabelButton bodyLabel = new LabelButton("Body:");
	        panel.add(bodyLabel, c);
	        c.gridx++;
		    c.anchor = GridBagConstraints.WEST;
		    panel.add(new JLabel(""), c);
		    c.gridx++;
	        c.weightx = 1;
	        c.fill = GridBagConstraints.HORIZONTAL;
	        body = new JTextField(30);
	        panel.add(body, c);
	        c.gridy++;
		}
		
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
        // Offers exactly the entries of MAPPERS, and the custom renderer decides how each mapper
        // appears in the list.
        resultFormat = new JComboBox<>(DeleteMealPlanTemplateNodeSettings.MAPPERS);
        resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
        panel.add(resultFormat, c);
        c.gridy++;
		
		return panel;
	}
	
	/**
	 * Called at the end of loadSettingsFrom; it is empty because no widget's state depends on
	 * another's.
	 */
	private void updateComponents() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// The int cast on the spinner value relies on the model holding Integer values, which
		// follows from its Integer default.
		nodeSettings.username(username.getText());
		nodeSettings.id((int)id.getValue());
		nodeSettings.hash(hash.getText());
		nodeSettings.body(body.getText());
		// Only the identifier string of the selected mapper is stored, not the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so an InvalidSettingsException propagates
		// and the settings object stays untouched.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		// Loading into the holder first lets missing keys fall back to the holder's defaults
		// before the values reach the widgets.
		nodeSettings.loadSettingsFrom(settings);
		username.setText(nodeSettings.username());
		id.setValue(nodeSettings.id());
		hash.setText(nodeSettings.hash());
		body.setText(nodeSettings.body());
		// getResponseMapper turns the stored identifier back into one of the MAPPERS instances,
		// which is the object the combo box holds.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
	    updateComponents();
	}
	
}
