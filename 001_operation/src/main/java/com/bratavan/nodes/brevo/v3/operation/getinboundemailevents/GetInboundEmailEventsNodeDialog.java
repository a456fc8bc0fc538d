/*
 * Builds the Options tab of a KNIME node dialog and copies values between its Swing widgets and a
 * GetInboundEmailEventsNodeSettings object. Each optional request parameter gets a row with a
 * clickable label, an enable checkbox and an input widget. Clicking the checkbox or the label
 * calls updateComponents, so the input is enabled only while its checkbox is selected.
 * loadSettingsFrom fills the settings object first and then pushes each value into its widget.
 * saveSettingsTo reads every widget back, validates, and only then writes. The result format row
 * has no checkbox.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailevents;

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
 * <code>NodeDialog</code> for the "GetInboundEmailEvents" Node.
 * 
 */
class GetInboundEmailEventsNodeDialog extends NodeDialogPane {

    /**
     * Intermediate between the widgets and the stored NodeSettings, reused across every load and
     * save; each save overwrites all of its fields shown here before validating.
     */
    private final GetInboundEmailEventsNodeSettings nodeSettings = new GetInboundEmailEventsNodeSettings();
	private JTextField sender;
	private JCheckBox senderEnabled;
	private JTextField startDate;
	private JCheckBox startDateEnabled;
	private JTextField endDate;
	private JCheckBox endDateEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JComboBox<String> sort;
	private JCheckBox sortEnabled;
    
	/**
	 * Holds ResponseMapper objects, but only the mapper's identifier is saved, and loading selects
	 * the object returned by getResponseMapper.
	 */
	private JComboBox<ResponseMapper> resultFormat;

    /**
     * New <code>NodeDialog</code> for the "GetInboundEmailEvents" node.
     */
    GetInboundEmailEventsNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

	/**
	 * Lays the rows out in three columns using one shared GridBagConstraints. Its fields carry
	 * over from one add to the next, so every row resets gridx, weightx, fill and anchor. The
	 * label sits right-aligned in column 0, the checkbox left-aligned in column 1, and the input
	 * uses weightx 1 with horizontal fill so it takes all extra width.
	 */
	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		// Applies to every cell, since the same constraints object is reused for all components.
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var senderLabel = new LabelButton("Sender:");
		panel.add(senderLabel, c);
		c.gridx++;
        c.anchor = GridBagConstraints.WEST;
		senderEnabled = new JCheckBox();
		senderEnabled.addActionListener(e -> updateComponents());
		// setSelected does not fire the checkbox's ActionListener, so toggling through the label
		// must call updateComponents itself or the input's enabled state would lag behind the
		// checkbox.
		senderLabel.addActionListener(e -> {
			senderEnabled.setSelected(!senderEnabled.isSelected());
			updateComponents();
		});
		panel.add(senderEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		sender = new JTextField(30);
		panel.add(sender, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var startDateLabel = new LabelButton("Start Date:");
		panel.add(startDateLabel, c);
		c.gridx++;
        c.anchor = GridBagConstraints.WEST;
		startDateEnabled = new JCheckBox();
		startDateEnabled.addActionListener(e -> updateComponents());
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

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var endDateLabel = new LabelButton("End Date:");
		panel.add(endDateLabel, c);
		c.gridx++;
        c.anchor = GridBagConstraints.WEST;
		endDateEnabled = new JCheckBox();
		endDateEnabled.addActionListener(e -> updateComponents());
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

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
		c.gridx++;
        c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// SpinnerNumberModel throws IllegalArgumentException unless the default lies between the
		// minimum and maximum constants; the step is 1.
		limit = new JSpinner(new SpinnerNumberModel(GetInboundEmailEventsNodeSettings.LIMIT_DEFAULT_VALUE, GetInboundEmailEventsNodeSettings.LIMIT_MINIMUM_VALUE, GetInboundEmailEventsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var offsetLabel = new LabelButton("Offset:");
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
		// Same bounds rule as the limit spinner, using the offset constants.
		offset = new JSpinner(new SpinnerNumberModel(GetInboundEmailEventsNodeSettings.OFFSET_DEFAULT_VALUE, GetInboundEmailEventsNodeSettings.OFFSET_MINIMUM_VALUE, GetInboundEmailEventsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		var sortLabel = new LabelButton("Sort:");
		panel.add(sortLabel, c);
		c.gridx++;
        c.anchor = GridBagConstraints.WEST;
		sortEnabled = new JCheckBox();
		sortEnabled.addActionListener(e -> updateComponents());
		sortLabel.addActionListener(e -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers only the fixed SORT_VALUES strings; the saved value is the selected string
		// itself.
		sort = new JComboBox<>(GetInboundEmailEventsNodeSettings.SORT_VALUES);
		panel.add(sort, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
        c.anchor = GridBagConstraints.WEST;
		// Empty placeholder in the checkbox column, since this row is always in effect and has no
		// enable toggle.
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<ResponseMapper>(GetInboundEmailEventsNodeSettings.MAPPERS);
		// The custom renderer decides how each ResponseMapper is shown in the list, in place of
		// its toString.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Only the enabled state changes. A disabled input keeps its value, and that value is still
	 * saved; the enable flags alone decide whether the model sends the parameter.
	 */
	private void updateComponents() {
		sender.setEnabled(senderEnabled.isSelected());
		startDate.setEnabled(startDateEnabled.isSelected());
		endDate.setEnabled(endDateEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.sender(sender.getText());
		nodeSettings.senderEnabled(senderEnabled.isSelected());
		nodeSettings.startDate(startDate.getText());
		nodeSettings.startDateEnabled(startDateEnabled.isSelected());
		nodeSettings.endDate(endDate.getText());
		nodeSettings.endDateEnabled(endDateEnabled.isSelected());
		// The cast assumes the spinner model holds Integer values; any other Number type would
		// raise ClassCastException.
		nodeSettings.limit(((Integer)limit.getValue()).intValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset(((Integer)offset.getValue()).intValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.sort((String)sort.getSelectedItem());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		// Stores the mapper's identifier string rather than the mapper object.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		sender.setText(nodeSettings.sender());
		senderEnabled.setSelected(nodeSettings.senderEnabled());
		startDate.setText(nodeSettings.startDate());
		startDateEnabled.setSelected(nodeSettings.startDateEnabled());
		endDate.setText(nodeSettings.endDate());
		endDateEnabled.setSelected(nodeSettings.endDateEnabled());
		limit.setValue(Integer.valueOf(nodeSettings.limit()));
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		offset.setValue(Integer.valueOf(nodeSettings.offset()));
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		// A non-editable JComboBox keeps its previous selection if no item equals the loaded
		// string; the same applies to the result format below.
		sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Called last because the setSelected calls above fire no action events, so the inputs'
		// enabled states would otherwise not match the loaded checkboxes.
		updateComponents();
	}
}
