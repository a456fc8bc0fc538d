/*
 * Builds the Options tab of a Swing dialog for requesting spike protection notification actions.
 * It has one row per parameter: a required organization id or slug, optional project and
 * project-id-or-slug lists, an optional trigger type, and a result format picker. Each optional
 * row has a checkbox that enables its input, and clicking the row's label also toggles that
 * checkbox. When settings are loaded, the values go through a settings object into the components.
 * When settings are saved, they are copied from the components back into the same object,
 * validated, and written out.
 */
package com.bratavan.nodes.sentry.v0.operation.listspikeprotectionnotifications;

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

/**
 * Defines the dialog of the node.
 */
class ListSpikeProtectionNotificationsNodeDialog extends NodeDialogPane {

  /**
   * Used as a staging buffer between the Swing components and the NodeSettings in both the load
   * and save directions.
   */
  private final ListSpikeProtectionNotificationsNodeSettings nodeSettings = new ListSpikeProtectionNotificationsNodeSettings();

  private JTextField organizationIdOrSlug;

  /**
   * Multi-value input; its values become one query parameter each at execution time.
   */
  private ArrayInput project;

  private JCheckBox projectEnabled;

  private ArrayInput projectIdOrSlug;

  private JCheckBox projectIdOrSlugEnabled;

  private JTextField triggerType;

  private JCheckBox triggerTypeEnabled;

  /**
   * The combo box holds ResponseMapper objects themselves, so the selection is turned into a
   * string through identifier() on save.
   */
  private JComboBox<ResponseMapper> resultFormat;

  /** Creates a new dialog pane with default components. */
  ListSpikeProtectionNotificationsNodeDialog() {
    // The panel is built once in the constructor, so every component field is non-null before
    // either settings method runs.
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out a three-column grid: an east-anchored label, an optional enable checkbox, and an
   * input that stretches horizontally. One GridBagConstraints instance is mutated and reused for
   * every cell.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    // gridx and gridy are advanced by hand below, and weightx, fill and anchor are reset at the
    // start of each row, because the constraints object is shared.
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;

    //    *    organization_id_or_slug        [required]        : string
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton label0 = new LabelButton("Organization Id or Slug:");
    panel.add(label0, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // An empty label fills the checkbox column for required rows, so their inputs still line up in
    // the third column.
    panel.add(new JLabel(""), c);

    c.gridx++;
    // Only the input column takes extra width, so labels and checkboxes keep their preferred size
    // when the dialog is resized.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);

    //    * project                                optional        : array       uri = ["project"]
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton label1 = new LabelButton("Project:");
    panel.add(label1, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    projectEnabled = new JCheckBox();
    projectEnabled.addActionListener(e -> updateComponents());
    // Clicking the label flips the checkbox and then refreshes enablement. Calling setSelected
    // directly does not fire the checkbox's own action listener.
    label1.addActionListener(e -> {
      projectEnabled.setSelected(!projectEnabled.isSelected());
      updateComponents();
    });
    panel.add(projectEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    project = new ArrayInput();
    panel.add(project, c);

    //    * project_id_or_slug                     optional        : array       uri = ["project_id_or_slug"]
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton label2 = new LabelButton("Project Id or Slug:");
    panel.add(label2, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    projectIdOrSlugEnabled = new JCheckBox();
    projectIdOrSlugEnabled.addActionListener(e -> updateComponents());
    label2.addActionListener(e -> {
      projectIdOrSlugEnabled.setSelected(!projectIdOrSlugEnabled.isSelected());
      updateComponents();
    });
    panel.add(projectIdOrSlugEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    projectIdOrSlug = new ArrayInput();
    panel.add(projectIdOrSlug, c);

    //    * triggerType                            optional        : string
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton label3 = new LabelButton("Trigger Type:");
    panel.add(label3, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    triggerTypeEnabled = new JCheckBox();
    triggerTypeEnabled.addActionListener(e -> updateComponents());
    label3.addActionListener(e -> {
      triggerTypeEnabled.setSelected(!triggerTypeEnabled.isSelected());
      updateComponents();
    });
    panel.add(triggerTypeEnabled, c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    triggerType = new JTextField(30);
    panel.add(triggerType, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The choices come from the settings class's MAPPERS array, so the dialog offers exactly the
    // formats that getResponseMapper can resolve.
    resultFormat = new JComboBox<>(ListSpikeProtectionNotificationsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  /**
   * Enables each optional input only while its checkbox is ticked. The stored values are still
   * kept and saved when an input is disabled.
   */
  private void updateComponents() {
    project.setEnabled(projectEnabled.isSelected());
    projectIdOrSlug.setEnabled(projectIdOrSlugEnabled.isSelected());
    triggerType.setEnabled(triggerTypeEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // The order matters: all component values are copied first, then validateSettings runs, and
    // only then is anything written. An invalid required field throws before the NodeSettings are
    // touched.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.project(project.getValues());
    nodeSettings.projectEnabled(projectEnabled.isSelected());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getValues());
    nodeSettings.projectIdOrSlugEnabled(projectIdOrSlugEnabled.isSelected());
    nodeSettings.triggerType(triggerType.getText());
    nodeSettings.triggerTypeEnabled(triggerTypeEnabled.isSelected());
    // Assumes the selected item is a ResponseMapper, which holds because the combo box is filled
    // only from MAPPERS.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    // Settings are read into the staging object first, and the components are then filled from its
    // accessors.
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    project.setValues(nodeSettings.project());
    projectEnabled.setSelected(nodeSettings.projectEnabled());
    projectIdOrSlug.setValues(nodeSettings.projectIdOrSlug());
    projectIdOrSlugEnabled.setSelected(nodeSettings.projectIdOrSlugEnabled());
    triggerType.setText(nodeSettings.triggerType());
    triggerTypeEnabled.setSelected(nodeSettings.triggerTypeEnabled());
    // getResponseMapper throws if the stored format matches no mapper, so the dialog cannot select
    // an unknown format.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Refreshes input enablement explicitly, because the setSelected calls above do not trigger
    // the checkboxes' action listeners.
    updateComponents();
  }
}
