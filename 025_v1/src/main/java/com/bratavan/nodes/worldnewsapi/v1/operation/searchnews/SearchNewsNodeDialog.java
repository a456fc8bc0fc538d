/*
 * Builds the Swing options tab of a KNIME node dialog that configures a news search, and moves its
 * values to and from stored node settings. Each optional parameter is one grid row made of a
 * clickable label, an enable checkbox and an input. updateComponents makes each input editable
 * only while its checkbox is ticked. loadSettingsFrom fills the shared nodeSettings from stored
 * settings, copies every value into the widgets and then refreshes the enabled states.
 * saveSettingsTo runs the other way: it copies widget values into the same object, validates it
 * and writes it out. The result format combo box has no checkbox and stays editable.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.searchnews;

import com.bratavan.nodes.worldnewsapi.v1.LabelButton;
import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;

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
 * <code>NodeDialog</code> for the "SearchNews" Node.
 *
 */
class SearchNewsNodeDialog extends NodeDialogPane {

	/**
	 * Shared by loadSettingsFrom and saveSettingsTo, so it keeps whatever was last loaded or saved
	 * between calls; each save first overwrites every value this dialog shows, so none of those
	 * carry over from the previous load.
	 */
	private final SearchNewsNodeSettings nodeSettings = new SearchNewsNodeSettings();

	/**
	 * Each input is paired with the checkbox declared right after it; the checkbox only controls
	 * whether the input can be edited, and both the input's value and the checkbox state are
	 * saved, so text typed into a field that is later disabled is kept.
	 */
	private JTextField text;
	private JCheckBox textEnabled;
	private JTextField sourceCountries;
	private JCheckBox sourceCountriesEnabled;
	private JTextField language;
	private JCheckBox languageEnabled;
	private JTextField minSentiment;
	private JCheckBox minSentimentEnabled;
	private JTextField maxSentiment;
	private JCheckBox maxSentimentEnabled;
	private JTextField earliestPublishDate;
	private JCheckBox earliestPublishDateEnabled;
	private JTextField latestPublishDate;
	private JCheckBox latestPublishDateEnabled;
	private JTextField newsSources;
	private JCheckBox newsSourcesEnabled;
	private JTextField authors;
	private JCheckBox authorsEnabled;
	private JTextField entities;
	private JCheckBox entitiesEnabled;
	private JTextField locationFilter;
	private JCheckBox locationFilterEnabled;
	private JTextField sort;
	private JCheckBox sortEnabled;
	private JTextField sortDirection;
	private JCheckBox sortDirectionEnabled;
	/**
	 * Offset and number use spinners bounded by the minimum and maximum constants of
	 * SearchNewsNodeSettings, while the text fields put no limit on what is typed.
	 */
	private JSpinner offset;
	private JCheckBox offsetEnabled;
	private JSpinner number;
	private JCheckBox numberEnabled;
	/**
	 * Items are the MAPPERS entries; a choice is stored as the mapper's identifier and turned back
	 * into an entry with getResponseMapper when loading.
	 */
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * New dialog pane for configuring the node. The dialog created here will
	 * show up when double clicking on a node in KNIME Analytics Platform.
	 */
	SearchNewsNodeDialog() {
		// The panel and all widgets are built once here, so they exist before loadSettingsFrom
		// writes straight into them.
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {
		// Three columns per row: the label in column 0, its enable checkbox in column 1 and the
		// input in column 2; each new parameter adds a row by raising gridy.
		final JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// One constraints object serves every add call; GridBagLayout copies the constraints when
		// a component is added, so later changes do not move earlier cells, but each value set for
		// one cell carries over to the next until it is reset, which is why every row resets
		// gridx, weightx, fill and anchor.
		final GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Row pattern repeated for each parameter: the label sits right-aligned against its
		// checkbox and does not stretch (weightx 0, fill NONE).
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton textLabel = new LabelButton("Text:");
		panel.add(textLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		textEnabled = new JCheckBox();
		// Ticking the checkbox directly fires an action event, which re-runs updateComponents to
		// enable or disable the text field.
		textEnabled.addActionListener(e -> updateComponents());
		// Clicking the label toggles the checkbox in code; setSelected fires no ActionListener, so
		// updateComponents must be called here or the field's enabled state would lag behind the
		// checkbox.
		textLabel.addActionListener(e -> {
			textEnabled.setSelected(!textEnabled.isSelected());
			updateComponents();
		});
		panel.add(textEnabled, c);

		c.gridx++;
		// Only the input column gets weightx 1 and horizontal fill, so extra dialog width goes to
		// the inputs while labels and checkboxes keep their preferred size.
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		text = new JTextField(30);
		panel.add(text, c);

		// Next row: gridx returns to 0 and weightx, fill and anchor are reset, since the previous
		// row's input settings would otherwise apply to this label.
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton sourceCountriesLabel = new LabelButton("Source Countries:");
		panel.add(sourceCountriesLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		sourceCountriesEnabled = new JCheckBox();
		sourceCountriesEnabled.addActionListener(e -> updateComponents());
		sourceCountriesLabel.addActionListener(e -> {
			sourceCountriesEnabled.setSelected(!sourceCountriesEnabled.isSelected());
			updateComponents();
		});
		panel.add(sourceCountriesEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		sourceCountries = new JTextField(30);
		panel.add(sourceCountries, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton languageLabel = new LabelButton("Language:");
		panel.add(languageLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		languageEnabled = new JCheckBox();
		languageEnabled.addActionListener(e -> updateComponents());
		languageLabel.addActionListener(e -> {
			languageEnabled.setSelected(!languageEnabled.isSelected());
			updateComponents();
		});
		panel.add(languageEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		language = new JTextField(30);
		panel.add(language, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton minSentimentLabel = new LabelButton("Min Sentiment:");
		panel.add(minSentimentLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		minSentimentEnabled = new JCheckBox();
		minSentimentEnabled.addActionListener(e -> updateComponents());
		minSentimentLabel.addActionListener(e -> {
			minSentimentEnabled.setSelected(!minSentimentEnabled.isSelected());
			updateComponents();
		});
		panel.add(minSentimentEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		minSentiment = new JTextField(30);
		panel.add(minSentiment, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton maxSentimentLabel = new LabelButton("Max Sentiment:");
		panel.add(maxSentimentLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		maxSentimentEnabled = new JCheckBox();
		maxSentimentEnabled.addActionListener(e -> updateComponents());
		maxSentimentLabel.addActionListener(e -> {
			maxSentimentEnabled.setSelected(!maxSentimentEnabled.isSelected());
			updateComponents();
		});
		panel.add(maxSentimentEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		maxSentiment = new JTextField(30);
		panel.add(maxSentiment, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton earliestPublishDateLabel = new LabelButton("Earliest Publish Date:");
		panel.add(earliestPublishDateLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		earliestPublishDateEnabled = new JCheckBox();
		earliestPublishDateEnabled.addActionListener(e -> updateComponents());
		earliestPublishDateLabel.addActionListener(e -> {
			earliestPublishDateEnabled.setSelected(!earliestPublishDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(earliestPublishDateEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		earliestPublishDate = new JTextField(30);
		panel.add(earliestPublishDate, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton latestPublishDateLabel = new LabelButton("Latest Publish Date:");
		panel.add(latestPublishDateLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		latestPublishDateEnabled = new JCheckBox();
		latestPublishDateEnabled.addActionListener(e -> updateComponents());
		latestPublishDateLabel.addActionListener(e -> {
			latestPublishDateEnabled.setSelected(!latestPublishDateEnabled.isSelected());
			updateComponents();
		});
		panel.add(latestPublishDateEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		latestPublishDate = new JTextField(30);
		panel.add(latestPublishDate, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton newsSourcesLabel = new LabelButton("News Sources:");
		panel.add(newsSourcesLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		newsSourcesEnabled = new JCheckBox();
		newsSourcesEnabled.addActionListener(e -> updateComponents());
		newsSourcesLabel.addActionListener(e -> {
			newsSourcesEnabled.setSelected(!newsSourcesEnabled.isSelected());
			updateComponents();
		});
		panel.add(newsSourcesEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		newsSources = new JTextField(30);
		panel.add(newsSources, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton authorsLabel = new LabelButton("Authors:");
		panel.add(authorsLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		authorsEnabled = new JCheckBox();
		authorsEnabled.addActionListener(e -> updateComponents());
		authorsLabel.addActionListener(e -> {
			authorsEnabled.setSelected(!authorsEnabled.isSelected());
			updateComponents();
		});
		panel.add(authorsEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		authors = new JTextField(30);
		panel.add(authors, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton entitiesLabel = new LabelButton("Entities:");
		panel.add(entitiesLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		entitiesEnabled = new JCheckBox();
		entitiesEnabled.addActionListener(e -> updateComponents());
		entitiesLabel.addActionListener(e -> {
			entitiesEnabled.setSelected(!entitiesEnabled.isSelected());
			updateComponents();
		});
		panel.add(entitiesEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		entities = new JTextField(30);
		panel.add(entities, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton locationFilterLabel = new LabelButton("Location Filter:");
		panel.add(locationFilterLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		locationFilterEnabled = new JCheckBox();
		locationFilterEnabled.addActionListener(e -> updateComponents());
		locationFilterLabel.addActionListener(e -> {
			locationFilterEnabled.setSelected(!locationFilterEnabled.isSelected());
			updateComponents();
		});
		panel.add(locationFilterEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		locationFilter = new JTextField(30);
		panel.add(locationFilter, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton sortLabel = new LabelButton("Sort:");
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
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		sort = new JTextField(30);
		panel.add(sort, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton sortDirectionLabel = new LabelButton("Sort Direction:");
		panel.add(sortDirectionLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		sortDirectionEnabled = new JCheckBox();
		sortDirectionEnabled.addActionListener(e -> updateComponents());
		sortDirectionLabel.addActionListener(e -> {
			sortDirectionEnabled.setSelected(!sortDirectionEnabled.isSelected());
			updateComponents();
		});
		panel.add(sortDirectionEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		sortDirection = new JTextField(30);
		panel.add(sortDirection, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton offsetLabel = new LabelButton("Offset:");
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
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The model bounds the offset by the settings' minimum and maximum and steps by 1;
		// saveSettingsTo casts getValue() to int, which relies on the model holding Integer
		// values.
		offset = new JSpinner(
				new SpinnerNumberModel(SearchNewsNodeSettings.OFFSET_DEFAULT_VALUE, SearchNewsNodeSettings.OFFSET_MINIMUM_VALUE,
						SearchNewsNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(offset, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		final LabelButton numberLabel = new LabelButton("Number:");
		panel.add(numberLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		numberEnabled = new JCheckBox();
		numberEnabled.addActionListener(e -> updateComponents());
		numberLabel.addActionListener(e -> {
			numberEnabled.setSelected(!numberEnabled.isSelected());
			updateComponents();
		});
		panel.add(numberEnabled, c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Same bounded, step-1 spinner as offset, built from the NUMBER_ constants.
		number = new JSpinner(
				new SpinnerNumberModel(SearchNewsNodeSettings.NUMBER_DEFAULT_VALUE, SearchNewsNodeSettings.NUMBER_MINIMUM_VALUE,
						SearchNewsNodeSettings.NUMBER_MAXIMUM_VALUE, Integer.valueOf(1)));
		panel.add(number, c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0d;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		// This label gets no listener, so clicking it does nothing; the result format row has no
		// enable checkbox.
		panel.add(new LabelButton("Result Format:"), c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty label fills the checkbox column so the combo box lines up with the other inputs
		// in column 2.
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1d;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The combo box takes MAPPERS as its items and, not being editable, starts with the first
		// one selected; ResponseMapper.ListCellRenderer decides how each mapper is shown in the
		// list.
		resultFormat = new JComboBox<>(SearchNewsNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);

		c.gridy++;

		return panel;
	}

	/**
	 * Mirrors each checkbox onto its input's enabled state; resultFormat is not included, so it
	 * stays enabled. Called from every checkbox and label listener and at the end of
	 * loadSettingsFrom. Disabling only blocks editing: the value stays in the widget and is still
	 * saved.
	 */
	private void updateComponents() {
		text.setEnabled(textEnabled.isSelected());
		sourceCountries.setEnabled(sourceCountriesEnabled.isSelected());
		language.setEnabled(languageEnabled.isSelected());
		minSentiment.setEnabled(minSentimentEnabled.isSelected());
		maxSentiment.setEnabled(maxSentimentEnabled.isSelected());
		earliestPublishDate.setEnabled(earliestPublishDateEnabled.isSelected());
		latestPublishDate.setEnabled(latestPublishDateEnabled.isSelected());
		newsSources.setEnabled(newsSourcesEnabled.isSelected());
		authors.setEnabled(authorsEnabled.isSelected());
		entities.setEnabled(entitiesEnabled.isSelected());
		locationFilter.setEnabled(locationFilterEnabled.isSelected());
		sort.setEnabled(sortEnabled.isSelected());
		sortDirection.setEnabled(sortDirectionEnabled.isSelected());
		offset.setEnabled(offsetEnabled.isSelected());
		number.setEnabled(numberEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
		// Values are copied whether or not their checkbox is ticked, so a disabled field's text is
		// stored with its false flag and comes back on the next load.
		nodeSettings.text(text.getText());
		nodeSettings.textEnabled(textEnabled.isSelected());
		nodeSettings.sourceCountries(sourceCountries.getText());
		nodeSettings.sourceCountriesEnabled(sourceCountriesEnabled.isSelected());
		nodeSettings.language(language.getText());
		nodeSettings.languageEnabled(languageEnabled.isSelected());
		nodeSettings.minSentiment(minSentiment.getText());
		nodeSettings.minSentimentEnabled(minSentimentEnabled.isSelected());
		nodeSettings.maxSentiment(maxSentiment.getText());
		nodeSettings.maxSentimentEnabled(maxSentimentEnabled.isSelected());
		nodeSettings.earliestPublishDate(earliestPublishDate.getText());
		nodeSettings.earliestPublishDateEnabled(earliestPublishDateEnabled.isSelected());
		nodeSettings.latestPublishDate(latestPublishDate.getText());
		nodeSettings.latestPublishDateEnabled(latestPublishDateEnabled.isSelected());
		nodeSettings.newsSources(newsSources.getText());
		nodeSettings.newsSourcesEnabled(newsSourcesEnabled.isSelected());
		nodeSettings.authors(authors.getText());
		nodeSettings.authorsEnabled(authorsEnabled.isSelected());
		nodeSettings.entities(entities.getText());
		nodeSettings.entitiesEnabled(entitiesEnabled.isSelected());
		nodeSettings.locationFilter(locationFilter.getText());
		nodeSettings.locationFilterEnabled(locationFilterEnabled.isSelected());
		nodeSettings.sort(sort.getText());
		nodeSettings.sortEnabled(sortEnabled.isSelected());
		nodeSettings.sortDirection(sortDirection.getText());
		nodeSettings.sortDirectionEnabled(sortDirectionEnabled.isSelected());
		// getValue() returns an Object; the cast unboxes it and throws ClassCastException if the
		// model holds anything other than an Integer.
		nodeSettings.offset((int) offset.getValue());
		nodeSettings.offsetEnabled(offsetEnabled.isSelected());
		nodeSettings.number((int) number.getValue());
		nodeSettings.numberEnabled(numberEnabled.isSelected());
		// Stores the selected mapper's identifier, not the mapper itself; if no item is selected,
		// the identifier() call throws NullPointerException.
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before anything is written, so an InvalidSettingsException from it ends
		// the save with settings left unwritten.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
		// Stored values go into the shared nodeSettings first; the widgets below are then filled
		// from its getters.
		nodeSettings.loadSettingsFrom(settings);

		text.setText(nodeSettings.text());
		textEnabled.setSelected(nodeSettings.textEnabled());
		sourceCountries.setText(nodeSettings.sourceCountries());
		sourceCountriesEnabled.setSelected(nodeSettings.sourceCountriesEnabled());
		language.setText(nodeSettings.language());
		languageEnabled.setSelected(nodeSettings.languageEnabled());
		minSentiment.setText(nodeSettings.minSentiment());
		minSentimentEnabled.setSelected(nodeSettings.minSentimentEnabled());
		maxSentiment.setText(nodeSettings.maxSentiment());
		maxSentimentEnabled.setSelected(nodeSettings.maxSentimentEnabled());
		earliestPublishDate.setText(nodeSettings.earliestPublishDate());
		earliestPublishDateEnabled.setSelected(nodeSettings.earliestPublishDateEnabled());
		latestPublishDate.setText(nodeSettings.latestPublishDate());
		latestPublishDateEnabled.setSelected(nodeSettings.latestPublishDateEnabled());
		newsSources.setText(nodeSettings.newsSources());
		newsSourcesEnabled.setSelected(nodeSettings.newsSourcesEnabled());
		authors.setText(nodeSettings.authors());
		authorsEnabled.setSelected(nodeSettings.authorsEnabled());
		entities.setText(nodeSettings.entities());
		entitiesEnabled.setSelected(nodeSettings.entitiesEnabled());
		locationFilter.setText(nodeSettings.locationFilter());
		locationFilterEnabled.setSelected(nodeSettings.locationFilterEnabled());
		sort.setText(nodeSettings.sort());
		sortEnabled.setSelected(nodeSettings.sortEnabled());
		sortDirection.setText(nodeSettings.sortDirection());
		sortDirectionEnabled.setSelected(nodeSettings.sortDirectionEnabled());
		// SpinnerNumberModel.setValue does no bounds check, so a stored offset outside the model's
		// minimum and maximum is shown as it is.
		offset.setValue(nodeSettings.offset());
		offsetEnabled.setSelected(nodeSettings.offsetEnabled());
		number.setValue(nodeSettings.number());
		numberEnabled.setSelected(nodeSettings.numberEnabled());
		// For this non-editable combo box, a mapper not found among the items by equals leaves the
		// previous selection in place, while null clears the selection.
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// Runs last so each input's enabled state matches the checkboxes just set, since
		// setSelected fires no ActionListener that would do it.
		updateComponents();
	}
}
