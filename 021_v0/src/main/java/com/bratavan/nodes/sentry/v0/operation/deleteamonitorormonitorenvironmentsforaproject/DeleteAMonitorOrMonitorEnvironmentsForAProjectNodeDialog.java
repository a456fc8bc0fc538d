/*
 * Builds the node's configuration dialog, a single "Options" tab in which each setting gets one
 * grid row. A private settings object carries values between the widgets and the framework's
 * NodeSettings: loading fills the settings object first and then the widgets, and saving copies
 * the widgets back and validates before writing. The environment field is optional and is guarded
 * by a checkbox. updateComponents keeps the field's enabled state in line with the checkbox after
 * every toggle and after every load.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteamonitorormonitorenvironmentsforaproject;

import com.bratavan.nodes.sentry.v0.ArrayInput;
import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeDialog extends NodeDialogPane {

  /**
   * Staging copy of the options used only by this dialog. The model keeps its own instance, so
   * values reach it only through the NodeSettings written in saveSettingsTo.
   */
  private final DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeSettings nodeSettings = new DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeSettings();

  private JTextField organizationIdOrSlug;

  private JTextField projectIdOrSlug;

  private JTextField monitorIdOrSlug;

  private ArrayInput environment;

  private JCheckBox environmentEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Every row uses three grid columns. Column 0 holds the right-aligned label, column 1 holds
   * either an empty placeholder or the enable checkbox, and column 2 holds the input, which
   * stretches (weightx 1). After each row, gridy is incremented and gridx goes back to 0.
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
    final LabelButton label0 = new LabelButton("Organization Id or Slug:");
    panel.add(label0, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the checkbox column, so the required fields' inputs line up with the
    // optional environment input.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton label1 = new LabelButton("Project Id or Slug:");
    panel.add(label1, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    projectIdOrSlug = new JTextField(30);
    panel.add(projectIdOrSlug, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton label2 = new LabelButton("Monitor Id or Slug:");
    panel.add(label2, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    monitorIdOrSlug = new JTextField(30);
    panel.add(monitorIdOrSlug, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton label3 = new LabelButton("Environment:");
    panel.add(label3, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    environmentEnabled = new JCheckBox();
    environmentEnabled.addActionListener(e -> updateComponents());
    // Clicking the label also toggles the checkbox. A programmatic setSelected fires no
    // ActionEvent, so updateComponents has to be called here explicitly.
    label3.addActionListener(
        e -> {
          environmentEnabled.setSelected(!environmentEnabled.isSelected());
          updateComponents();
        });
    panel.add(environmentEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    environment = new ArrayInput();
    panel.add(environment, c);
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
    // The combo lists the MAPPERS array from the settings class. saveSettingsTo casts the selected
    // item back to ResponseMapper and stores only its identifier.
    resultFormat = new JComboBox<>(DeleteAMonitorOrMonitorEnvironmentsForAProjectNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;
    return panel;
  }

  /**
   * The environment input is the only widget controlled by a toggle. Every other input stays
   * enabled.
   */
  private void updateComponents() {
    environment.setEnabled(environmentEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
    nodeSettings.environment(environment.getValues());
    nodeSettings.environmentEnabled(environmentEnabled.isSelected());
    // The cast is needed because getSelectedItem returns Object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    // The settings object is loaded first, so the widgets below read values that already fell back
    // to their defaults for missing keys.
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
    monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
    environment.setValues(nodeSettings.environment());
    environmentEnabled.setSelected(nodeSettings.environmentEnabled());
    // getResponseMapper throws if the stored identifier matches no mapper, and that would abort
    // opening the dialog.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // This call is required because setSelected above fires no action event. Without it, the
    // environment input would keep the enabled state it had before the load.
    updateComponents();
  }
}
