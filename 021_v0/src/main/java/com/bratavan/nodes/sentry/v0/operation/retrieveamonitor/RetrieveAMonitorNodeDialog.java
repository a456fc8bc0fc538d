/*
 * Builds the Swing options tab for retrieving one monitor, and moves values between its widgets
 * and a RetrieveAMonitorNodeSettings instance. loadSettingsFrom fills the settings object from the
 * stored configuration, then copies each value into its widget. saveSettingsTo does the reverse,
 * validates, and writes the result. The environment row is the only optional one: its checkbox
 * decides whether the ArrayInput is editable, and updateComponents brings the two back in line
 * after each toggle and after loading.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveamonitor;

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

class RetrieveAMonitorNodeDialog extends NodeDialogPane {

  /**
   * Holds values only while they pass between the widgets and the stored settings. It is reused
   * for every load and save, so no state is kept in it between dialog openings beyond what
   * loadSettingsFrom overwrites.
   */
  private final RetrieveAMonitorNodeSettings nodeSettings = new RetrieveAMonitorNodeSettings();

  private JTextField organizationIdOrSlug;

  private JTextField monitorIdOrSlug;

  private ArrayInput environment;
  private JCheckBox environmentEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  RetrieveAMonitorNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out a three-column grid with one row per setting: a right-aligned label, a middle cell,
   * and an input that takes all spare width. The middle cell holds the environment checkbox or an
   * empty JLabel placeholder. After each row the constraints go back to gridx 0, weightx 0, no
   * fill and an east anchor, so the next label is not stretched.
   */
  private Component createOptionsPanel() {
    var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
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

    var monitorIdOrSlugLabel = new LabelButton("Monitor Id or Slug:");
    panel.add(monitorIdOrSlugLabel, c);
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

    var environmentLabel = new LabelButton("Environment:");
    panel.add(environmentLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    environmentEnabled = new JCheckBox();
    environmentEnabled.addActionListener(e -> updateComponents());
    // Clicking the label flips the checkbox too. Both paths end in updateComponents, so the
    // input's enabled state follows either way.
    environmentLabel.addActionListener(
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
    // The combo box lists the mappers in MAPPERS order. saveSettingsTo stores the selected
    // mapper's identifier, not its index.
    resultFormat = new JComboBox<>(RetrieveAMonitorNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  /**
   * Only the editability changes. Values typed while enabled are kept, and they are still saved
   * when the checkbox is off.
   */
  private void updateComponents() {
    environment.setEnabled(environmentEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.monitorIdOrSlug(monitorIdOrSlug.getText());
    nodeSettings.environment(environment.getValues());
    nodeSettings.environmentEnabled(environmentEnabled.isSelected());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validating before writing means an empty organization or monitor field raises
    // InvalidSettingsException, and nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    monitorIdOrSlug.setText(nodeSettings.monitorIdOrSlug());
    environment.setValues(nodeSettings.environment());
    environmentEnabled.setSelected(nodeSettings.environmentEnabled());
    // Selects the mapper whose identifier matches the stored format. getResponseMapper throws if
    // none matches.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // Needed because setSelected does not fire the checkbox's action listener, so without this the
    // input's enabled state would not reflect the loaded value.
    updateComponents();
  }
}
