/*
 * Builds the single "Options" tab of a KNIME node dialog for a case search and moves values
 * between its Swing widgets and a CasesSearchListNodeSettings buffer. The text field has no
 * checkbox and is taken as-is, while every other search field is paired with an enable checkbox
 * and greyed out when that box is off. loadSettingsFrom fills the buffer, copies it into the
 * widgets and then calls updateComponents. saveSettingsTo goes the other way, validates, and
 * writes. updateComponents is the shared refresh that checkbox, label and response-type events all
 * trigger: it sets editability and filters the result formats down to the mappers that support the
 * chosen response type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchlist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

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
 * Node Dialog-pane
 *
 */
class CasesSearchListNodeDialog extends NodeDialogPane {
	/**
	 * Intermediate holder reused by every load and save, so it holds the last loaded values until
	 * saveSettingsTo overwrites each of them from the widgets.
	 */
	private final CasesSearchListNodeSettings nodeSettings = new CasesSearchListNodeSettings();
	private JTextField text;
	/**
	 * Each value widget from here to pageSize has a matching ...Enabled checkbox whose state is
	 * saved next to the value; the node model adds a value as a query parameter only when its
	 * checkbox is selected.
	 */
	private JTextField decisionType;
	private JCheckBox decisionTypeEnabled;
	private JTextField courtLevelOfAppeal;
	private JCheckBox courtLevelOfAppealEnabled;
	private JTextField date;
	private JCheckBox dateEnabled;
	private JTextField courtJurisdiction;
	private JCheckBox courtJurisdictionEnabled;
	private JTextField court;
	private JCheckBox courtEnabled;
	private JTextField facetModelName;
	private JCheckBox facetModelNameEnabled;
	private JSpinner page;
	private JCheckBox pageEnabled;
	private JSpinner pageSize;
	private JCheckBox pageSizeEnabled;
	/**
	 * The selected string here decides which entries updateComponents leaves in resultFormat.
	 */
	private JComboBox<String> responseType;
	/**
	 * Holds ResponseMapper objects rather than strings; only the selected mapper's identifier() is
	 * stored in the settings.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
     * New pane for configuring the node.
     */
	CasesSearchListNodeDialog() {
		// All widget fields are assigned here, so they are non-null before the framework calls
		// loadSettingsFrom or saveSettingsTo.
		addTab("Options", createOptionsPanel());
	}

	/**
	 * Lays out one row per setting in three columns: a label, then an enable checkbox or an empty
	 * placeholder, then the value widget.
	 */
	private Component createOptionsPanel() {
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object is reused for every cell, which works because GridBagLayout
		// stores a copy on add; for that reason each cell must explicitly set every field it
		// depends on.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		c.gridy = 0;
		{
			// first column
			c.gridx = 0;
			// The label column gets no extra width and stays right-aligned next to its checkbox.
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Text:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			// Empty placeholder fills the checkbox column, so the text field lines up with the
			// value widgets of rows that do have a checkbox.
			panel.add(new JLabel(""), c);

			// third column
			c.gridx++;
			// weightx 1 makes only the value column absorb extra dialog width.
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			text = new JTextField(30);
			panel.add(text, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Decision Type:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			decisionTypeEnabled = new JCheckBox();
			// Checkbox clicks refresh editability right away, so the text field follows the box.
			decisionTypeEnabled.addActionListener(e -> updateComponents());
			// Clicking the label toggles the checkbox too; setSelected does not fire the
			// checkbox's ActionListeners, so updateComponents has to be called explicitly.
			label.addActionListener(e -> {
				decisionTypeEnabled.setSelected(!decisionTypeEnabled.isSelected());
				updateComponents();
			});
			panel.add(decisionTypeEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			decisionType = new JTextField(30);
			panel.add(decisionType, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Court Level of Appeal:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			courtLevelOfAppealEnabled = new JCheckBox();
			courtLevelOfAppealEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				courtLevelOfAppealEnabled.setSelected(!courtLevelOfAppealEnabled.isSelected());
				updateComponents();
			});
			panel.add(courtLevelOfAppealEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			courtLevelOfAppeal = new JTextField(30);
			panel.add(courtLevelOfAppeal, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Date:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			dateEnabled = new JCheckBox();
			dateEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				dateEnabled.setSelected(!dateEnabled.isSelected());
				updateComponents();
			});
			panel.add(dateEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			date = new JTextField(30);
			panel.add(date, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Court Jurisdiction:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			courtJurisdictionEnabled = new JCheckBox();
			courtJurisdictionEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				courtJurisdictionEnabled.setSelected(!courtJurisdictionEnabled.isSelected());
				updateComponents();
			});
			panel.add(courtJurisdictionEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			courtJurisdiction = new JTextField(30);
			panel.add(courtJurisdiction, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Court:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			courtEnabled = new JCheckBox();
			courtEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				courtEnabled.setSelected(!courtEnabled.isSelected());
				updateComponents();
			});
			panel.add(courtEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			court = new JTextField(30);
			panel.add(court, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Facet Model Name:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			facetModelNameEnabled = new JCheckBox();
			facetModelNameEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				facetModelNameEnabled.setSelected(!facetModelNameEnabled.isSelected());
				updateComponents();
			});
			panel.add(facetModelNameEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			facetModelName = new JTextField(30);
			panel.add(facetModelName, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Page:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			pageEnabled = new JCheckBox();
			pageEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				pageEnabled.setSelected(!pageEnabled.isSelected());
				updateComponents();
			});
			panel.add(pageEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Bounds and default come from the settings constants with a step of 1, so the model
			// hands out Integer values, which saveSettingsTo casts.
			page = new JSpinner(new SpinnerNumberModel(CasesSearchListNodeSettings.PAGE_DEFAULT_VALUE,
					CasesSearchListNodeSettings.PAGE_MINIMUM_VALUE, CasesSearchListNodeSettings.PAGE_MAXIMUM_VALUE, Integer.valueOf(1)));
			panel.add(page, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			final LabelButton label = new LabelButton("Page Size:");
			panel.add(label, c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			pageSizeEnabled = new JCheckBox();
			pageSizeEnabled.addActionListener(e -> updateComponents());
			label.addActionListener(e -> {
				pageSizeEnabled.setSelected(!pageSizeEnabled.isSelected());
				updateComponents();
			});
			panel.add(pageSizeEnabled, c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Same Integer spinner pattern as the page row, bounded by the page-size constants.
			pageSize = new JSpinner(new SpinnerNumberModel(CasesSearchListNodeSettings.PAGE_SIZE_DEFAULT_VALUE,
					CasesSearchListNodeSettings.PAGE_SIZE_MINIMUM_VALUE, CasesSearchListNodeSettings.PAGE_SIZE_MAXIMUM_VALUE, Integer.valueOf(1)));
			panel.add(pageSize, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			// Response Type has no checkbox because it is always applied, both as the accept
			// header and when choosing a mapper.
			panel.add(new JLabel("Response Type:"), c);

			// second column
			c.gridx++;
			panel.add(new JLabel(""), c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			responseType = new JComboBox<String>(CasesSearchListNodeSettings.RESPONSE_TYPE_VALUES);
			// Changing the response type rebuilds the resultFormat list through updateComponents.
			responseType.addActionListener(e -> updateComponents());
			panel.add(responseType, c);
		}

		c.gridy++;
		c.gridx = 0;
		{
			// first column
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.EAST;
			// This label button has no listener because the row has no checkbox to toggle.
			panel.add(new LabelButton("Result Format:"), c);

			// second column
			c.gridx++;
			c.anchor = GridBagConstraints.WEST;
			panel.add(new JLabel(""), c);

			// third column
			c.gridx++;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			// Starts with every mapper; the list is narrowed only when updateComponents runs, at
			// the latest at the end of loadSettingsFrom.
			resultFormat = new JComboBox<>(CasesSearchListNodeSettings.MAPPERS);
			resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
			panel.add(resultFormat, c);
		}

		c.gridy++;

		return panel;
	}

	/**
	 * Syncs each field's enabled state with its checkbox, then rebuilds the result-format list
	 * from MAPPERS, keeping only the mappers whose supportsResponseType accepts the current
	 * response type, in MAPPERS order.
	 */
	private void updateComponents() {
		decisionType.setEnabled(decisionTypeEnabled.isSelected());
		courtLevelOfAppeal.setEnabled(courtLevelOfAppealEnabled.isSelected());
		date.setEnabled(dateEnabled.isSelected());
		courtJurisdiction.setEnabled(courtJurisdictionEnabled.isSelected());
		court.setEnabled(courtEnabled.isSelected());
		facetModelName.setEnabled(facetModelNameEnabled.isSelected());
		page.setEnabled(pageEnabled.isSelected());
		pageSize.setEnabled(pageSizeEnabled.isSelected());
		// The selection is captured first because removeAllItems clears it.
		final Object previousSelection = resultFormat.getSelectedItem();
		resultFormat.removeAllItems();
		for (final ResponseMapper mapper : CasesSearchListNodeSettings.MAPPERS) {
			// The response type is re-read for each mapper; every mapper whose check passes is
			// added in turn.
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		// For a non-editable combo box, selecting an item that is not in the list has no effect.
		// If the previous mapper was filtered out, the first supported mapper stays selected,
		// because addItem selects the first element added to an empty list.
		resultFormat.setSelectedItem(previousSelection);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Values are saved even when their checkbox is off, so text in a disabled field survives
		// closing and reopening the dialog.
		nodeSettings.text(text.getText());
		nodeSettings.decisionType(decisionType.getText());
		nodeSettings.decisionTypeEnabled(decisionTypeEnabled.isSelected());
		nodeSettings.courtLevelOfAppeal(courtLevelOfAppeal.getText());
		nodeSettings.courtLevelOfAppealEnabled(courtLevelOfAppealEnabled.isSelected());
		nodeSettings.date(date.getText());
		nodeSettings.dateEnabled(dateEnabled.isSelected());
		nodeSettings.courtJurisdiction(courtJurisdiction.getText());
		nodeSettings.courtJurisdictionEnabled(courtJurisdictionEnabled.isSelected());
		nodeSettings.court(court.getText());
		nodeSettings.courtEnabled(courtEnabled.isSelected());
		nodeSettings.facetModelName(facetModelName.getText());
		nodeSettings.facetModelNameEnabled(facetModelNameEnabled.isSelected());
		// The casts rely on the spinners having been built with Integer-valued
		// SpinnerNumberModels.
		nodeSettings.page((Integer) page.getValue());
		nodeSettings.pageEnabled(pageEnabled.isSelected());
		nodeSettings.pageSize((Integer) pageSize.getValue());
		nodeSettings.pageSizeEnabled(pageSizeEnabled.isSelected());
		nodeSettings.responseType((String) responseType.getSelectedItem());
		// Only the identifier string is stored; getResponseMapper later resolves the mapper from
		// it.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so an InvalidSettingsException leaves the
		// passed settings object untouched and the dialog is not applied.
		nodeSettings.validateSettings();

		nodeSettings.saveSettingsTo(settings);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Settings are parsed into the buffer first; the widgets are then filled from its getters.
		nodeSettings.loadSettingsFrom(settings);

		text.setText(nodeSettings.text());
		decisionType.setText(nodeSettings.decisionType());
		decisionTypeEnabled.setSelected(nodeSettings.decisionTypeEnabled());
		courtLevelOfAppeal.setText(nodeSettings.courtLevelOfAppeal());
		courtLevelOfAppealEnabled.setSelected(nodeSettings.courtLevelOfAppealEnabled());
		date.setText(nodeSettings.date());
		dateEnabled.setSelected(nodeSettings.dateEnabled());
		courtJurisdiction.setText(nodeSettings.courtJurisdiction());
		courtJurisdictionEnabled.setSelected(nodeSettings.courtJurisdictionEnabled());
		court.setText(nodeSettings.court());
		courtEnabled.setSelected(nodeSettings.courtEnabled());
		facetModelName.setText(nodeSettings.facetModelName());
		facetModelNameEnabled.setSelected(nodeSettings.facetModelNameEnabled());
		page.setValue(nodeSettings.page());
		pageEnabled.setSelected(nodeSettings.pageEnabled());
		pageSize.setValue(nodeSettings.pageSize());
		pageSizeEnabled.setSelected(nodeSettings.pageSizeEnabled());
		responseType.setSelectedItem(nodeSettings.responseType());
		// The mapper is resolved through the settings from the stored identifier; whether it is
		// selectable depends on the current contents of the list.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Runs after every widget is filled, so the loaded checkbox states and response type
		// decide which fields are editable and which formats are listed.
		updateComponents();
	}
}
