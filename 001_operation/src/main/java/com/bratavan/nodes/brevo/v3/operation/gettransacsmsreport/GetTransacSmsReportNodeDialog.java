/*
 * Builds a Swing options tab with five optional inputs and a result format selector, and moves
 * values between these widgets and a GetTransacSmsReportNodeSettings instance. Each optional row
 * has a clickable label, a checkbox and an editor; both the label and the checkbox change the flag
 * and then call updateComponents, which enables each editor only while its box is checked. Loading
 * reads settings into the holder, copies them into the widgets and refreshes enabled states;
 * saving copies the widgets back, validates, then writes.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacsmsreport;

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

class GetTransacSmsReportNodeDialog extends NodeDialogPane {

	/**
	 * Reused as a buffer in both directions; every load overwrites it before the widgets read from
	 * it, so its constructor defaults never reach the widgets directly.
	 */
	private final GetTransacSmsReportNodeSettings nodeSettings = new GetTransacSmsReportNodeSettings();

	private JTextField startDate;
	private JCheckBox startDateEnabled;

	private JTextField endDate;
	private JCheckBox endDateEnabled;

	private JSpinner days;
	private JCheckBox daysEnabled;

	private JTextField tag;
	private JCheckBox tagEnabled;

	private JComboBox<String> sort;
	private JCheckBox sortEnabled;

	private JComboBox<ResponseMapper> resultFormat;

	GetTransacSmsReportNodeDialog() {
		super();
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object serves every cell; GridBagLayout copies the constraints on each
		// add, so later edits do not move placed components, but each row must reset gridx,
		// weightx, fill and anchor.
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// Column 0 holds a right-aligned label, column 1 the checkbox and column 2 the editor,
		// which alone gets weightx 1 and horizontal fill so it takes the spare width.
		final var startDateLabel = new LabelButton("Start Date:");
		panel.add(startDateLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		startDateEnabled = new JCheckBox();
		startDateEnabled.addActionListener(e -> updateComponents());
		// Clicking the label flips the checkbox; setSelected fires no ActionEvent, so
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

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var endDateLabel = new LabelButton("End Date:");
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
		final var daysLabel = new LabelButton("Days:");
		panel.add(daysLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		daysEnabled = new JCheckBox();
		daysEnabled.addActionListener(e -> updateComponents());
		daysLabel.addActionListener(e -> {
			daysEnabled.setSelected(!daysEnabled.isSelected());
			updateComponents();
		});
		panel.add(daysEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner's start value and bounds come from the settings constants, with a step of 1;
		// a null bound leaves that side of the SpinnerNumberModel open.
		days = new JSpinner(new SpinnerNumberModel(GetTransacSmsReportNodeSettings.DAYS_DEFAULT_VALUE,
				GetTransacSmsReportNodeSettings.DAYS_MINIMUM_VALUE, GetTransacSmsReportNodeSettings.DAYS_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(days, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var tagLabel = new LabelButton("Tag:");
		panel.add(tagLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		tagEnabled = new JCheckBox();
		tagEnabled.addActionListener(e -> updateComponents());
		tagLabel.addActionListener(e -> {
			tagEnabled.setSelected(!tagEnabled.isSelected());
			updateComponents();
		});
		panel.add(tagEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		tag = new JTextField(30);
		panel.add(tag, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var sortLabel = new LabelButton("Sort:");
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
		// Choices are the fixed SORT_VALUES strings; the combo box is not editable, so a string
		// outside this list cannot be picked.
		sort = new JComboBox<String>(GetTransacSmsReportNodeSettings.SORT_VALUES);
		panel.add(sort, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column so the format selector lines up with the other
		// editors; this row has no enable flag and stays active.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(GetTransacSmsReportNodeSettings.MAPPERS);
		// The renderer controls how each mapper is displayed, while the items themselves remain
		// the ResponseMapper objects.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Syncs editor states with their checkboxes; the result format selector is never disabled.
	 */
	private void updateComponents() {
		startDate.setEnabled(startDateEnabled.isSelected());
		endDate.setEnabled(endDateEnabled.isSelected());
		days.setEnabled(daysEnabled.isSelected());
		tag.setEnabled(tagEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Disabled fields are still read and stored, so a switched-off value survives the next
		// load.
		nodeSettings.startDate(startDate.getText());
		nodeSettings.startDateEnabled(startDateEnabled.isSelected());
		nodeSettings.endDate(endDate.getText());
		nodeSettings.endDateEnabled(endDateEnabled.isSelected());
		// The cast assumes the spinner model holds Integer values; any other Number type would
		// raise ClassCastException.
		nodeSettings.days((Integer) days.getValue());
		nodeSettings.daysEnabled(daysEnabled.isSelected());
		nodeSettings.tag(tag.getText());
		nodeSettings.tagEnabled(tagEnabled.isSelected());
		nodeSettings.sort((String) sort.getSelectedItem());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		// A combo box built from a non-empty array selects its first item by default, so a
		// selection exists here whenever MAPPERS has entries; only the identifier string is
		// stored.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		// Validation runs before anything is written, so a rejected format leaves the outgoing
		// settings untouched and the InvalidSettingsException propagates to the dialog framework.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		// A null start date gives an empty field, so a null saved value comes back as an empty
		// string on the next save.
		startDate.setText(nodeSettings.startDate());
		startDateEnabled.setSelected(nodeSettings.startDateEnabled());
		endDate.setText(nodeSettings.endDate());
		endDateEnabled.setSelected(nodeSettings.endDateEnabled());
		days.setValue(nodeSettings.days());
		daysEnabled.setSelected(nodeSettings.daysEnabled());
		tag.setText(nodeSettings.tag());
		tagEnabled.setSelected(nodeSettings.tagEnabled());
		// If the stored sort string is not among SORT_VALUES, the non-editable combo box ignores
		// it and keeps its current selection.
		sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		// getResponseMapper returns an element of the same MAPPERS array, so the combo box finds
		// it; an unmatched identifier throws NoSuchElementException from here.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Called last because setting the checkboxes above fires no listener, and the editors
		// would otherwise keep their old enabled states.
		updateComponents();
	}
}
