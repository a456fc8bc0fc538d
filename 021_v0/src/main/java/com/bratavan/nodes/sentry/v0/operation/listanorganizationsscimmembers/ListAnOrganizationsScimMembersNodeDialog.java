/*
 * Builds the settings dialog for the SCIM member listing node as a single Options tab. The tab has
 * one row per request parameter plus a result format chooser. Each optional parameter (start
 * index, count, filter, excluded attributes) pairs its input with a checkbox, and clicking the box
 * or its label re-runs updateComponents so the input is enabled only while the box is ticked.
 * Saving copies every widget into a private settings object, validates it and writes it out.
 * Loading reads that object in, fills the widgets and then refreshes their enabled state.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsscimmembers;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class ListAnOrganizationsScimMembersNodeDialog extends NodeDialogPane {

  /**
   * Used as a staging area for both save and load; widget values reach the framework only through
   * its saveSettingsTo.
   */
  private final ListAnOrganizationsScimMembersNodeSettings nodeSettings = new ListAnOrganizationsScimMembersNodeSettings();

  private JTextField organizationIdOrSlug;

  /**
   * Each optional parameter keeps its value widget and its on/off checkbox as separate fields, and
   * both are saved. The value is stored even while the box is unticked, so re-enabling the
   * parameter restores the last entry.
   */
  private JSpinner startIndex;
  private JCheckBox startIndexEnabled;
  private JSpinner count;
  private JCheckBox countEnabled;
  private JTextField filter;
  private JCheckBox filterEnabled;
  private ArrayInput excludedAttributes;
  private JCheckBox excludedAttributesEnabled;

  /**
   * Holds the ResponseMapper objects themselves, but saving stores only the selected mapper's
   * identifier.
   */
  private JComboBox<ResponseMapper> resultFormat;

  ListAnOrganizationsScimMembersNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays the form out on a three-column grid: a right-aligned label, then a left-aligned checkbox
   * or empty placeholder, then the input. Only the input gets weightx 1 and horizontal fill, so it
   * absorbs any extra width. Each row resets gridx, weightx, fill and anchor because the one
   * constraints object is reused and would otherwise carry the previous row's stretch into the
   * label column.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 2, 2);

    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    // The empty label fills the checkbox column for this mandatory field, so the text field still
    // lands in column 2 and lines up with the optional rows.
    panel.add(new JLabel(""), constraints);

    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, constraints);

    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    LabelButton startIndexLabel = new LabelButton("Start Index:");
    panel.add(startIndexLabel, constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    startIndexEnabled = new JCheckBox();
    // Only user clicks fire this action. The setSelected calls made during loading do not fire it,
    // which is why loadSettingsFrom calls updateComponents itself.
    startIndexEnabled.addActionListener(e -> updateComponents());
    // Clicking the label flips the checkbox and refreshes enabling explicitly, since setSelected
    // does not raise the checkbox's own action listener.
    startIndexLabel.addActionListener(e -> {
      startIndexEnabled.setSelected(!startIndexEnabled.isSelected());
      updateComponents();
    });
    panel.add(startIndexEnabled, constraints);

    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The spinner is bounded by the settings class's minimum and maximum and steps by 1.
    startIndex = new JSpinner(new SpinnerNumberModel(
        ListAnOrganizationsScimMembersNodeSettings.START_INDEX_DEFAULT_VALUE,
        ListAnOrganizationsScimMembersNodeSettings.START_INDEX_MINIMUM_VALUE,
        ListAnOrganizationsScimMembersNodeSettings.START_INDEX_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(startIndex, constraints);

    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    LabelButton countLabel = new LabelButton("Count:");
    panel.add(countLabel, constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    countEnabled = new JCheckBox();
    countEnabled.addActionListener(e -> updateComponents());
    countLabel.addActionListener(e -> {
      countEnabled.setSelected(!countEnabled.isSelected());
      updateComponents();
    });
    panel.add(countEnabled, constraints);

    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    count = new JSpinner(new SpinnerNumberModel(
        ListAnOrganizationsScimMembersNodeSettings.COUNT_DEFAULT_VALUE,
        ListAnOrganizationsScimMembersNodeSettings.COUNT_MINIMUM_VALUE,
        ListAnOrganizationsScimMembersNodeSettings.COUNT_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(count, constraints);

    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    LabelButton filterLabel = new LabelButton("Filter:");
    panel.add(filterLabel, constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    filterEnabled = new JCheckBox();
    filterEnabled.addActionListener(e -> updateComponents());
    filterLabel.addActionListener(e -> {
      filterEnabled.setSelected(!filterEnabled.isSelected());
      updateComponents();
    });
    panel.add(filterEnabled, constraints);

    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    filter = new JTextField(30);
    panel.add(filter, constraints);

    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    LabelButton excludedAttributesLabel = new LabelButton("Excluded Attributes:");
    panel.add(excludedAttributesLabel, constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    excludedAttributesEnabled = new JCheckBox();
    excludedAttributesEnabled.addActionListener(e -> updateComponents());
    excludedAttributesLabel.addActionListener(e -> {
      excludedAttributesEnabled.setSelected(!excludedAttributesEnabled.isSelected());
      updateComponents();
    });
    panel.add(excludedAttributesEnabled, constraints);

    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The entries are read back as an array via getValues, and the model adds each entry as its
    // own query parameter.
    excludedAttributes = new ArrayInput();
    panel.add(excludedAttributes, constraints);

    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), constraints);

    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);

    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The combo offers the fixed MAPPERS list, and the custom renderer decides how each mapper is
    // displayed.
    resultFormat = new JComboBox<>(ListAnOrganizationsScimMembersNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, constraints);

    constraints.gridy++;

    return panel;
  }

  /**
   * Mirrors each checkbox onto its input so a greyed field shows the parameter will be left out of
   * the request. It changes only the enabled state, never values.
   */
  private void updateComponents() {
    startIndex.setEnabled(startIndexEnabled.isSelected());
    count.setEnabled(countEnabled.isSelected());
    filter.setEnabled(filterEnabled.isSelected());
    excludedAttributes.setEnabled(excludedAttributesEnabled.isSelected());
  }

  /**
   * Copies every widget into the settings object before validating, so validation sees the
   * dialog's current values. If validateSettings throws, the exception propagates and nothing is
   * written to settings.
   */
  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.startIndex((Integer) startIndex.getValue());
    nodeSettings.startIndexEnabled(startIndexEnabled.isSelected());
    nodeSettings.count((Integer) count.getValue());
    nodeSettings.countEnabled(countEnabled.isSelected());
    nodeSettings.filter(filter.getText());
    nodeSettings.filterEnabled(filterEnabled.isSelected());
    nodeSettings.excludedAttributes(excludedAttributes.getValues());
    nodeSettings.excludedAttributesEnabled(excludedAttributesEnabled.isSelected());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Fills the settings object first, then pushes each value into its widget. updateComponents must
   * run last so the enabled states match the restored checkboxes.
   */
  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    startIndex.setValue(nodeSettings.startIndex());
    startIndexEnabled.setSelected(nodeSettings.startIndexEnabled());
    count.setValue(nodeSettings.count());
    countEnabled.setSelected(nodeSettings.countEnabled());
    filter.setText(nodeSettings.filter());
    filterEnabled.setSelected(nodeSettings.filterEnabled());
    excludedAttributes.setValues(nodeSettings.excludedAttributes());
    excludedAttributesEnabled.setSelected(nodeSettings.excludedAttributesEnabled());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
