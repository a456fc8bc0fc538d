/*
 * Builds the node's "Options" dialog: one grid with a row each for project id, key id and result
 * format, and keeps those widgets in step with a private settings holder. loadSettingsFrom fills
 * the holder from stored settings and copies its values into the widgets. saveSettingsTo copies
 * the widgets back into the holder, validates it, and only then writes it out.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectapikey;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class RetrieveProjectApiKeyNodeDialog extends NodeDialogPane {

  private final RetrieveProjectApiKeyNodeSettings nodeSettings = new RetrieveProjectApiKeyNodeSettings();

  private JTextField projectId;
  private JTextField keyId;
  private JComboBox<ResponseMapper> resultFormat;

  RetrieveProjectApiKeyNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Each row uses the same three-column pattern: an east-anchored label with weight 0, an empty
   * JLabel spacer in column 1, and the input in column 2 with weightx 1 and horizontal fill. When
   * the dialog is resized, only the inputs widen. The constraint object is reused, so every field
   * changed for one cell must be reset for the next.
   */
  private Component createOptionsPanel() {

    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var projectIdLabel = new LabelButton("Project Id:");
    panel.add(projectIdLabel, c);
    c.gridx++;

    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;

    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    projectId = new JTextField(30);
    panel.add(projectId, c);

    // Starting a new row requires resetting gridx to 0 and restoring weight, fill and anchor,
    // which the previous row's input cell left at 1, HORIZONTAL and WEST.
    c.gridy++;
    c.gridx = 0;

    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var keyIdLabel = new LabelButton("Key Id:");
    panel.add(keyIdLabel, c);
    c.gridx++;

    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;

    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    keyId = new JTextField(30);
    panel.add(keyId, c);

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
    // The choices come straight from the settings' MAPPERS array, so every item is a
    // ResponseMapper. This makes the cast in saveSettingsTo hold.
    resultFormat = new JComboBox<>(RetrieveProjectApiKeyNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  @SuppressWarnings("java:S1186")
  private void updateComponents() {
    // no dependent components to update
  }


  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {

    nodeSettings.projectId(projectId.getText());

    nodeSettings.keyId(keyId.getText());

    // Only the mapper's identifier string is stored. On load it is turned back into a mapper
    // object by getResponseMapper.
    nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

    // Validation runs before anything is written. An empty text field (getText returns "") raises
    // InvalidSettingsException, and the settings are not saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {

    nodeSettings.loadSettingsFrom(settings);

    projectId.setText(nodeSettings.projectId());

    keyId.setText(nodeSettings.keyId());

    // This selects the mapper whose identifier matches the stored format. If no mapper matches,
    // getResponseMapper throws.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
