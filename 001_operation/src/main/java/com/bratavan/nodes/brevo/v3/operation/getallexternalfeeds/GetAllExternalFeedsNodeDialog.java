/*
 * Builds the options tab for a node with seven optional inputs, each in a row with a clickable
 * label and a check box that turns it on, plus a result-format combo that has no check box. The
 * widgets are created in createOptionsPanel during construction, and the two transfer methods rely
 * on that. loadSettingsFrom copies stored values from a private settings object into the widgets
 * and then syncs enabled states. saveSettingsTo copies the widgets back into that object,
 * validates it and writes it out. updateComponents is the one place where a check box's state
 * reaches its input.
 */
package com.bratavan.nodes.brevo.v3.operation.getallexternalfeeds;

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

class GetAllExternalFeedsNodeDialog extends NodeDialogPane {

	/**
	 * Working copy that only carries values between the widgets and NodeSettings; it is reloaded
	 * on every open and refilled on every save.
	 */
	private final GetAllExternalFeedsNodeSettings nodeSettings = new GetAllExternalFeedsNodeSettings();

	/**
	 * Each input field is paired with the check box declared after it; the box decides whether the
	 * input is editable, and the model sends the value only when the box is ticked.
	 */
	private JTextField search;

	private JCheckBox searchEnabled;

	private JTextField startDate;

	private JCheckBox startDateEnabled;

	private JTextField endDate;

	private JCheckBox endDateEnabled;

	private JComboBox<String> sort;

	private JCheckBox sortEnabled;

	private JComboBox<String> authType;

	private JCheckBox authTypeEnabled;

	private JSpinner limit;

	private JCheckBox limitEnabled;

	private JSpinner offset;

	private JCheckBox offsetEnabled;

	/**
	 * Holds the mapper objects themselves, not their identifiers; saveSettingsTo and
	 * loadSettingsFrom convert between the two.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	GetAllExternalFeedsNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out one row per option in a three-column GridBagLayout: column 0 holds the
	 * right-aligned label, column 1 the check box, column 2 the input. Only the input gets weightx
	 * 1 and horizontal fill, so it takes the spare width. One constraints object is reused for
	 * every cell, so each row must reset gridx, weightx, fill and anchor before adding its label.
	 */
	private Component createOptionsPanel() {
		final var panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		final var c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var searchLabel = new LabelButton("Search:");
		panel.add(searchLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		searchEnabled = new JCheckBox();
		searchEnabled.addActionListener(e -> updateComponents());
		// setSelected on a check box does not fire its action listeners, so clicking the label
		// must call updateComponents itself to keep the field's enabled state in step.
		searchLabel.addActionListener(e -> {
			searchEnabled.setSelected(!searchEnabled.isSelected());
			updateComponents();
		});
		panel.add(searchEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		search = new JTextField(30);
		panel.add(search, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var startDateLabel = new LabelButton("Start Date:");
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
		sort = new JComboBox<>(GetAllExternalFeedsNodeSettings.SORT_VALUES);
		panel.add(sort, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var authTypeLabel = new LabelButton("Auth Type:");
		panel.add(authTypeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		authTypeEnabled = new JCheckBox();
		authTypeEnabled.addActionListener(e -> updateComponents());
		authTypeLabel.addActionListener(e -> {
			authTypeEnabled.setSelected(!authTypeEnabled.isSelected());
			updateComponents();
		});
		panel.add(authTypeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		authType = new JComboBox<>(GetAllExternalFeedsNodeSettings.AUTH_TYPE_VALUES);
		panel.add(authType, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var limitLabel = new LabelButton("Limit:");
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
		// saveSettingsTo casts the spinner value to Integer, so the values given to this model
		// must stay Integer.
		limit = new JSpinner(new SpinnerNumberModel(GetAllExternalFeedsNodeSettings.LIMIT_DEFAULT_VALUE, GetAllExternalFeedsNodeSettings.LIMIT_MINIMUM_VALUE, GetAllExternalFeedsNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(limit, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final var offsetLabel = new LabelButton("Offset:");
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
		offset = new JSpinner(new SpinnerNumberModel(GetAllExternalFeedsNodeSettings.OFFSET_DEFAULT_VALUE, GetAllExternalFeedsNodeSettings.OFFSET_MINIMUM_VALUE, GetAllExternalFeedsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// The result format has no check box: an empty JLabel fills column 1 to keep the combo in
		// column 2, and updateComponents never disables it.
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(GetAllExternalFeedsNodeSettings.MAPPERS);
		// The combo holds ResponseMapper objects, so a custom renderer decides how each one is
		// shown.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Enables each input exactly when its check box is ticked; a disabled input keeps its text or
	 * value, and that value is still saved. The constructor does not call this, so every input
	 * starts enabled until loadSettingsFrom runs.
	 */
	private void updateComponents() {
		search.setEnabled(searchEnabled.isSelected());
		startDate.setEnabled(startDateEnabled.isSelected());
		endDate.setEnabled(endDateEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
		authType.setEnabled(authTypeEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.search(search.getText());
		nodeSettings.searchEnabled(searchEnabled.isSelected());
		nodeSettings.startDate(startDate.getText());
		nodeSettings.startDateEnabled(startDateEnabled.isSelected());
		nodeSettings.endDate(endDate.getText());
		nodeSettings.endDateEnabled(endDateEnabled.isSelected());
		nodeSettings.sort((String) sort.getSelectedItem());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.authType((String) authType.getSelectedItem());
		nodeSettings.authTypeEnabled(authTypeEnabled.isSelected());
		nodeSettings.limit(((Integer) limit.getValue()).intValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.offset(((Integer) offset.getValue()).intValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		// Only the selected mapper's identifier is stored, not the object.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		search.setText(nodeSettings.search());
		searchEnabled.setSelected(nodeSettings.searchEnabled());
		startDate.setText(nodeSettings.startDate());
		startDateEnabled.setSelected(nodeSettings.startDateEnabled());
		endDate.setText(nodeSettings.endDate());
		endDateEnabled.setSelected(nodeSettings.endDateEnabled());
		// On this non-editable combo, a string that is not among SORT_VALUES is not selected, and
		// the current selection stays.
		sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		authType.setSelectedItem(nodeSettings.authType());
		authTypeEnabled.setSelected(nodeSettings.authTypeEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// mapper, which aborts loading the dialog.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		updateComponents();
	}
}
