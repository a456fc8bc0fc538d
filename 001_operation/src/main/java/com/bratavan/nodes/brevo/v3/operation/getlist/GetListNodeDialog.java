/*
 * Builds the node's single Options tab and moves values between its Swing widgets and a
 * GetListNodeSettings instance. loadSettingsFrom reads the stored settings into that instance and
 * then copies each value into a widget. saveSettingsTo goes the other way: it fills the instance
 * from the widgets, validates it and writes it out. Each date row pairs a text field with an
 * enabling checkbox, and updateComponents keeps each field's enabled state in line with its
 * checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.getlist;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
 * <code>NodeDialog</code> for the "GetList" Node.
 */
class GetListNodeDialog extends NodeDialogPane {

	/* Node dialog settings. */
	private final GetListNodeSettings nodeSettings = new GetListNodeSettings();
	/**
	 * Backed by an unbounded integer SpinnerNumberModel; saveSettingsTo casts its value back to
	 * Integer.
	 */
	private JSpinner listId;
	private JTextField startDate;
	/**
	 * Unticking keeps the start date text, and it is still saved, but the model leaves it out of
	 * the request.
	 */
	private JCheckBox startDateEnabled;
	private JTextField endDate;
	private JCheckBox endDateEnabled;
	/**
	 * Offers the entries of GetListNodeSettings.MAPPERS; only the selected mapper's identifier is
	 * persisted.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
     * New pane for configuring the GetList node.
     */
	GetListNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Options tab.
	 */
	private Component createOptionsPanel(){
		/* Panel. */
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// One constraints object is reused for every cell, so each row must reset gridx, weightx,
		// fill and anchor before placing its label.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		/* ListId. */
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton listIdLabel = new LabelButton("List Id:");
		panel.add(listIdLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// Empty placeholder in the middle column, where the date rows put their checkbox, so that
		// every input lines up in the third column.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Null minimum and maximum make the SpinnerNumberModel unbounded, so any int can be
		// entered; it starts at 0 and steps by 1.
		listId = new JSpinner(new SpinnerNumberModel(GetListNodeSettings.LIST_ID_DEFAULT_VALUE, GetListNodeSettings.LIST_ID_MINIMUM_VALUE, GetListNodeSettings.LIST_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(listId, c);

		/* StartDate. */
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton startDateLabel = new LabelButton("Start Date:");
		panel.add(startDateLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		startDateEnabled = new JCheckBox();
		startDateEnabled.addActionListener(e -> updateComponents());
		// Clicking the label also toggles the checkbox. setSelected fires no action event, so
		// updateComponents must be called here explicitly.
		startDateLabel.addActionListener(e -> {
			startDateEnabled.setSelected(!startDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(startDateEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		startDate = new JTextField(30);
		panel.add(startDate, c);

		/* EndDate. */
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton endDateLabel = new LabelButton("End Date:");
		panel.add(endDateLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		endDateEnabled = new JCheckBox();
		endDateEnabled.addActionListener(e -> updateComponents());
		// Same label toggle as the start date row, so the end date field's enabled state follows
		// each click.
		endDateLabel.addActionListener(e -> {
			endDateEnabled.setSelected(!endDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(endDateEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		endDate = new JTextField(30);
		panel.add(endDate, c);
		
		/* Result Format. */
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
		resultFormat = new JComboBox<>(GetListNodeSettings.MAPPERS);
		// The ResponseMapper renderer decides how each mapper entry is drawn in the combo list.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;
		
		/* Return. */
		return panel;
	}
	
	/**
	 * Update dialog components.
	 */
	private void updateComponents(){
		// A field is editable only while its checkbox is ticked; disabling it leaves its text in
		// place, and that text is still saved.
		startDate.setEnabled(startDateEnabled.isSelected());
		endDate.setEnabled(endDateEnabled.isSelected());
	}


    /**
     * Copies every widget into nodeSettings, then validates. A validation failure throws before
     * anything reaches the settings object.
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    	/* Dialogue to node settings. */
    	nodeSettings.listId((Integer)listId.getValue());
    	nodeSettings.startDate(startDate.getText());
    	nodeSettings.startDateEnabled(startDateEnabled.isSelected());
    	nodeSettings.endDate(endDate.getText());
    	nodeSettings.endDateEnabled(endDateEnabled.isSelected());
    	// Stores only the selected mapper's identifier; on load, getResponseMapper turns it back
    	// into the same MAPPERS entry.
    	nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		
		/* Validate settings. */
		nodeSettings.validateSettings();
		
		/* Save node settings. */
    	nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Settings pass through nodeSettings first, so missing keys fall back to its defaults before
     * any widget is filled.
     */
    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		/* Load node settings. */
    	nodeSettings.loadSettingsFrom(settings);
		
		/* Node settings to dialogue. */
		listId.setValue(nodeSettings.listId());
		startDate.setText(nodeSettings.startDate());
		startDateEnabled.setSelected(nodeSettings.startDateEnabled());
		endDate.setText(nodeSettings.endDate());
		endDateEnabled.setSelected(nodeSettings.endDateEnabled());
		// getResponseMapper throws if the stored identifier matches no MAPPERS entry. The
		// following updateComponents call is required because setSelected on the checkboxes fires
		// no action listeners, so the fields would otherwise keep their old enabled state.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		
		/* Update dialog components. */
		updateComponents();
    }
}
