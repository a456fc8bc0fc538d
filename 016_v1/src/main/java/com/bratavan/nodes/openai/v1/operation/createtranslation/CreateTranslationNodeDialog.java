/*
 * Builds the Swing options tab for the translation node and moves values between its widgets and a
 * CreateTranslationNodeSettings instance. Each row has three grid columns: a clickable label, then
 * an enable checkbox or an empty placeholder for required fields, then the input that takes the
 * spare width. updateComponents greys out an optional input while its checkbox is clear, and both
 * the checkbox and a click on its label lead there. Loading fills the widgets from the settings
 * and then refreshes the enabled states; saving copies the widgets back, validates, and writes.
 */
package com.bratavan.nodes.openai.v1.operation.createtranslation;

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

class CreateTranslationNodeDialog extends NodeDialogPane {

  /**
   * Reused for every load and save as the go-between for the widgets and the settings object KNIME
   * passes in.
   */
  private final CreateTranslationNodeSettings nodeSettings;

  private FilePicker file;

  private JTextField model;

  private JTextField prompt;

  private JCheckBox promptEnabled;

  private JComboBox<String> responseFormat;

  private JCheckBox responseFormatEnabled;

  private JTextField temperature;

  private JCheckBox temperatureEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New dialog pane for configuring the node. The dialog created here will show up when double clicking on a node in
   * KNIME Analytics Platform.
   */
  CreateTranslationNodeDialog() {
    super();

    nodeSettings = new CreateTranslationNodeSettings();

    final Component options = createOptionsPanel();
    addTab("Options", options);
  }

  private Component createOptionsPanel() {
    final JPanel optionsPanel = new JPanel(new GridBagLayout());
    optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // One constraints object is changed and reused for every cell, so each row must reset gridx,
    // weightx, fill and anchor before adding its label.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    // fixed size for labels
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton fileLabel = new LabelButton("File:");
    optionsPanel.add(fileLabel, c);
    c.gridx++;
    // fixed size for checkbox
    c.anchor = GridBagConstraints.WEST;
    // Empty placeholder keeps this required field's input in the third column, aligned with the
    // rows that have a checkbox.
    optionsPanel.add(new JLabel(""), c);
    c.gridx++;
    // gets remaining space
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    file = new FilePicker();
    optionsPanel.add(file, c);

    c.gridy++;
    c.gridx = 0;
    // fixed size for labels
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton modelLabel = new LabelButton("Model:");
    optionsPanel.add(modelLabel, c);
    c.gridx++;
    // fixed size for checkbox
    c.anchor = GridBagConstraints.WEST;
    optionsPanel.add(new JLabel(""), c);
    c.gridx++;
    // gets remaining space
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    model = new JTextField(30);
    optionsPanel.add(model, c);

    c.gridy++;
    c.gridx = 0;
    // fixed size for labels
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton promptLabel = new LabelButton("Prompt:");
    optionsPanel.add(promptLabel, c);
    c.gridx++;
    // fixed size for checkbox
    c.anchor = GridBagConstraints.WEST;
    promptEnabled = new JCheckBox();
    // Ticking or clearing the checkbox directly enables or disables the prompt field at once.
    promptEnabled.addActionListener(e -> updateComponents());
    // A label click flips the checkbox in code; setSelected does not fire the checkbox's action
    // listeners, so updateComponents has to be called here as well.
    promptLabel.addActionListener(e -> {
      promptEnabled.setSelected(!promptEnabled.isSelected());
      updateComponents();
    });
    optionsPanel.add(promptEnabled, c);
    c.gridx++;
    // gets remaining space
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    prompt = new JTextField(30);
    optionsPanel.add(prompt, c);

    c.gridy++;
    c.gridx = 0;
    // fixed size for labels
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton responseFormatLabel = new LabelButton("Response Format:");
    optionsPanel.add(responseFormatLabel, c);
    c.gridx++;
    // fixed size for checkbox
    c.anchor = GridBagConstraints.WEST;
    responseFormatEnabled = new JCheckBox();
    responseFormatEnabled.addActionListener(e -> updateComponents());
    responseFormatLabel.addActionListener(e -> {
      responseFormatEnabled.setSelected(!responseFormatEnabled.isSelected());
      updateComponents();
    });
    optionsPanel.add(responseFormatEnabled, c);
    c.gridx++;
    // gets remaining space
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Filled with the fixed format strings; saveSettingsTo casts the selected item back to String.
    responseFormat = new JComboBox<>(CreateTranslationNodeSettings.RESPONSE_FORMAT_VALUES);
    optionsPanel.add(responseFormat, c);

    c.gridy++;
    c.gridx = 0;
    // fixed size for labels
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton temperatureLabel = new LabelButton("Temperature:");
    optionsPanel.add(temperatureLabel, c);
    c.gridx++;
    // fixed size for checkbox
    c.anchor = GridBagConstraints.WEST;
    temperatureEnabled = new JCheckBox();
    temperatureEnabled.addActionListener(e -> updateComponents());
    temperatureLabel.addActionListener(e -> {
      temperatureEnabled.setSelected(!temperatureEnabled.isSelected());
      updateComponents();
    });
    optionsPanel.add(temperatureEnabled, c);
    c.gridx++;
    // gets remaining space
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    temperature = new JTextField(30);
    optionsPanel.add(temperature, c);

    c.gridy++;
    c.gridx = 0;
    // fixed size for labels
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton resultFormatLabel = new LabelButton("Result Format:");
    optionsPanel.add(resultFormatLabel, c);
    c.gridx++;
    // fixed size for checkbox
    c.anchor = GridBagConstraints.WEST;
    optionsPanel.add(new JLabel(""), c);
    c.gridx++;
    // gets remaining space
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Items are the mapper objects themselves, drawn by ResponseMapper.ListCellRenderer; only the
    // identifier of the selected one is saved.
    resultFormat = new JComboBox<>(CreateTranslationNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    optionsPanel.add(resultFormat, c);

    c.gridy++;

    return optionsPanel;
  }

  /**
   * Makes each optional input editable only while its checkbox is ticked; the text or selection is
   * kept either way, so clearing and re-ticking the box restores it.
   */
  private void updateComponents() {
    prompt.setEnabled(promptEnabled.isSelected());
    responseFormat.setEnabled(responseFormatEnabled.isSelected());
    temperature.setEnabled(temperatureEnabled.isSelected());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // Every widget value is copied, disabled inputs included, so their text is saved next to a
    // false flag.
    nodeSettings.file(file.getFile());
    nodeSettings.model(model.getText());
    nodeSettings.prompt(prompt.getText());
    nodeSettings.promptEnabled(promptEnabled.isSelected());
    nodeSettings.responseFormat((String) responseFormat.getSelectedItem());
    nodeSettings.responseFormatEnabled(responseFormatEnabled.isSelected());
    nodeSettings.temperature(temperature.getText());
    nodeSettings.temperatureEnabled(temperatureEnabled.isSelected());
    // The cast relies on the combo holding only ResponseMapper items, as createOptionsPanel sets
    // it up.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before anything is written, so an invalid entry raises
    // InvalidSettingsException and nothing reaches the outgoing settings.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    // Settings are loaded into the shared object first, so the widgets below show its fallbacks
    // for any missing key.
    nodeSettings.loadSettingsFrom(settings);
    file.setFile(nodeSettings.file());
    model.setText(nodeSettings.model());
    prompt.setText(nodeSettings.prompt());
    promptEnabled.setSelected(nodeSettings.promptEnabled());
    // On a non-editable JComboBox, an item that is not in the list is ignored and the previous
    // selection remains.
    responseFormat.setSelectedItem(nodeSettings.responseFormat());
    responseFormatEnabled.setSelected(nodeSettings.responseFormatEnabled());
    temperature.setText(nodeSettings.temperature());
    temperatureEnabled.setSelected(nodeSettings.temperatureEnabled());
    // Selects by mapper object; if no mapper matches the stored identifier, getResponseMapper
    // throws before the selection changes.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Needed because the setSelected calls above fire no action events, so without it the enabled
    // states would not follow the loaded flags.
    updateComponents();

  }
}
