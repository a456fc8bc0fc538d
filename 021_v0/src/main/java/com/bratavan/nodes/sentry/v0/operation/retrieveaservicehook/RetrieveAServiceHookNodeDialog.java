/*
 * Builds the configuration dialog with three text fields for the organization, project and hook
 * identifiers and a drop-down of result formats, and copies their values to and from a
 * RetrieveAServiceHookNodeSettings instance. On load the stored settings fill the fields. On save
 * the field text is written back into the same settings object and validated, and only then
 * persisted, so an empty field keeps the dialog from saving. The panel is built once in the
 * constructor, so the fields exist before any load or save call.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaservicehook;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class RetrieveAServiceHookNodeDialog extends NodeDialogPane {

  /**
   * Scratch settings object reused for every load and save; it holds the last loaded or entered
   * values, not the node model's own instance.
   */
  private final RetrieveAServiceHookNodeSettings nodeSettings = new RetrieveAServiceHookNodeSettings();

  private JTextField organizationIdOrSlug;
  private JTextField projectIdOrSlug;
  private JTextField hookId;
  private JComboBox<ResponseMapper> resultFormat;

  @SuppressWarnings("nls")
  RetrieveAServiceHookNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out one row per setting in a three-column grid: a right-aligned label, an empty spacer
   * label, and the input, which alone gets horizontal weight so only the inputs widen with the
   * dialog. The constraints object is shared by all rows, so each row resets gridx, weightx, fill
   * and anchor before adding its label.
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
    LabelButton organizationIdLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdLabel, c);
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
    LabelButton projectIdLabel = new LabelButton("Project Id or Slug:");
    panel.add(projectIdLabel, c);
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
    LabelButton hookIdLabel = new LabelButton("Hook Id:");
    panel.add(hookIdLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    hookId = new JTextField(30);
    panel.add(hookId, c);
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
    // Choices come from the shared MAPPERS array, so its order sets the list order and its first
    // entry is the initial selection.
    resultFormat = new JComboBox<>(RetrieveAServiceHookNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;
    return panel;
  }

  @SuppressWarnings("unused")
  private void updateComponents() {
    // empty
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Field text is stored unchanged, so an empty field becomes an empty string, which
    // validateSettings then rejects.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    nodeSettings.hookId(hookId.getText());
    // The settings keep only the mapper's identifier string; loading turns it back into a mapper
    // by matching that identifier against MAPPERS.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an InvalidSettingsException stops the save and leaves the
    // target settings unwritten.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
    hookId.setText(nodeSettings.hookId());
    // getResponseMapper throws when the stored identifier matches no entry in MAPPERS, so an
    // unknown result format fails while the dialog opens.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
