/*
 * Builds the options dialog that edits three node settings: a project id, a JSON request body in a
 * syntax-highlighted editor, and a result format picked from the mappers the settings class
 * offers. Each setting takes one grid row: a right-aligned label, an empty spacer label, then the
 * control, which stretches horizontally. Loading copies the stored settings into the controls.
 * Saving copies the controls back into a private settings object, validates it, and only then
 * writes it out.
 */
package com.bratavan.nodes.openai.v1.operation.createprojectserviceaccount;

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
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class CreateProjectServiceAccountNodeDialog extends NodeDialogPane {

  // fields
  private final CreateProjectServiceAccountNodeSettings nodeSettings = new CreateProjectServiceAccountNodeSettings();
  private JTextField projectId;
  private RTextScrollPane body;

  private JComboBox<ResponseMapper> resultFormat;

  CreateProjectServiceAccountNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  // create the dialog UI
  private Component createOptionsPanel() {
    var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    var c = new GridBagConstraints();
    // One GridBagConstraints object is reused for every cell, so each row must reset gridx,
    // weightx, fill and anchor before adding its label.
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    {
      var label = new LabelButton("Project Id:");
      panel.add(label, c);
    }
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills column 1, so every control lands in column 2 and the controls line up.
    panel.add(new JLabel(""), c);
    c.gridx++;
    // Only the control column gets weightx 1, so any extra dialog width goes to the controls and
    // not to the labels.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    {
      projectId = new JTextField(30);
      panel.add(projectId, c);
    }

    // Starts the next row and restores the label-column constraints changed for the previous
    // control.
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    {
      var l = new LabelButton("Body:");
      panel.add(l, c);
    }
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    {
      var textArea = new RSyntaxTextArea();
      textArea.setCodeFoldingEnabled(true);
      textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
      textArea.setAntiAliasingEnabled(true);
      body = new RTextScrollPane(textArea);
      // Sets a 400 by 300 pixel preferred size so the JSON editor opens at a usable size.
      body.setPreferredSize(new Dimension(400, 300));
      panel.add(body, c);
    }

    // result format
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    {
      var l = new LabelButton("Result Format:");
      panel.add(l, c);
    }
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The combo box holds the same mapper instances as MAPPERS, so setSelectedItem in
    // loadSettingsFrom can match the object returned by getResponseMapper.
    resultFormat = new JComboBox<>(CreateProjectServiceAccountNodeSettings.MAPPERS);
    // The custom renderer decides how each mapper is shown in the list.
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  // enable/disable UI controls
  private void updateComponents() {}

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Validation runs before saving, so invalid input throws InvalidSettingsException and nothing
    // is written to settings.
    nodeSettings.projectId(projectId.getText());
    nodeSettings.body(body.getTextArea().getText());
    // The selection is stored as the mapper's identifier string, not as the mapper object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    projectId.setText(nodeSettings.projectId());
    body.getTextArea().setText(nodeSettings.body());
    // getResponseMapper throws if the stored format matches no mapper, and then this dialog does
    // not open with the stored values.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
