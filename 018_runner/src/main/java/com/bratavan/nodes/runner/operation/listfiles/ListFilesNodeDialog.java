/*
 * Builds a one-tab node dialog with optional type, query, project and sort filters and a
 * result-format choice, laid out as rows of label, checkbox and input. Ticking a checkbox, or
 * clicking its label, runs updateComponents, which enables that row's input only while the box is
 * ticked. loadSettingsFrom first loads stored settings into nodeSettings and then pushes them into
 * the widgets. saveSettingsTo pulls the widgets into nodeSettings, validates, and writes only
 * after validation passes.
 */
package com.bratavan.nodes.runner.operation.listfiles;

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

class ListFilesNodeDialog extends NodeDialogPane {

  /**
   * This one instance is reused across loads and saves and holds the values most recently moved in
   * either direction.
   */
  private final ListFilesNodeSettings nodeSettings = new ListFilesNodeSettings();

  private JComboBox<String> type;

  /**
   * Like the other enable checkboxes, its state decides whether the matching input is editable and
   * is saved as the filter's enabled flag.
   */
  private JCheckBox typeEnabled;

  private JTextField q;

  private JCheckBox qEnabled;

  private JTextField project;

  private JCheckBox projectEnabled;

  private JComboBox<String> sort;

  private JCheckBox sortEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  ListFilesNodeDialog() {
    // The panel is created once, so widget fields are non-null whenever load or save runs.
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    GridBagConstraints c = new GridBagConstraints();
    // Two pixels of padding go around every cell. The constraints object is copied on each add, so
    // each row must reset the values set for earlier cells.
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    //type
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    // The label is a LabelButton so that clicking it can toggle the checkbox beside it.
    LabelButton label = new LabelButton("Type:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    typeEnabled = new JCheckBox();
    typeEnabled.addActionListener(e -> {
      updateComponents();
    });
    // setSelected does not fire action listeners, so this handler must call updateComponents
    // itself.
    label.addActionListener(e -> {
      typeEnabled.setSelected(!typeEnabled.isSelected());
      updateComponents();
    });
    panel.add(typeEnabled, c);

    c.gridx++;
    c.weightx = 1;
    // The input column alone takes spare width, so inputs grow when the dialog is widened.
    c.fill = GridBagConstraints.HORIZONTAL;
    type = new JComboBox<>(ListFilesNodeSettings.TYPE_VALUES);
    panel.add(type, c);

    c.gridy++;

    //query
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    label = new LabelButton("Query:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    qEnabled = new JCheckBox();
    qEnabled.addActionListener(e -> {
      updateComponents();
    });
    label.addActionListener(e -> {
      qEnabled.setSelected(!qEnabled.isSelected());
      updateComponents();
    });
    panel.add(qEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    q = new JTextField(30);
    panel.add(q, c);

    c.gridy++;

    // project
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    label = new LabelButton("Project:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    projectEnabled = new JCheckBox();
    projectEnabled.addActionListener(e -> {
      updateComponents();
    });
    label.addActionListener(e -> {
      projectEnabled.setSelected(!projectEnabled.isSelected());
      updateComponents();
    });
    panel.add(projectEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    project = new JTextField(30);
    panel.add(project, c);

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
    sort = new JComboBox<>(ListFilesNodeSettings.SORT_VALUES);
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
    // The empty label takes column 1 so the result-format combo box stays aligned with the filter
    // inputs.
    panel.add(new JLabel(""), c); // no enable/disable needed

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(ListFilesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  /**
   * Enabled state tracks the checkboxes only; disabled inputs keep their values.
   */
  private void updateComponents() {
    type.setEnabled(typeEnabled.isSelected());
    q.setEnabled(qEnabled.isSelected());
    project.setEnabled(projectEnabled.isSelected());
    sort.setEnabled(sortEnabled.isSelected());
  }

  protected void saveSettingsTo(
          NodeSettingsWO settings
  ) throws InvalidSettingsException {
    nodeSettings.type((String) type.getSelectedItem());
    nodeSettings.typeEnabled(typeEnabled.isSelected());
    // Text is read even from a disabled field, so the value is saved alongside a false enabled
    // flag.
    nodeSettings.q(q.getText());
    nodeSettings.qEnabled(qEnabled.isSelected());
    nodeSettings.project(project.getText());
    nodeSettings.projectEnabled(projectEnabled.isSelected());
    nodeSettings.sort((String) sort.getSelectedItem());
    nodeSettings.sortEnabled(sortEnabled.isSelected());
    // The mapper object is reduced to its identifier for storage.
    nodeSettings.resultFormat(
            ((ResponseMapper) resultFormat.getSelectedItem()).identifier()
    );
    // If validation throws, the method exits before saveSettingsTo, leaving the output settings
    // unwritten.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  protected void loadSettingsFrom(
          NodeSettingsRO settings, PortObjectSpec[] specs
  ) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    // Values not present in a non-editable combo box's list are ignored, so the previous selection
    // remains.
    type.setSelectedItem(nodeSettings.type());
    typeEnabled.setSelected(nodeSettings.typeEnabled());
    q.setText(nodeSettings.q());
    qEnabled.setSelected(nodeSettings.qEnabled());
    project.setText(nodeSettings.project());
    projectEnabled.setSelected(nodeSettings.projectEnabled());
    sort.setSelectedItem(nodeSettings.sort());
    sortEnabled.setSelected(nodeSettings.sortEnabled());
    // Matched against the MAPPERS entries, so the returned mapper must equal one of them to show
    // as selected.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // The checkbox states were set without firing events, so the inputs are synced here.
    updateComponents();
  }
}
