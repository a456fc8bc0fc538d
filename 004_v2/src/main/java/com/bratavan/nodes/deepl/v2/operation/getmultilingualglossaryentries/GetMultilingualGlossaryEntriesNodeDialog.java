/*
 * Builds the single "Options" tab of the node dialog and moves values between its Swing controls
 * and a private settings object. The panel is a four-row grid for glossary ID, source language,
 * target language and result format, each row being a label, a spacer and an input. On open,
 * loadSettingsFrom fills the settings object and copies it into the controls. On apply,
 * saveSettingsTo copies the controls back, validates and writes, using the same settings class as
 * the node model.
 */
package com.bratavan.nodes.deepl.v2.operation.getmultilingualglossaryentries;

import com.bratavan.nodes.deepl.v2.LabelButton;
import com.bratavan.nodes.deepl.v2.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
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

class GetMultilingualGlossaryEntriesNodeDialog extends NodeDialogPane {

  /**
   * Every load overwrites all four fields and every save sets all four before writing, so no value
   * carries over from an earlier opening.
   */
  private final GetMultilingualGlossaryEntriesNodeSettings nodeSettings =
      new GetMultilingualGlossaryEntriesNodeSettings();

  private JTextField glossaryId;

  private JComboBox<String> sourceLang;

  private JComboBox<String> targetLang;

  private JComboBox<ResponseMapper> resultFormat;

  GetMultilingualGlossaryEntriesNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // One constraints object is reused for every row, so each row first resets weightx, fill and
    // anchor; otherwise the label would inherit the stretch set for the previous row's input.
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton glossaryIdLabel = new LabelButton("Glossary ID:");
    panel.add(glossaryIdLabel, c);
    // An empty label fills column 1 as a spacer, which keeps columns 0 to 2 the same in every row.
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    // Only the input column gets weight 1 and horizontal fill, so extra dialog width goes to the
    // inputs while labels keep their preferred size.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.glossaryId = new JTextField(30);
    panel.add(glossaryId, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton sourceLangLabel = new LabelButton("Source Language:");
    panel.add(sourceLangLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // These combo boxes are not editable, so the selection is one of the settings arrays, which is
    // why the String casts in saveSettingsTo hold.
    this.sourceLang = new JComboBox<>(GetMultilingualGlossaryEntriesNodeSettings.SOURCE_LANG_VALUES);
    panel.add(sourceLang, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton targetLangLabel = new LabelButton("Target Language:");
    panel.add(targetLangLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.targetLang = new JComboBox<>(GetMultilingualGlossaryEntriesNodeSettings.TARGET_LANG_VALUES);
    panel.add(targetLang, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton resultFormatLabel = new LabelButton("Result Format:");
    panel.add(resultFormatLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.resultFormat = new JComboBox<>(GetMultilingualGlossaryEntriesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.glossaryId(glossaryId.getText());
    nodeSettings.sourceLang((String) sourceLang.getSelectedItem());
    nodeSettings.targetLang((String) targetLang.getSelectedItem());
    // Only the mapper's identifier is stored; the model turns it back into a mapper by matching
    // that identifier.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validating before writing throws on an empty glossary ID, so the dialog refuses a
    // configuration that configure would reject.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    glossaryId.setText(nodeSettings.glossaryId());
    // A stored code that is not among the items leaves the selection unchanged, since a
    // non-editable JComboBox ignores unknown items.
    sourceLang.setSelectedItem(nodeSettings.sourceLang());
    targetLang.setSelectedItem(nodeSettings.targetLang());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
