/*
 * Builds a single Options tab for a node that lists CRM tasks, and moves parameter values between
 * its Swing widgets and a GetCrmTasksNodeSettings instance. Each optional parameter gets a row
 * made of a clickable label, an enable checkbox and an editor, and updateComponents greys out
 * every editor whose checkbox is clear. loadSettingsFrom reads stored settings into the settings
 * object, copies each value into its widget, then refreshes enabled states. saveSettingsTo goes
 * the other way: it copies widget state into the same object, validates it, and only then writes
 * it out.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmtasks;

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
 * The node dialog pane state related to the component Get CRM tasks of a node
 * that wraps the API operation to List CRM tasks.
 */
class GetCrmTasksNodeDialog extends NodeDialogPane {

	/**
	 * One settings object is reused by both load and save as a buffer between the widgets and the
	 * stored node settings, so the dialog itself keeps parameter values only in its widgets.
	 */
	private final GetCrmTasksNodeSettings nodeSettings = new GetCrmTasksNodeSettings();

	/**
	 * Each editor field below is paired with an enabled checkbox. The flag is saved alongside the
	 * value, so a parameter that is switched off still keeps its last entered text or number.
	 */
	private JTextField filterType;
	private JCheckBox filterTypeEnabled;
	private JComboBox<String> filterStatus;
	private JCheckBox filterStatusEnabled;
	private JComboBox<String> filterDate;
	private JCheckBox filterDateEnabled;
	private JTextField filterAssignTo;
	private JCheckBox filterAssignToEnabled;
	private JTextField filterContacts;
	private JCheckBox filterContactsEnabled;
	private JTextField filterDeals;
	private JCheckBox filterDealsEnabled;
	private JTextField filterCompanies;
	private JCheckBox filterCompaniesEnabled;
	private JSpinner dateFrom;
	private JCheckBox dateFromEnabled;
	private JSpinner dateTo;
	private JCheckBox dateToEnabled;
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JSpinner limit;
	private JCheckBox limitEnabled;
	private JComboBox<String> sort;
	private JCheckBox sortEnabled;
	private JTextField sortBy;
	private JCheckBox sortByEnabled;
	/**
	 * Holds ResponseMapper objects, but only the selected mapper's identifier is saved, and
	 * loading maps it back to an object.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * Builds all widgets here so that every field is non-null before the framework calls
	 * loadSettingsFrom, which writes into them without null checks.
	 */
	GetCrmTasksNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays the widgets out on a three-column GridBagLayout with one row per parameter. Column 0
	 * holds the label, anchored east; column 1 holds the checkbox, anchored west; column 2 holds
	 * the editor, stretched with weightx 1 so it takes all extra width. The single constraints
	 * object is reused, so each row must reset gridx, weightx, fill and anchor, or the previous
	 * row's stretch settings would leak into the next label.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		final GridBagConstraints c = new GridBagConstraints();
		// Gives a 2-pixel gap on every side of each cell, so adjacent cells are 4 pixels apart.
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton filterTypeLabel = new LabelButton("Filter[type]:");
		panel.add(filterTypeLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		filterTypeEnabled = new JCheckBox();
		// Ticking the checkbox directly only needs an enabled-state refresh, because Swing has
		// already flipped the selection.
		filterTypeEnabled.addActionListener(e -> updateComponents());
		// Makes the label a second toggle for the same checkbox. setSelected does not fire the
		// checkbox's ActionListener, so updateComponents has to be called explicitly here.
		filterTypeLabel.addActionListener(e -> {
			filterTypeEnabled.setSelected(!filterTypeEnabled.isSelected());
			updateComponents();
		});
		panel.add(filterTypeEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// 30 columns only sets the preferred width; the HORIZONTAL fill still stretches the field
		// to the column width.
		filterType = new JTextField(30);
		panel.add(filterType, c);

		// Starts the next row and restores the label-column constraints changed by the previous
		// editor.
		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton filterStatusLabel = new LabelButton("Filter[status]:");
		panel.add(filterStatusLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		filterStatusEnabled = new JCheckBox();
		filterStatusEnabled.addActionListener(e -> updateComponents());
		filterStatusLabel.addActionListener(e -> {
			filterStatusEnabled.setSelected(!filterStatusEnabled.isSelected());
			updateComponents();
		});
		panel.add(filterStatusEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offers only the fixed status values defined in the settings class; the combo is not
		// editable, so the user cannot type other values.
		filterStatus = new JComboBox<>(GetCrmTasksNodeSettings.FILTER_STATUS_VALUES);
		panel.add(filterStatus, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton filterDateLabel = new LabelButton("Filter[date]:");
		panel.add(filterDateLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		filterDateEnabled = new JCheckBox();
		filterDateEnabled.addActionListener(e -> updateComponents());
		filterDateLabel.addActionListener(e -> {
			filterDateEnabled.setSelected(!filterDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(filterDateEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Like status, the date filter is restricted to the fixed list of values from the settings
		// class.
		filterDate = new JComboBox<>(GetCrmTasksNodeSettings.FILTER_DATE_VALUES);
		panel.add(filterDate, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton filterAssignToLabel = new LabelButton("Filter[assign To]:");
		panel.add(filterAssignToLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		filterAssignToEnabled = new JCheckBox();
		filterAssignToEnabled.addActionListener(e -> updateComponents());
		filterAssignToLabel.addActionListener(e -> {
			filterAssignToEnabled.setSelected(!filterAssignToEnabled.isSelected());
			updateComponents();
		});
		panel.add(filterAssignToEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		filterAssignTo = new JTextField(30);
		panel.add(filterAssignTo, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton filterContactsLabel = new LabelButton("Filter[contacts]:");
		panel.add(filterContactsLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		filterContactsEnabled = new JCheckBox();
		filterContactsEnabled.addActionListener(e -> updateComponents());
		filterContactsLabel.addActionListener(e -> {
			filterContactsEnabled.setSelected(!filterContactsEnabled.isSelected());
			updateComponents();
		});
		panel.add(filterContactsEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		filterContacts = new JTextField(30);
		panel.add(filterContacts, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton filterDealsLabel = new LabelButton("Filter[deals]:");
		panel.add(filterDealsLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		filterDealsEnabled = new JCheckBox();
		filterDealsEnabled.addActionListener(e -> updateComponents());
		filterDealsLabel.addActionListener(e -> {
			filterDealsEnabled.setSelected(!filterDealsEnabled.isSelected());
			updateComponents();
		});
		panel.add(filterDealsEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		filterDeals = new JTextField(30);
		panel.add(filterDeals, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton filterCompaniesLabel = new LabelButton("Filter[companies]:");
		panel.add(filterCompaniesLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		filterCompaniesEnabled = new JCheckBox();
		filterCompaniesEnabled.addActionListener(e -> updateComponents());
		filterCompaniesLabel.addActionListener(e -> {
			filterCompaniesEnabled.setSelected(!filterCompaniesEnabled.isSelected());
			updateComponents();
		});
		panel.add(filterCompaniesEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		filterCompanies = new JTextField(30);
		panel.add(filterCompanies, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton dateFromLabel = new LabelButton("Date From:");
		panel.add(dateFromLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		dateFromEnabled = new JCheckBox();
		dateFromEnabled.addActionListener(e -> updateComponents());
		dateFromLabel.addActionListener(e -> {
			dateFromEnabled.setSelected(!dateFromEnabled.isSelected());
			updateComponents();
		});
		panel.add(dateFromEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The spinner uses an integer-step model bounded by the settings class's minimum and
		// maximum. saveSettingsTo reads it back with an (int) cast, which requires the model to
		// hold Integer values.
		dateFrom = new JSpinner(new SpinnerNumberModel(GetCrmTasksNodeSettings.DATE_FROM_DEFAULT_VALUE,
				GetCrmTasksNodeSettings.DATE_FROM_MINIMUM_VALUE, GetCrmTasksNodeSettings.DATE_FROM_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(dateFrom, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton dateToLabel = new LabelButton("Date To:");
		panel.add(dateToLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		dateToEnabled = new JCheckBox();
		dateToEnabled.addActionListener(e -> updateComponents());
		dateToLabel.addActionListener(e -> {
			dateToEnabled.setSelected(!dateToEnabled.isSelected());
			updateComponents();
		});
		panel.add(dateToEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		dateTo = new JSpinner(new SpinnerNumberModel(GetCrmTasksNodeSettings.DATE_TO_DEFAULT_VALUE,
				GetCrmTasksNodeSettings.DATE_TO_MINIMUM_VALUE, GetCrmTasksNodeSettings.DATE_TO_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(dateTo, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton offsetLabel = new LabelButton("Offset:");
		panel.add(offsetLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		offsetEnabled = new JCheckBox();
		offsetEnabled.addActionListener(e -> updateComponents());
		offsetLabel.addActionListener(e -> {
			offsetEnabled.setSelected(!offsetEnabled.isSelected());
			updateComponents();
		});
		panel.add(offsetEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Offset and limit use the same bounded integer spinner pattern, so out-of-range typed
		// input is rejected by the spinner's formatter rather than reaching the settings.
		offset = new JSpinner(new SpinnerNumberModel(GetCrmTasksNodeSettings.OFFSET_DEFAULT_VALUE,
				GetCrmTasksNodeSettings.OFFSET_MINIMUM_VALUE, GetCrmTasksNodeSettings.OFFSET_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(offset, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton limitLabel = new LabelButton("Limit:");
		panel.add(limitLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		limitEnabled = new JCheckBox();
		limitEnabled.addActionListener(e -> updateComponents());
		limitLabel.addActionListener(e -> {
			limitEnabled.setSelected(!limitEnabled.isSelected());
			updateComponents();
		});
		panel.add(limitEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		limit = new JSpinner(new SpinnerNumberModel(GetCrmTasksNodeSettings.LIMIT_DEFAULT_VALUE,
				GetCrmTasksNodeSettings.LIMIT_MINIMUM_VALUE, GetCrmTasksNodeSettings.LIMIT_MAXIMUM_VALUE,
				Integer.valueOf(1)));
		panel.add(limit, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton sortLabel = new LabelButton("Sort:");
		panel.add(sortLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		sortEnabled = new JCheckBox();
		sortEnabled.addActionListener(e -> updateComponents());
		sortLabel.addActionListener(e -> {
			sortEnabled.setSelected(!sortEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		sort = new JComboBox<>(GetCrmTasksNodeSettings.SORT_VALUES);
		panel.add(sort, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton sortByLabel = new LabelButton("Sort By:");
		panel.add(sortByLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		sortByEnabled = new JCheckBox();
		sortByEnabled.addActionListener(e -> updateComponents());
		sortByLabel.addActionListener(e -> {
			sortByEnabled.setSelected(!sortByEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortByEnabled, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		sortBy = new JTextField(30);
		panel.add(sortBy, c);

		c.gridy = c.gridy + 1;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;

		final LabelButton resultFormatLabel = new LabelButton("Result Format:");
		panel.add(resultFormatLabel, c);
		c.gridx = c.gridx + 1;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column so the result-format combo lines up with the
		// other editors. This row has no enable toggle, and updateComponents never disables the
		// combo.
		final JLabel resultFormatSpacer = new JLabel("");
		panel.add(resultFormatSpacer, c);
		c.gridx = c.gridx + 1;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(GetCrmTasksNodeSettings.MAPPERS);
		// Installs a renderer from ResponseMapper so that list entries are displayed by that class
		// rather than through their default string form.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy = c.gridy + 1;

		return panel;
	}

	/**
	 * Enables each optional editor exactly when its checkbox is selected. Labels, checkboxes and
	 * the result-format combo are left untouched, so a disabled parameter can always be switched
	 * back on. This runs from every checkbox or label action and at the end of loading.
	 */
	private void updateComponents() {
		filterType.setEnabled(filterTypeEnabled.isSelected());
		filterStatus.setEnabled(filterStatusEnabled.isSelected());
		filterDate.setEnabled(filterDateEnabled.isSelected());
		filterAssignTo.setEnabled(filterAssignToEnabled.isSelected());
		filterContacts.setEnabled(filterContactsEnabled.isSelected());
		filterDeals.setEnabled(filterDealsEnabled.isSelected());
		filterCompanies.setEnabled(filterCompaniesEnabled.isSelected());
		dateFrom.setEnabled(dateFromEnabled.isSelected());
		dateTo.setEnabled(dateToEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		limit.setEnabled(limitEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
		sortBy.setEnabled(sortByEnabled.isSelected());
	}

	/**
	 * Copies every widget value into nodeSettings, including values of parameters whose checkbox
	 * is clear, so that text or numbers survive being switched off. Validation runs before
	 * writing, so an InvalidSettingsException leaves the target settings unwritten while
	 * nodeSettings already holds the new values.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.filterType(filterType.getText());
		nodeSettings.filterTypeEnabled(filterTypeEnabled.isSelected());
		nodeSettings.filterStatus((String) filterStatus.getSelectedItem());
		nodeSettings.filterStatusEnabled(filterStatusEnabled.isSelected());
		nodeSettings.filterDate((String) filterDate.getSelectedItem());
		nodeSettings.filterDateEnabled(filterDateEnabled.isSelected());
		nodeSettings.filterAssignTo(filterAssignTo.getText());
		nodeSettings.filterAssignToEnabled(filterAssignToEnabled.isSelected());
		nodeSettings.filterContacts(filterContacts.getText());
		nodeSettings.filterContactsEnabled(filterContactsEnabled.isSelected());
		nodeSettings.filterDeals(filterDeals.getText());
		nodeSettings.filterDealsEnabled(filterDealsEnabled.isSelected());
		nodeSettings.filterCompanies(filterCompanies.getText());
		nodeSettings.filterCompaniesEnabled(filterCompaniesEnabled.isSelected());
		// The (int) cast on the spinner's Object value unboxes an Integer; these four numeric
		// parameters are stored as plain ints.
		nodeSettings.dateFrom((int) dateFrom.getValue());
		nodeSettings.dateFromEnabled(dateFromEnabled.isSelected());
		nodeSettings.dateTo((int) dateTo.getValue());
		nodeSettings.dateToEnabled(dateToEnabled.isSelected());
		nodeSettings.offset((int) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.limit((int) limit.getValue());
		nodeSettings.limitEnabled(limitEnabled.isSelected());
		nodeSettings.sort((String) sort.getSelectedItem());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.sortBy(sortBy.getText());
		nodeSettings.sortByEnabled(sortByEnabled.isSelected());
		// Stores only the mapper's identifier string rather than the mapper object;
		// loadSettingsFrom resolves it again through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation must come before saveSettingsTo, so that rejected settings are never
		// persisted.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Loads the stored values into the shared settings object first, then pushes each value into
	 * its widget. Every parameter, enabled or not, gets its value restored, so a parameter that is
	 * switched back on shows the previously saved input.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		filterType.setText(nodeSettings.filterType());
		filterTypeEnabled.setSelected(nodeSettings.filterTypeEnabled());
		// The status combo is not editable, so setSelectedItem with a value that is not in its
		// list leaves the previous selection unchanged instead of showing the unknown value.
		filterStatus.setSelectedItem(nodeSettings.filterStatus());
		filterStatusEnabled.setSelected(nodeSettings.filterStatusEnabled());
		filterDate.setSelectedItem(nodeSettings.filterDate());
		filterDateEnabled.setSelected(nodeSettings.filterDateEnabled());
		filterAssignTo.setText(nodeSettings.filterAssignTo());
		filterAssignToEnabled.setSelected(nodeSettings.filterAssignToEnabled());
		filterContacts.setText(nodeSettings.filterContacts());
		filterContactsEnabled.setSelected(nodeSettings.filterContactsEnabled());
		filterDeals.setText(nodeSettings.filterDeals());
		filterDealsEnabled.setSelected(nodeSettings.filterDealsEnabled());
		filterCompanies.setText(nodeSettings.filterCompanies());
		filterCompaniesEnabled.setSelected(nodeSettings.filterCompaniesEnabled());
		// Spinner values are set from the loaded ints; the spinner's model bounds do not clamp
		// values passed to setValue.
		dateFrom.setValue(nodeSettings.dateFrom());
		dateFromEnabled.setSelected(nodeSettings.dateFromEnabled());
		dateTo.setValue(nodeSettings.dateTo());
		dateToEnabled.setSelected(nodeSettings.dateToEnabled());
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		limit.setValue(nodeSettings.limit());
		limitEnabled.setSelected(nodeSettings.limitEnabled());
		sort.setSelectedItem(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		sortBy.setText(nodeSettings.sortBy());
		sortByEnabled.setSelected(nodeSettings.sortByEnabled());
		// Selection works by matching the returned mapper against the combo's MAPPERS entries
		// through equals; if nothing matches, the current selection is kept.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Must run after all checkboxes are restored, because setSelected does not fire their
		// action listeners, and the editors would otherwise keep the enabled state left over from
		// the previous dialog session.
		updateComponents();
	}

}
