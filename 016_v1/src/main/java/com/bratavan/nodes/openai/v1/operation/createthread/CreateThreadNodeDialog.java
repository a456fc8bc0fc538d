/*
 * Builds the node's single "Options" tab, with rows for the OpenAI-Beta header value, a JSON
 * editor for the request body, and the result format, and moves values between these widgets and a
 * CreateThreadNodeSettings instance. Loading reads the stored settings into that instance and then
 * pushes its values into the widgets. Saving does the reverse: it copies widget values into the
 * instance, validates them, and only then writes them out. A validation failure aborts the save,
 * so the dialog cannot store an empty body or one that fails the schema.
 */
package com.bratavan.nodes.openai.v1.operation.createthread;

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

class CreateThreadNodeDialog extends NodeDialogPane {

  /**
   * Holds values between the widgets and the NodeSettings objects. Save fills it from the widgets
   * and then validates it, while load fills it from the settings before updating the widgets.
   */
  private final CreateThreadNodeSettings nodeSettings = new CreateThreadNodeSettings();

  private JComboBox<String> openAIBeta;
  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;

  CreateThreadNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    var c = new GridBagConstraints();
    // Each row uses three grid columns: a right-aligned label at x=0, an empty JLabel spacer at
    // x=1, and the input at x=2. Only the input gets weightx 1.0, so it alone absorbs extra width.
    c.insets = new Insets(2, 2, 2, 2);

    // Row: OpenAI Beta
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var openAIBetaLabel = new LabelButton("OpenAI Beta:");
    panel.add(openAIBetaLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The combo is filled from the same array whose first entry is the settings default, so the
    // default is always one of the listed choices.
    openAIBeta = new JComboBox<>(CreateThreadNodeSettings.OPEN_AI_BETA_VALUES);
    panel.add(openAIBeta, c);

    // Row: Body
    c.gridy++;
    // The constraints object is reused for every row. weightx, fill and anchor must be reset here,
    // or the next label would inherit the previous input's horizontal fill and weight.
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    var bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyTextArea.setAntiAliasingEnabled(true);
    this.body = new RTextScrollPane(bodyTextArea);
    // The JSON syntax style and code folding only affect editing. The text is sent as typed and is
    // checked against the schema only when saving.
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);

    // Row: Result Format
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    var resultFormatLabel = new LabelButton("Result Format:");
    panel.add(resultFormatLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(CreateThreadNodeSettings.MAPPERS);
    // The renderer controls how each ResponseMapper object is displayed in the list.
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  private void updateComponents() {

  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.openAIBeta((String)openAIBeta.getSelectedItem());
    nodeSettings.body(body.getTextArea().getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validation must run before the write. The InvalidSettingsException it throws, for example
    // for an empty body, stops the dialog from storing the settings.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    // On a non-editable JComboBox, a value that is not among the listed items leaves the current
    // selection unchanged.
    openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
    body.getTextArea().setText(nodeSettings.body());
    // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
