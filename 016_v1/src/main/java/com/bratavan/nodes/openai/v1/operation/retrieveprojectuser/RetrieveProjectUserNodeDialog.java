/*
 * Builds the node's configuration dialog: a single "Options" tab with three rows for project id,
 * user id and result format, laid out on a GridBagLayout grid. Each row has a label, an empty
 * spacer label and an input. On save, the field values are copied into a private settings object,
 * validated and written out. On load, the stored settings are read into that object and pushed
 * back into the fields.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveprojectuser;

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

class RetrieveProjectUserNodeDialog extends NodeDialogPane {

  /**
   * Staging copy between the Swing fields and the framework's settings; it is a separate instance
   * from the model's, so the two only exchange values through saved NodeSettings.
   */
  private final RetrieveProjectUserNodeSettings nodeSettings = new RetrieveProjectUserNodeSettings();
  private JTextField projectId;
  private JTextField userId;
  private JComboBox<ResponseMapper> resultFormat;

  RetrieveProjectUserNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill and
    // anchor; without that, the HORIZONTAL fill and weight 1 of the previous input would carry
    // into the next label cell.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton projectLabel = new LabelButton("Project Id:");
    panel.add(projectLabel, c);
    c.gridx += 1;
    c.anchor = GridBagConstraints.WEST;
    // Empty label occupies the middle column so every input lands in column 2, keeping the three
    // inputs aligned.
    panel.add(new JLabel(""), c);
    c.gridx += 1;
    // Only the input column gets weight 1, so any extra dialog width goes to the text field or
    // combo box and not to the labels.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    projectId = new JTextField(30);
    panel.add(projectId, c);
    c.gridy += 1;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton userLabel = new LabelButton("User Id:");
    panel.add(userLabel, c);
    c.gridx += 1;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx += 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    userId = new JTextField(30);
    panel.add(userId, c);
    c.gridy += 1;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx += 1;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx += 1;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The choices are the shared static MAPPERS array, so the combo holds the same instances that
    // getResponseMapper returns, and setSelectedItem on load can find them.
    resultFormat = new JComboBox<>(RetrieveProjectUserNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy += 1;
    
    return panel;
  }
  
  /**
   * Called at the end of loading; with no fields depending on one another it has nothing to
   * refresh.
   */
  private void updateComponents() {
    // No dependent views
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.projectId(projectId.getText());
    nodeSettings.userId(userId.getText());
    // Only the mapper's identifier string is stored; the object is looked up again from MAPPERS
    // when needed.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an empty project or user id makes the save throw
    // InvalidSettingsException and nothing is written to settings.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    projectId.setText(nodeSettings.projectId());
    userId.setText(nodeSettings.userId());
    // getResponseMapper resolves the loaded identifier against MAPPERS and throws
    // NoSuchElementException if no entry matches.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
