/*
 * Builds the configuration dialog for the menu-item autocomplete node as a three-row grid: a query
 * field, a number field that a checkbox switches on or off, and a result-format chooser. Values
 * move between the widgets and a private settings object. loadSettingsFrom copies stored settings
 * into the widgets and then syncs the number field's enabled state. saveSettingsTo copies the
 * widget values back, validates them and writes them out. The settings object is the same type the
 * node model uses, so keys and defaults match on both sides.
 */
package com.bratavan.nodes.spoonacular.operation.autocompletemenuitemsearch;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

/**
 * {@link NodeDialogPane} for the "AutocompleteMenuItemSearch" Node.
 * Returns menu ítems that match with the query.
 */
class AutocompleteMenuItemSearchNodeDialog extends NodeDialogPane {

  /**
   * Carries values between the widgets and the settings store and is reused on every load and
   * save, so it always holds the last loaded or saved state.
   */
  private final AutocompleteMenuItemSearchNodeSettings nodeSettings =
      new AutocompleteMenuItemSearchNodeSettings();

  private JTextField query;

  private JTextField number;

  private JCheckBox numberEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  AutocompleteMenuItemSearchNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Each row uses three grid columns: an east-aligned label, a middle cell for the enabling
   * checkbox, and an input with weightx 1 that stretches horizontally. A row without a checkbox
   * puts an empty label in the middle cell. Only the input column takes extra width.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton queryLabel = new LabelButton("Query:");
    panel.add(queryLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty spacer keeps the query field in the third column, aligned with the number field
    // below.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    query = new JTextField(30);
    panel.add(query, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton numberLabel = new LabelButton("Number:");
    panel.add(numberLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    numberEnabled = new JCheckBox();
    // Ticking the checkbox enables the number field and unticking disables it.
    numberEnabled.addActionListener(e -> updateComponents());
    // Clicking the label flips the checkbox too. setSelected does not fire action listeners, so
    // updateComponents is called here explicitly.
    numberLabel.addActionListener(e -> {
      numberEnabled.setSelected(!numberEnabled.isSelected());
      updateComponents();
    });
    panel.add(numberEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    number = new JTextField(30);
    panel.add(number, c);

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
    // The options come from the shared MAPPERS array, so every item is a ResponseMapper and its
    // identifier is what gets stored.
    resultFormat = new JComboBox<>(AutocompleteMenuItemSearchNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  /**
   * The number text is kept even while the field is disabled; only the numberEnabled flag decides
   * whether the model sends it.
   */
  private void updateComponents() {
    number.setEnabled(numberEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.query(query.getText());
    nodeSettings.number(number.getText());
    nodeSettings.numberEnabled(numberEnabled.isSelected());
    // The selected item is cast back to ResponseMapper and stored by identifier, which
    // getResponseMapper later matches against MAPPERS.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an empty query or format throws InvalidSettingsException
    // and nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    query.setText(nodeSettings.query());
    number.setText(nodeSettings.number());
    numberEnabled.setSelected(nodeSettings.numberEnabled());
    // getResponseMapper resolves the stored identifier and throws NoSuchElementException if no
    // mapper in MAPPERS has it.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Runs last so the number field's enabled state matches the checkbox value just loaded.
    updateComponents();
  }

}
