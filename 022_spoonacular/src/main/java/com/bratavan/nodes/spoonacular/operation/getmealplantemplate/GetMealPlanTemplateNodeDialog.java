/*
 * Builds the node's Options tab as a four-row grid for username, id, hash and result format, and
 * moves values between these widgets and a private settings object. Loading reads the stored
 * settings into that object and then into the widgets. Saving reads the widgets into it,
 * validates, and only then writes, so an empty username, hash or format stops the save.
 */
package com.bratavan.nodes.spoonacular.operation.getmealplantemplate;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetMealPlanTemplateNodeDialog extends NodeDialogPane {

  /**
   * Scratch copy that only carries values between the widgets and the KNIME settings store; the
   * node model keeps its own separate instance.
   */
  private final GetMealPlanTemplateNodeSettings nodeSettings = new GetMealPlanTemplateNodeSettings();

  private JTextField username;

  private JSpinner id;

  private JTextField hash;

  private JComboBox<ResponseMapper> resultFormat;

  GetMealPlanTemplateNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // Every row follows the same pattern: a non-stretching, east-aligned label in column 0, an
    // empty label as spacer in column 1, and the input in column 2 with weightx 1.0 so it takes
    // the extra width.
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton usernameLabel = new LabelButton("Username:");
    panel.add(usernameLabel, c);
    c.gridx++;

    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    username = new JTextField(30);
    panel.add(username, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton idLabel = new LabelButton("Id:");
    panel.add(idLabel, c);
    c.gridx++;

    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The null minimum and maximum from the settings leave the spinner unbounded; the Integer
    // default and step keep getValue returning an Integer, which saveSettingsTo casts.
    id = new JSpinner(new SpinnerNumberModel(
      GetMealPlanTemplateNodeSettings.ID_DEFAULT_VALUE,
      GetMealPlanTemplateNodeSettings.ID_MINIMUM_VALUE,
      GetMealPlanTemplateNodeSettings.ID_MAXIMUM_VALUE,
      Integer.valueOf(1)
    ));
    panel.add(id, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton hashLabel = new LabelButton("Hash:");
    panel.add(hashLabel, c);
    c.gridx++;

    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    hash = new JTextField(30);
    panel.add(hash, c);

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
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The combo holds the mapper objects themselves, so selecting and restoring work by equality
    // with the entries of MAPPERS.
    resultFormat = new JComboBox<>(GetMealPlanTemplateNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.username(username.getText());
    nodeSettings.id(((Integer) id.getValue()).intValue());
    nodeSettings.hash(hash.getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validation runs before writing, so an InvalidSettingsException here aborts the save before
    // anything is written.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
    throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    username.setText(nodeSettings.username());
    id.setValue(nodeSettings.id());
    hash.setText(nodeSettings.hash());
    // If no entry of MAPPERS has the loaded format identifier, getResponseMapper throws here.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }

}
