/*
 * Builds a KNIME node dialog with one "Options" tab for a paged, filtered cases list query, and
 * keeps it in step with a CasesListNodeSettings object. The constructor builds every widget once.
 * loadSettingsFrom then fills the widgets from the stored settings, and saveSettingsTo copies them
 * back, validates them and writes them. Each optional filter row has a clickable label, an enable
 * checkbox and an input. updateComponents runs after every checkbox or response type change: it
 * turns the inputs on or off and refills the result format list with only the mappers that accept
 * the chosen response type.
 */
package com.bratavan.nodes.openlegaldata.de.operation.caseslist;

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
 * Holds references to every input so that load, save and updateComponents all work on the same
 * widgets that createOptionsPanel built.
 */
class CasesListNodeDialog extends NodeDialogPane {
	
	/**
	 * One settings instance reused for every load and save, acting as the go-between for the
	 * widgets and the NodeSettings objects.
	 */
	private final CasesListNodeSettings nodeSettings = new CasesListNodeSettings();
	/**
	 * Each filter has a value widget and a matching checkbox; the value is kept and saved even
	 * while its checkbox is off, so turning a filter back on brings back its earlier text.
	 */
	private JTextField ordering;
	private JCheckBox orderingEnabled;
	private JTextField court;
	private JCheckBox courtEnabled;
	private JTextField courtState;
	private JCheckBox courtStateEnabled;
	private JTextField hasReferenceToLaw;
	private JCheckBox hasReferenceToLawEnabled;
	private JTextField courtSlug;
	private JCheckBox courtSlugEnabled;
	private JTextField courtJurisdiction;
	private JCheckBox courtJurisdictionEnabled;
	private JTextField courtLevelOfAppeal;
	private JCheckBox courtLevelOfAppealEnabled;
	private JTextField date;
	private JCheckBox dateEnabled;
	private JTextField slug;
	private JCheckBox slugEnabled;
	private JTextField fileNumber;
	private JCheckBox fileNumberEnabled;
	private JTextField ecli;
	private JCheckBox ecliEnabled;
	private JSpinner page;
	private JCheckBox pageEnabled;
	private JSpinner pageSize;
	private JCheckBox pageSizeEnabled;
	/**
	 * Holds the response types from CasesListNodeSettings.RESPONSE_TYPE_VALUES; changing it
	 * refilters resultFormat.
	 */
	private JComboBox<String> responseType;
	/**
	 * Holds ResponseMapper objects, not strings; saveSettingsTo stores only the selected mapper's
	 * identifier.
	 */
	private JComboBox<ResponseMapper> resultFormat;
	
	/**
	 * Widgets must exist before KNIME calls loadSettingsFrom or saveSettingsTo, so the panel is
	 * built here rather than lazily.
	 */
	CasesListNodeDialog() {
		addTab("Options", createOptionsPanel());
	}
	
	/**
	 * Lays out a three-column grid: right-aligned label, checkbox, stretching input. One
	 * GridBagConstraints is reused for every cell, so each row must reset gridx, weightx, fill and
	 * anchor, because the row before leaves gridx at 2, weightx at 1 and fill HORIZONTAL.
	 */
	private Component createOptionsPanel() {
		JPanel panel  = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		
		GridBagConstraints c = new GridBagConstraints();
		// A 2-pixel gap around every cell; together with the 10-pixel empty border this sets all
		// spacing.
		c.insets = new Insets(2, 2, 2, 2);
		
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		// EAST pushes the label text against its checkbox.
		c.anchor = GridBagConstraints.EAST;
		final LabelButton orderingLabel = new LabelButton("Ordering:");
		panel.add(orderingLabel, c);
		c.gridx++;
		// WEST keeps the checkbox left-aligned next to its label.
		c.anchor = GridBagConstraints.WEST;
		orderingEnabled = new JCheckBox();
		// Ticking the box itself fires an action event, which directly re-syncs the enabled state.
		orderingEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox in code; setSelected does not fire the
		// checkbox's ActionListener, so updateComponents has to be called here by hand, or the
		// text field would keep its old enabled state.
		orderingLabel.addActionListener(e -> {
			orderingEnabled.setSelected(!orderingEnabled.isSelected());
			updateComponents();
		});
		panel.add(orderingEnabled, c);
		c.gridx++;
		// Only the input column gets weight 1, so all extra width goes to the inputs while labels
		// and checkboxes keep their preferred size.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// 30 columns sets the preferred width; the HORIZONTAL fill may still stretch it.
		ordering = new JTextField(30);
		panel.add(ordering, c);
		
		// Starts the next row; the same reset-and-add sequence repeats for every filter below.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton courtLabel = new LabelButton("Court:");
		panel.add(courtLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		courtEnabled = new JCheckBox();
		courtEnabled.addActionListener(e -> updateComponents());
		courtLabel.addActionListener(e -> {
			courtEnabled.setSelected(!courtEnabled.isSelected());
			updateComponents();
		});
		panel.add(courtEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		court = new JTextField(30);
		panel.add(court, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton courtStateLabel = new LabelButton("Court State:");
		panel.add(courtStateLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		courtStateEnabled = new JCheckBox();
		courtStateEnabled.addActionListener(e -> updateComponents());
		courtStateLabel.addActionListener(e -> {
			courtStateEnabled.setSelected(!courtStateEnabled.isSelected());
			updateComponents();
		});
		panel.add(courtStateEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		courtState = new JTextField(30);
		panel.add(courtState, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton hasReferenceToLawLabel = new LabelButton("Has Reference to Law:");
		panel.add(hasReferenceToLawLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		hasReferenceToLawEnabled = new JCheckBox();
		hasReferenceToLawEnabled.addActionListener(e -> updateComponents());
		hasReferenceToLawLabel.addActionListener(e -> {
			hasReferenceToLawEnabled.setSelected(!hasReferenceToLawEnabled.isSelected());
			updateComponents();
		});
		panel.add(hasReferenceToLawEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		hasReferenceToLaw = new JTextField(30);
		panel.add(hasReferenceToLaw, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton courtSlugLabel = new LabelButton("Court Slug:");
		panel.add(courtSlugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		courtSlugEnabled = new JCheckBox();
		courtSlugEnabled.addActionListener(e -> updateComponents());
		courtSlugLabel.addActionListener(e -> {
			courtSlugEnabled.setSelected(!courtSlugEnabled.isSelected());
			updateComponents();
		});
		panel.add(courtSlugEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		courtSlug = new JTextField(30);
		panel.add(courtSlug, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton courtJurisdictionLabel = new LabelButton("Court Jurisdiction:");
		panel.add(courtJurisdictionLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		courtJurisdictionEnabled = new JCheckBox();
		courtJurisdictionEnabled.addActionListener(e -> updateComponents());
		courtJurisdictionLabel.addActionListener(e -> {
			courtJurisdictionEnabled.setSelected(!courtJurisdictionEnabled.isSelected());
			updateComponents();
		});
		panel.add(courtJurisdictionEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		courtJurisdiction = new JTextField(30);
		panel.add(courtJurisdiction, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton courtLevelOfAppealLabel = new LabelButton("Court Level of Appeal:");
		panel.add(courtLevelOfAppealLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		courtLevelOfAppealEnabled = new JCheckBox();
		courtLevelOfAppealEnabled.addActionListener(e -> updateComponents());
		courtLevelOfAppealLabel.addActionListener(e -> {
			courtLevelOfAppealEnabled.setSelected(!courtLevelOfAppealEnabled.isSelected());
			updateComponents();
		});
		panel.add(courtLevelOfAppealEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		courtLevelOfAppeal = new JTextField(30);
		panel.add(courtLevelOfAppeal, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton dateLabel = new LabelButton("Date:");
		panel.add(dateLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		dateEnabled = new JCheckBox();
		dateEnabled.addActionListener(e -> updateComponents());
		dateLabel.addActionListener(e -> {
			dateEnabled.setSelected(!dateEnabled.isSelected());
			updateComponents();
		});
		panel.add(dateEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		date = new JTextField(30);
		panel.add(date, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton slugLabel = new LabelButton("Slug:");
		panel.add(slugLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		slugEnabled = new JCheckBox();
		slugEnabled.addActionListener(e -> updateComponents());
		slugLabel.addActionListener(e -> {
			slugEnabled.setSelected(!slugEnabled.isSelected());
			updateComponents();
		});
		panel.add(slugEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		slug = new JTextField(30);
		panel.add(slug, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton fileNumberLabel = new LabelButton("File Number:");
		panel.add(fileNumberLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		fileNumberEnabled = new JCheckBox();
		fileNumberEnabled.addActionListener(e -> updateComponents());
		fileNumberLabel.addActionListener(e -> {
			fileNumberEnabled.setSelected(!fileNumberEnabled.isSelected());
			updateComponents();
		});
		panel.add(fileNumberEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		fileNumber = new JTextField(30);
		panel.add(fileNumber, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton ecliLabel = new LabelButton("Ecli:");
		panel.add(ecliLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		ecliEnabled = new JCheckBox();
		ecliEnabled.addActionListener(e -> updateComponents());
		ecliLabel.addActionListener(e -> {
			ecliEnabled.setSelected(!ecliEnabled.isSelected());
			updateComponents();
		});
		panel.add(ecliEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		ecli = new JTextField(30);
		panel.add(ecli, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton pageLabel = new LabelButton("Page:");
		panel.add(pageLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		pageEnabled = new JCheckBox();
		pageEnabled.addActionListener(e -> updateComponents());
		pageLabel.addActionListener(e -> {
			pageEnabled.setSelected(!pageEnabled.isSelected());
			updateComponents();
		});
		panel.add(pageEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Page is a numeric spinner whose default, bounds and step of 1 come from
		// CasesListNodeSettings, so dialog and settings share one range.
		page = new JSpinner(new SpinnerNumberModel(CasesListNodeSettings.PAGE_DEFAULT_VALUE, CasesListNodeSettings.PAGE_MINIMUM_VALUE, CasesListNodeSettings.PAGE_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(page, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton pageSizeLabel = new LabelButton("Page Size:");
		panel.add(pageSizeLabel, c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		pageSizeEnabled = new JCheckBox();
		pageSizeEnabled.addActionListener(e -> updateComponents());
		pageSizeLabel.addActionListener(e -> {
			pageSizeEnabled.setSelected(!pageSizeEnabled.isSelected());
			updateComponents();
		});
		panel.add(pageSizeEnabled, c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Page size uses its own default and bounds from the settings class, with the same step of
		// 1.
		pageSize = new JSpinner(new SpinnerNumberModel(CasesListNodeSettings.PAGE_SIZE_DEFAULT_VALUE, CasesListNodeSettings.PAGE_SIZE_MINIMUM_VALUE, CasesListNodeSettings.PAGE_SIZE_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(pageSize, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// Response type has no checkbox because it is always sent. An empty label fills the
		// checkbox column so the combo still lands in column 2; anchor stays EAST here because it
		// is not reset.
		panel.add(new JLabel("Response Type:"), c);
		c.gridx++;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		responseType = new JComboBox<>(CasesListNodeSettings.RESPONSE_TYPE_VALUES);
		// Any change of response type must refilter the result formats, so the combo is wired to
		// updateComponents like the checkboxes.
		responseType.addActionListener(e -> updateComponents());
		panel.add(responseType, c);
		
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// This LabelButton gets no listener, since this row has no checkbox to toggle.
		panel.add(new LabelButton("Result Format:"), c);
		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);
		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		resultFormat = new JComboBox<>(CasesListNodeSettings.MAPPERS);
		// Custom renderer, because the items are ResponseMapper objects rather than strings.
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		
		c.gridy++;
		return panel;
	}
	
	/**
	 * Called after every toggle, response type change and load. It derives each input's enabled
	 * state from its checkbox, then rebuilds the result format list.
	 */
	private void updateComponents() {
		ordering.setEnabled(orderingEnabled.isSelected());
		court.setEnabled(courtEnabled.isSelected());
		courtState.setEnabled(courtStateEnabled.isSelected());
		hasReferenceToLaw.setEnabled(hasReferenceToLawEnabled.isSelected());
		courtSlug.setEnabled(courtSlugEnabled.isSelected());
		courtJurisdiction.setEnabled(courtJurisdictionEnabled.isSelected());
		courtLevelOfAppeal.setEnabled(courtLevelOfAppealEnabled.isSelected());
		date.setEnabled(dateEnabled.isSelected());
		slug.setEnabled(slugEnabled.isSelected());
		fileNumber.setEnabled(fileNumberEnabled.isSelected());
		ecli.setEnabled(ecliEnabled.isSelected());
		page.setEnabled(pageEnabled.isSelected());
		pageSize.setEnabled(pageSizeEnabled.isSelected());
		
		// offer only the result formats that support the selected response type
		final Object previousSelection = resultFormat.getSelectedItem();
		// Items are rebuilt from the full MAPPERS array each time, so mappers removed for one
		// response type come back when a type they support is chosen.
		resultFormat.removeAllItems();
		for (ResponseMapper mapper: CasesListNodeSettings.MAPPERS) {
			// The selected response type is passed to each mapper, which decides for itself
			// whether it can handle it.
			if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
				resultFormat.addItem(mapper);
			}
		}
		// If the old mapper was filtered out, this call finds no match and leaves the selection
		// alone, so the first supported mapper (picked when it was added to the emptied list)
		// stays selected. For example, with mappers A and B, where only B supports the new type
		// and A was selected, B ends up selected.
		resultFormat.setSelectedItem(previousSelection);
	}

	/**
	 * Copies every widget into nodeSettings, validates, then writes. Because validateSettings runs
	 * before saveSettingsTo, a validation exception stops the method before anything reaches the
	 * output settings.
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		nodeSettings.ordering(ordering.getText());
		nodeSettings.orderingEnabled(orderingEnabled.isSelected());
		nodeSettings.court(court.getText());
		nodeSettings.courtEnabled(courtEnabled.isSelected());
		nodeSettings.courtState(courtState.getText());
		nodeSettings.courtStateEnabled(courtStateEnabled.isSelected());
		nodeSettings.hasReferenceToLaw(hasReferenceToLaw.getText());
		nodeSettings.hasReferenceToLawEnabled(hasReferenceToLawEnabled.isSelected());
		nodeSettings.courtSlug(courtSlug.getText());
		nodeSettings.courtSlugEnabled(courtSlugEnabled.isSelected());
		nodeSettings.courtJurisdiction(courtJurisdiction.getText());
		nodeSettings.courtJurisdictionEnabled(courtJurisdictionEnabled.isSelected());
		nodeSettings.courtLevelOfAppeal(courtLevelOfAppeal.getText());
		nodeSettings.courtLevelOfAppealEnabled(courtLevelOfAppealEnabled.isSelected());
		nodeSettings.date(date.getText());
		nodeSettings.dateEnabled(dateEnabled.isSelected());
		nodeSettings.slug(slug.getText());
		nodeSettings.slugEnabled(slugEnabled.isSelected());
		nodeSettings.fileNumber(fileNumber.getText());
		nodeSettings.fileNumberEnabled(fileNumberEnabled.isSelected());
		nodeSettings.ecli(ecli.getText());
		nodeSettings.ecliEnabled(ecliEnabled.isSelected());
		// The cast assumes the spinner model holds Integer values, as built from the settings
		// constants.
		nodeSettings.page((Integer)page.getValue());
		nodeSettings.pageEnabled(pageEnabled.isSelected());
		nodeSettings.pageSize((Integer)pageSize.getValue());
		nodeSettings.pageSizeEnabled(pageSizeEnabled.isSelected());
		nodeSettings.responseType((String)responseType.getSelectedItem());
		// The mapper's identifier string is persisted rather than the mapper object;
		// loadSettingsFrom turns it back into a mapper through getResponseMapper.
		nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
		// Validation uses the values just copied in, so a bad combination is reported when the
		// dialog is applied rather than when the node runs.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * nodeSettings is loaded first, so every widget below reads from the stored values, not from
	 * what the dialog showed before.
	 */
	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
		nodeSettings.loadSettingsFrom(settings);
		ordering.setText(nodeSettings.ordering());
		orderingEnabled.setSelected(nodeSettings.orderingEnabled());
		court.setText(nodeSettings.court());
		courtEnabled.setSelected(nodeSettings.courtEnabled());
		courtState.setText(nodeSettings.courtState());
		courtStateEnabled.setSelected(nodeSettings.courtStateEnabled());
		hasReferenceToLaw.setText(nodeSettings.hasReferenceToLaw());
		hasReferenceToLawEnabled.setSelected(nodeSettings.hasReferenceToLawEnabled());
		courtSlug.setText(nodeSettings.courtSlug());
		courtSlugEnabled.setSelected(nodeSettings.courtSlugEnabled());
		courtJurisdiction.setText(nodeSettings.courtJurisdiction());
		courtJurisdictionEnabled.setSelected(nodeSettings.courtJurisdictionEnabled());
		courtLevelOfAppeal.setText(nodeSettings.courtLevelOfAppeal());
		courtLevelOfAppealEnabled.setSelected(nodeSettings.courtLevelOfAppealEnabled());
		date.setText(nodeSettings.date());
		dateEnabled.setSelected(nodeSettings.dateEnabled());
		slug.setText(nodeSettings.slug());
		slugEnabled.setSelected(nodeSettings.slugEnabled());
		fileNumber.setText(nodeSettings.fileNumber());
		fileNumberEnabled.setSelected(nodeSettings.fileNumberEnabled());
		ecli.setText(nodeSettings.ecli());
		ecliEnabled.setSelected(nodeSettings.ecliEnabled());
		// The page values are set straight on the spinners from the loaded settings.
		page.setValue(nodeSettings.page());
		pageEnabled.setSelected(nodeSettings.pageEnabled());
		pageSize.setValue(nodeSettings.pageSize());
		pageSizeEnabled.setSelected(nodeSettings.pageSizeEnabled());
		// Response type is set before result format, so the mapper list can be filtered for the
		// loaded type before the saved mapper is selected.
		responseType.setSelectedItem(nodeSettings.responseType());
		// getResponseMapper maps the stored identifier back to a mapper object. The combo selects
		// it only if it is among the current items, otherwise the call has no effect.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
		// Setting checkboxes in code fires no action events, so this final call is what brings the
		// inputs' enabled states in line with the loaded flags. It also refilters the result
		// formats for the loaded response type and keeps the loaded mapper when it is supported.
		updateComponents();
	}

}
