/*
 * Builds the KNIME configuration dialog for the page-rearranging node, with a single Options tab
 * holding a file picker, an optional page-numbers text field, an optional custom-mode combo box
 * and a result-format combo box. Each optional row pairs a checkbox with its input, and
 * updateComponents enables the input only while its box is ticked. loadSettingsFrom fills the
 * shared RearrangePagesNodeSettings from the stored settings and copies it into the widgets.
 * saveSettingsTo does the reverse, then validates and writes.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.rearrangepages;

import com.bratavan.nodes.stirlingpdf.v1.FilePicker;
import com.bratavan.nodes.stirlingpdf.v1.LabelButton;
import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;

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
 * The component that opens when the user opens the configuration dialog of the
 * node.
 */
class RearrangePagesNodeDialog extends NodeDialogPane {

  /**
   * One settings holder is reused for every load and save; each save sets all six fields before
   * validating, so no stale value from an earlier call survives.
   */
  private final RearrangePagesNodeSettings nodeSettings;

  private FilePicker fileInput;
  private JTextField pageNumbers;
  private JCheckBox pageNumbersEnabled;
  private JComboBox<String> customMode;
  private JCheckBox customModeEnabled;
  private JComboBox<ResponseMapper> resultFormat;


  RearrangePagesNodeDialog() {
    nodeSettings = new RearrangePagesNodeSettings();
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out a three-column grid with one row per setting: a right-aligned label, a middle cell,
   * and an input that takes all spare width through weightx 1. The middle cell holds the enable
   * checkbox, or an empty JLabel where a row has none, so the columns stay aligned. The single
   * constraints object c is reused, so each row resets gridx, weightx, fill and anchor before
   * adding its cells.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

      c.gridy = 0;
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      c.anchor = GridBagConstraints.EAST;
    LabelButton fileInputLabel = new LabelButton("File Input:");
    panel.add(fileInputLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label only fills the middle column for this row, which has no enable checkbox.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    fileInput = new FilePicker();
    panel.add(fileInput, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton pageNumbersLabel = new LabelButton("Page Numbers:");
    panel.add(pageNumbersLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
      pageNumbersEnabled = new JCheckBox();
    pageNumbersEnabled.addActionListener(e -> updateComponents());
    // Clicking the label flips the checkbox by hand; setSelected fires no ActionEvent, so
    // updateComponents has to be called here as well.
    pageNumbersLabel.addActionListener(e -> {
      pageNumbersEnabled.setSelected(!pageNumbersEnabled.isSelected());
      updateComponents();
    });
    panel.add(pageNumbersEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The 30 columns set only the preferred width; the HORIZONTAL fill still stretches the field.
    pageNumbers = new JTextField(30);
    panel.add(pageNumbers, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton customModeLabel = new LabelButton("Custom Mode:");
    panel.add(customModeLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
      customModeEnabled = new JCheckBox();
    customModeEnabled.addActionListener(e -> updateComponents());
    customModeLabel.addActionListener(e -> {
      customModeEnabled.setSelected(!customModeEnabled.isSelected());
      updateComponents();
    });
    panel.add(customModeEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The combo offers exactly the fixed CUSTOM_MODE_VALUES list, and its first entry is
    // preselected.
    customMode = new JComboBox<>(RearrangePagesNodeSettings.CUSTOM_MODE_VALUES);
    panel.add(customMode, c);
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
    // The combo holds ResponseMapper objects rendered by their own renderer; only the selected
    // mapper's identifier is stored in the settings.
    resultFormat = new JComboBox<ResponseMapper>(RearrangePagesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  /**
   * A disabled input keeps its text or selection, and save still stores it; only the enabled flags
   * decide whether the model sends the value.
   */
  private void updateComponents() {
    pageNumbers.setEnabled(pageNumbersEnabled.isSelected());
    customMode.setEnabled(customModeEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
      nodeSettings.fileInput(fileInput.getFile());
      nodeSettings.pageNumbers(pageNumbers.getText());
      nodeSettings.pageNumbersEnabled(pageNumbersEnabled.isSelected());
      nodeSettings.customMode((String) customMode.getSelectedItem());
      nodeSettings.customModeEnabled(customModeEnabled.isSelected());
      // The cast and identifier() rely on an item being selected; a JComboBox built from a
      // non-empty array starts with its first entry selected.
      nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
      // If no file is chosen, validation throws InvalidSettingsException before anything is
      // written to settings.
      nodeSettings.validateSettings();
      nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    // The settings are read into the holder first, so defaults for missing keys apply before the
    // widgets are filled.
    nodeSettings.loadSettingsFrom(settings);
    fileInput.setFile(nodeSettings.fileInput());
    pageNumbers.setText(nodeSettings.pageNumbers());
    pageNumbersEnabled.setSelected(nodeSettings.pageNumbersEnabled());
    customMode.setSelectedItem(nodeSettings.customMode());
    customModeEnabled.setSelected(nodeSettings.customModeEnabled());
    // Selects the mapper object whose identifier matches the stored one; getResponseMapper throws
    // when no mapper matches.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Needed because the setSelected calls above fire no action listeners, so the enabled states
    // would otherwise not follow the loaded checkboxes.
    updateComponents();
  }

}
