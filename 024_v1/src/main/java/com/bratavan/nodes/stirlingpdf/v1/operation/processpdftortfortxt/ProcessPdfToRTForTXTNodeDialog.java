/*
 * Builds a single "Options" tab with three rows (input file, optional output format, result
 * format) and moves values between these widgets and a private settings object. On save, widget
 * values are copied into the settings, validated, and only then written. On load, the settings are
 * read, pushed into the widgets, and `updateComponents` runs last so the format combo's enabled
 * state matches the checkbox. All rows share one layout grid: label in column 0, checkbox or blank
 * placeholder in column 1, and the stretched input in column 2.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.processpdftortfortxt;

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

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Dialog for "Process PDF to RTF/TXT" Node.
 *
 */
class ProcessPdfToRTForTXTNodeDialog extends NodeDialogPane {

  /**
   * Dialog-side copy of the values; validation runs on this object rather than on the widgets.
   */
  private final ProcessPdfToRTForTXTNodeSettings nodeSettings;

  private FilePicker fileInput;

  private JComboBox<String> outputFormat;

  /**
   * When unchecked, the output format combo is disabled and the model leaves the outputFormat form
   * part out of the request.
   */
  private JCheckBox outputFormatEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  ProcessPdfToRTForTXTNodeDialog() {
    super();
    nodeSettings = new ProcessPdfToRTForTXTNodeSettings();

    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill and
    // anchor, because values carry over from the previous cell.
    var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;

    // Row 0: File Input
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var fileInputLabel = new LabelButton("File Input:");
    panel.add(fileInputLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // Empty label fills column 1 so the file picker lines up in column 2 with the output format
    // combo, whose row has a checkbox there.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.fileInput = new FilePicker();
    panel.add(this.fileInput, c);
    c.gridy++;

    // Row 1: Output Format
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var outputFormatLabel = new LabelButton("Output Format:");
    panel.add(outputFormatLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    this.outputFormatEnabled = new JCheckBox();
    // Re-syncs the combo's enabled state whenever the checkbox itself is clicked.
    this.outputFormatEnabled.addActionListener(e -> updateComponents());
    // Custom behavior: toggle outputFormatEnabled when clicking on the label
    outputFormatLabel.addActionListener(e -> {
      // Swing's `setSelected` does not fire the checkbox's action listeners, so `updateComponents`
      // must be called here explicitly after toggling.
      this.outputFormatEnabled.setSelected(!this.outputFormatEnabled.isSelected());
      updateComponents();
    });
    panel.add(this.outputFormatEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.outputFormat = new JComboBox<>(ProcessPdfToRTForTXTNodeSettings.OUTPUT_FORMAT_VALUES);
    panel.add(this.outputFormat, c);
    c.gridy++;

    // Row 2: Result Format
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
    this.resultFormat =
        new JComboBox<>(ProcessPdfToRTForTXTNodeSettings.MAPPERS);
    // Shared renderer decides how each ResponseMapper entry is displayed in the list.
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);
    c.gridy++;

    return panel;
  }

  /**
   * Only the enabled flag changes here; the combo keeps its selection while disabled.
   */
  private void updateComponents() {
    this.outputFormat.setEnabled(this.outputFormatEnabled.isSelected());
  }

  /**
   * The format value is stored even when its checkbox is off, so re-enabling brings back the last
   * choice; the result format is stored by mapper identifier. An `InvalidSettingsException` from
   * validation stops the save before anything reaches `settings`.
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // Set User changes
    this.nodeSettings.fileInput(this.fileInput.getFile());
    this.nodeSettings.outputFormat((String) this.outputFormat.getSelectedItem());
    this.nodeSettings.outputFormatEnabled(this.outputFormatEnabled.isSelected());
    this.nodeSettings
        .resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
    // Validate
    this.nodeSettings.validateSettings();
    // Save
    this.nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Widgets are filled from the freshly loaded settings, then enabled states are recomputed.
   */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    // Load from Node Settings
    this.nodeSettings.loadSettingsFrom(settings);
    // Update Components
    this.fileInput.setFile(this.nodeSettings.fileInput());
    // For this non-editable combo, a stored value not in OUTPUT_FORMAT_VALUES leaves the current
    // selection unchanged.
    this.outputFormat.setSelectedItem(this.nodeSettings.outputFormat());
    this.outputFormatEnabled.setSelected(this.nodeSettings.outputFormatEnabled());
    // The identifier is resolved to the matching instance in MAPPERS, the same array the combo was
    // built from, so the item is found in the list.
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
    // Update visibilities and enabled states
    updateComponents();
  }
}
