/*
 * Builds the settings dialog for the remote-file OCR node: one Options tab whose rows each hold a
 * label, an optional enabling checkbox and a value control. Loading copies a settings object into
 * the controls and then syncs enabled states. Saving copies the controls back, validates, then
 * writes, so a dialog that fails validation writes nothing.
 */
package com.bratavan.nodes.ocrspace.v1.operation.ocrforremotefile;

import com.bratavan.nodes.ocrspace.v1.LabelButton;
import com.bratavan.nodes.ocrspace.v1.ResponseMapper;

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

class OCRForRemoteFileNodeDialog extends NodeDialogPane {

  /**
   * This is the dialog's own copy of the settings, separate from the node model's instance. Values
   * pass between the two only through the NodeSettings objects.
   */
  private final OCRForRemoteFileNodeSettings nodeSettings = new OCRForRemoteFileNodeSettings();

  private JTextField url;

  private JComboBox<String> language;

  private JCheckBox languageEnabled;

  private JCheckBox isOverlayRequired;

  private JComboBox<ResponseMapper> resultFormat;

  OCRForRemoteFileNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every row. Each row resets gridx, weightx, fill and
    // anchor, and gridy is bumped at the end so the next row starts below.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton urlLabel = new LabelButton("Url:");
    panel.add(urlLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // An empty placeholder in the checkbox column keeps the text field in the third column,
    // aligned with rows that do have a checkbox.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    url = new JTextField(30);
    panel.add(url, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton languageLabel = new LabelButton("Language:");
    panel.add(languageLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    languageEnabled = new JCheckBox();
    languageEnabled.addActionListener(e -> updateComponents());
    // Clicking the label toggles the checkbox just as a direct click does, and both paths then
    // call updateComponents.
    languageLabel.addActionListener(e -> {
      languageEnabled.setSelected(!languageEnabled.isSelected());
      updateComponents();
    });
    panel.add(languageEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    language = new JComboBox<>(OCRForRemoteFileNodeSettings.LANGUAGE_VALUES);
    panel.add(language, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton overlayLabel = new LabelButton("Is Overlay Required:");
    panel.add(overlayLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    isOverlayRequired = new JCheckBox("true");

    panel.add(isOverlayRequired, c);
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
    // The items are ResponseMapper objects. Saving stores only their identifier, and loading turns
    // it back into a mapper through nodeSettings.getResponseMapper.
    resultFormat = new JComboBox<>(OCRForRemoteFileNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  /**
   * The language combo box is usable only while its checkbox is ticked; no other control has an
   * enabling flag.
   */
  private void updateComponents() {
    language.setEnabled(languageEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.url(url.getText());
    // The language is stored even while disabled, so it survives toggling the checkbox off and on.
    nodeSettings.language((String) language.getSelectedItem());
    nodeSettings.languageEnabled(languageEnabled.isSelected());
    nodeSettings.isOverlayRequired(isOverlayRequired.isSelected());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Runs after all fields are copied and before writing. If it throws, nothing reaches the
    // settings object.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    url.setText(nodeSettings.url());
    // Because the combo box is not editable, a language that is not among its items leaves the
    // current selection unchanged.
    language.setSelectedItem(nodeSettings.language());
    languageEnabled.setSelected(nodeSettings.languageEnabled());
    isOverlayRequired.setSelected(nodeSettings.isOverlayRequired());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Called last so the language box's enabled state matches the checkbox just loaded.
    updateComponents();
  }

}
