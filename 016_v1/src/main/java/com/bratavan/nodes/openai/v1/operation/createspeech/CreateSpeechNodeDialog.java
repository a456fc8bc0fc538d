/*
 * Builds the configuration dialog of the speech node: one tab with a JSON editor for the request
 * body and a drop-down of response mappers for the result format. loadSettingsFrom copies stored
 * values into a CreateSpeechNodeSettings instance and from it into the widgets. saveSettingsTo
 * goes the other way and validates before writing.
 */
package com.bratavan.nodes.openai.v1.operation.createspeech;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateSpeechNodeDialog extends NodeDialogPane {

  /**
   * Staging object between the widgets and the settings store; widget values always pass through
   * it.
   */
  private final CreateSpeechNodeSettings nodeSettings;

  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;

  CreateSpeechNodeDialog() {
    this.nodeSettings = new CreateSpeechNodeSettings();
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill and
    // anchor before adding components.
    final var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;

    // body
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var label = new LabelButton("Body:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the middle column, so labels and editors line up in columns 0 and 2 on
    // both rows.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    final var textArea = new RSyntaxTextArea();
    textArea.setCodeFoldingEnabled(true);
    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    textArea.setAntiAliasingEnabled(true);
    this.body = new RTextScrollPane(textArea);
    // Preferred editor size of 400 by 300 pixels; extra width is taken through weightx 1 with
    // horizontal fill.
    this.body.setPreferredSize(new Dimension(400, 300));
    panel.add(this.body, c);
    c.gridy++;

    // result format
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
    // The combo holds the mapper objects themselves, and the renderer decides how each one is
    // shown.
    this.resultFormat = new JComboBox<>(CreateSpeechNodeSettings.MAPPERS);
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);
    c.gridy++;

    return panel;
  }

  private void updateComponents() {

  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    this.nodeSettings.body(this.body.getTextArea().getText());
    // The selection is stored by identifier, which getResponseMapper later maps back to the same
    // mapper.
    this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
    // Validation comes before saving, so an invalid result format throws and nothing is written to
    // the settings.
    this.nodeSettings.validateSettings();
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    this.nodeSettings.loadSettingsFrom(settings);
    this.body.getTextArea().setText(this.nodeSettings.body());
    // Selects the instance taken from MAPPERS, which is the same object the combo already holds. A
    // stored identifier with no matching mapper throws here.
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
    updateComponents();
  }

}
