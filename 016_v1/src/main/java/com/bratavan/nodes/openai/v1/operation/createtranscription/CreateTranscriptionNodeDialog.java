/*
 * Builds the Swing settings dialog for the transcription node as a single Options tab laid out in
 * three columns: a clickable label, an optional enable checkbox, and the input widget. When
 * settings are loaded they go into the shared nodeSettings object, then into the widgets, and
 * updateComponents then enables or disables each optional input to match its checkbox. On save,
 * every widget value is copied back into nodeSettings, validated, and then written out. Clicking a
 * label flips its checkbox in the same way as clicking the box itself.
 */
package com.bratavan.nodes.openai.v1.operation.createtranscription;

import com.bratavan.nodes.openai.v1.ArrayInput;
import com.bratavan.nodes.openai.v1.FilePicker;
import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateTranscriptionNodeDialog extends NodeDialogPane {

	/**
	 * Reused as a staging buffer between the widgets and the framework settings; each save
	 * overwrites every field in it before validating.
	 */
	private final CreateTranscriptionNodeSettings nodeSettings = new CreateTranscriptionNodeSettings();

	/**
	 * The fields language, prompt, responseFormat, temperature and timestampGranularities each
	 * have an enable checkbox, while file, model and resultFormat have none and are always
	 * editable.
	 */
	private FilePicker file;
	private JTextField model;
	private JTextField language;
	private JCheckBox languageEnabled;
	private JTextField prompt;
	private JCheckBox promptEnabled;
	private JComboBox<String> responseFormat;
	private JCheckBox responseFormatEnabled;
	private JTextField temperature;
	private JCheckBox temperatureEnabled;
	private ArrayInput timestampGranularities;
	private JCheckBox timestampGranularitiesEnabled;
	private JComboBox<ResponseMapper> resultFormat;

	/**
	 * All widgets are created here, so every field is assigned before the framework can call
	 * loadSettingsFrom or saveSettingsTo.
	 */
	CreateTranscriptionNodeDialog() {
		addTab("Options", createOptionsPanel());
	}

	private Component createOptionsPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// The one constraints object is mutated and reused for every cell, which works because
		// GridBagLayout copies the constraints on add; each row resets gridx, weightx, fill and
		// anchor before placing its cells.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);
		c.gridy = 0;

		// Column 0 holds the label, right-aligned and not stretched, so all labels line up against
		// the checkbox column.
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton fileLabel = new LabelButton("File:");
		panel.add(fileLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		// An empty placeholder fills the checkbox column for rows without a toggle, which keeps
		// the input in column 2 like the other rows.
		panel.add(new JLabel(""), c);

		c.gridx++;
		// Only the input column gets weight 1, so it absorbs all the extra width when the dialog
		// is resized.
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		file = new FilePicker();
		panel.add(file, c);
		// Each row ends by moving to the next gridy; the next row starts again at gridx 0.
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton modelLabel = new LabelButton("Model:");
		panel.add(modelLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(""), c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		model = new JTextField(30);
		panel.add(model, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton languageLabel = new LabelButton("Language:");
		panel.add(languageLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		languageEnabled = new JCheckBox();
		languageEnabled.addActionListener(e -> updateComponents());
		// JCheckBox.setSelected does not fire ActionListeners, so the label handler has to call
		// updateComponents itself after flipping the box.
		languageLabel.addActionListener(e -> {
			languageEnabled.setSelected(!languageEnabled.isSelected());
			updateComponents();
		});
		panel.add(languageEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		language = new JTextField(30);
		panel.add(language, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton promptLabel = new LabelButton("Prompt:");
		panel.add(promptLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		promptEnabled = new JCheckBox();
		promptEnabled.addActionListener(e -> updateComponents());
		promptLabel.addActionListener(e -> {
			promptEnabled.setSelected(!promptEnabled.isSelected());
			updateComponents();
		});
		panel.add(promptEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		prompt = new JTextField(30);
		panel.add(prompt, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton responseFormatLabel = new LabelButton("Response Format:");
		panel.add(responseFormatLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		responseFormatEnabled = new JCheckBox();
		responseFormatEnabled.addActionListener(e -> updateComponents());
		responseFormatLabel.addActionListener(e -> {
			responseFormatEnabled.setSelected(!responseFormatEnabled.isSelected());
			updateComponents();
		});
		panel.add(responseFormatEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The selection is later set with setSelectedItem, which leaves the current choice
		// unchanged if a loaded string is not one of these values.
		responseFormat = new JComboBox<>(CreateTranscriptionNodeSettings.RESPONSE_FORMAT_VALUES);
		panel.add(responseFormat, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton temperatureLabel = new LabelButton("Temperature:");
		panel.add(temperatureLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		temperatureEnabled = new JCheckBox();
		temperatureEnabled.addActionListener(e -> updateComponents());
		temperatureLabel.addActionListener(e -> {
			temperatureEnabled.setSelected(!temperatureEnabled.isSelected());
			updateComponents();
		});
		panel.add(temperatureEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		temperature = new JTextField(30);
		panel.add(temperature, c);
		c.gridy++;

		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		LabelButton timestampGranularitiesLabel = new LabelButton("Timestamp Granularities[]:");
		panel.add(timestampGranularitiesLabel, c);

		c.gridx++;
		c.anchor = GridBagConstraints.WEST;
		timestampGranularitiesEnabled = new JCheckBox();
		timestampGranularitiesEnabled.addActionListener(e -> updateComponents());
		timestampGranularitiesLabel.addActionListener(e -> {
			timestampGranularitiesEnabled.setSelected(!timestampGranularitiesEnabled.isSelected());
			updateComponents();
		});
		panel.add(timestampGranularitiesEnabled, c);

		c.gridx++;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// The allowed granularity values are handed to the array editor, which returns the chosen
		// ones through getValues.
		timestampGranularities = new ArrayInput(CreateTranscriptionNodeSettings.TIMESTAMP_GRANULARITIES_VALUES);
		panel.add(timestampGranularities, c);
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
		// The combo holds ResponseMapper objects shown through the custom renderer; save stores
		// only the mapper's identifier, and load selects whatever getResponseMapper returns.
		resultFormat = new JComboBox<>(CreateTranscriptionNodeSettings.MAPPERS);
		resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
		panel.add(resultFormat, c);
		c.gridy++;

		return panel;
	}

	/**
	 * Only the enabled state changes here, so text typed into a disabled input is kept and still
	 * saved, and it reappears as soon as its box is ticked again.
	 */
	private void updateComponents() {
		language.setEnabled(languageEnabled.isSelected());
		prompt.setEnabled(promptEnabled.isSelected());
		responseFormat.setEnabled(responseFormatEnabled.isSelected());
		temperature.setEnabled(temperatureEnabled.isSelected());
		timestampGranularities.setEnabled(timestampGranularitiesEnabled.isSelected());
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
		// Every value is copied regardless of whether its checkbox is ticked, so disabled values
		// are stored together with their false flag.
		nodeSettings.file(file.getFile());
		nodeSettings.model(model.getText());
		nodeSettings.language(language.getText());
		nodeSettings.languageEnabled(languageEnabled.isSelected());
		nodeSettings.prompt(prompt.getText());
		nodeSettings.promptEnabled(promptEnabled.isSelected());
		// The response format combo holds Strings, so the cast matches its items.
		nodeSettings.responseFormat((String) responseFormat.getSelectedItem());
		nodeSettings.responseFormatEnabled(responseFormatEnabled.isSelected());
		nodeSettings.temperature(temperature.getText());
		nodeSettings.temperatureEnabled(temperatureEnabled.isSelected());
		nodeSettings.timestampGranularities(timestampGranularities.getValues());
		nodeSettings.timestampGranularitiesEnabled(timestampGranularitiesEnabled.isSelected());
		nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

		// Validation runs before writing, so an invalid dialog state raises
		// InvalidSettingsException and saveSettingsTo on the object is not reached.
		nodeSettings.validateSettings();
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
			throws NotConfigurableException {
		// Values are read into nodeSettings first and then pushed out to each widget through its
		// getters.
		nodeSettings.loadSettingsFrom(settings);

		file.setFile(nodeSettings.file());
		model.setText(nodeSettings.model());
		language.setText(nodeSettings.language());
		languageEnabled.setSelected(nodeSettings.languageEnabled());
		prompt.setText(nodeSettings.prompt());
		promptEnabled.setSelected(nodeSettings.promptEnabled());
		responseFormat.setSelectedItem(nodeSettings.responseFormat());
		responseFormatEnabled.setSelected(nodeSettings.responseFormatEnabled());
		temperature.setText(nodeSettings.temperature());
		temperatureEnabled.setSelected(nodeSettings.temperatureEnabled());
		timestampGranularities.setValues(nodeSettings.timestampGranularities());
		timestampGranularitiesEnabled.setSelected(nodeSettings.timestampGranularitiesEnabled());
		resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

		// This must come after the checkboxes are set, because setSelected does not trigger the
		// listeners that would otherwise update the inputs.
		updateComponents();
	}

}
