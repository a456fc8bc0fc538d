/*
 * Builds a one-tab node dialog with two optional filters, query and sort, plus a result-format
 * choice. Each filter row has a clickable label, a checkbox and an input, and updateComponents
 * enables each input only while its checkbox is ticked. loadSettingsFrom fills the shared
 * nodeSettings object from the stored settings and copies it into the widgets. saveSettingsTo
 * copies the widgets back into nodeSettings and validates them before writing.
 */
package com.bratavan.nodes.runner.operation.listexecutors;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class ListExecutorsNodeDialog extends NodeDialogPane {

  /**
   * Shared by load and save, this object carries values between the stored settings and the
   * widgets.
   */
  private final ListExecutorsNodeSettings nodeSettings = new ListExecutorsNodeSettings();

  private JTextField q;

  private JCheckBox qEnabled;

  private JComboBox<String> sort;

  private JCheckBox sortEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  ListExecutorsNodeDialog() {
    // All widgets are created here, before the framework calls load or save.
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    GridBagConstraints c = new GridBagConstraints();
    // The constraints object is copied by GridBagLayout on each add, so each row resets the fields
    // that earlier cells changed.
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;

    // query
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton label = new LabelButton("Query:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    qEnabled = new JCheckBox();
    qEnabled.addActionListener(e -> {
      updateComponents();
    });
    // setSelected fires no action event, so the label's handler refreshes the enabled state itself
    // after flipping the checkbox.
    label.addActionListener(e -> {
      qEnabled.setSelected(!qEnabled.isSelected());
      updateComponents();
    });
    panel.add(qEnabled, c);

    c.gridx++;
    // Weight 1 with horizontal fill lets this column take all spare width.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    q = new JTextField(30);
    panel.add(q, c);

    c.gridy++;

    // sort
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    label = new LabelButton("Sort:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    sortEnabled = new JCheckBox();
    sortEnabled.addActionListener(e -> {
      updateComponents();
    });
    label.addActionListener(e -> {
      sortEnabled.setSelected(!sortEnabled.isSelected());
      updateComponents();
    });
    panel.add(sortEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    sort = new JComboBox<>(ListExecutorsNodeSettings.SORT_VALUES);
    panel.add(sort, c);

    c.gridy++;

    //result format
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // This placeholder keeps the result-format combo box in column 2, under the other inputs.
    panel.add(new JLabel(""), c); // no enable/disable needed

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(ListExecutorsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {
    q.setEnabled(qEnabled.isSelected());
    sort.setEnabled(sortEnabled.isSelected());
  }

  protected void saveSettingsTo(
          NodeSettingsWO settings
  ) throws InvalidSettingsException {
    // Text and selection are saved even when a filter is unticked, together with its enabled flag.
    nodeSettings.q(q.getText());
    nodeSettings.qEnabled(qEnabled.isSelected());
    nodeSettings.sort((String) sort.getSelectedItem());
    nodeSettings.sortEnabled(sortEnabled.isSelected());
    // Only the identifier of the chosen mapper is stored.
    nodeSettings.resultFormat(
            ((ResponseMapper) resultFormat.getSelectedItem()).identifier()
    );
    // If validation throws, saveSettingsTo is skipped, so nothing is written.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  protected void loadSettingsFrom(
          NodeSettingsRO settings, PortObjectSpec[] specs
  ) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    q.setText(nodeSettings.q());
    qEnabled.setSelected(nodeSettings.qEnabled());
    // A sort value that is not in SORT_VALUES is ignored by the non-editable combo box, and the
    // previous selection stays.
    sort.setSelectedItem(nodeSettings.sort());
    sortEnabled.setSelected(nodeSettings.sortEnabled());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // Needed because the setSelected calls above do not notify the checkbox listeners.
    updateComponents();
  }
}
