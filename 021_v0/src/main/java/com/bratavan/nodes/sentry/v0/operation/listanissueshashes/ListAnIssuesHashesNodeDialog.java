/*
 * Provides the settings dialog for the node that lists an issue's hashes, with one "Options" tab
 * for the organization id or slug, the issue id, an optional cursor and the result format.
 * loadSettingsFrom copies stored settings into the widgets through a private settings object, then
 * refreshes whether the cursor field is enabled. saveSettingsTo goes the other way: it copies
 * widget values into that object, validates them, and only then writes them out. Each row is laid
 * out in three GridBagLayout columns: a label, a checkbox slot, and a field that stretches
 * horizontally.
 */
package com.bratavan.nodes.sentry.v0.operation.listanissueshashes;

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

class ListAnIssuesHashesNodeDialog extends NodeDialogPane {

  /**
   * Acts as a buffer between the widgets and KNIME's settings: each load overwrites it, and each
   * save refills it before writing.
   */
  private final ListAnIssuesHashesNodeSettings nodeSettings =
      new ListAnIssuesHashesNodeSettings();

  private JTextField organizationIdOrSlug;
  private JTextField issueId;
  private JTextField cursor;
  /**
   * Decides whether the cursor is sent with the request, and also controls whether the cursor text
   * field can be edited.
   */
  private JCheckBox cursorEnabled;

  /**
   * Offers the same MAPPERS array that the settings search by identifier, so any selection can be
   * found again when loading or executing.
   */
  private JComboBox<ResponseMapper> resultFormat;

  ListAnIssuesHashesNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // A single constraints object is reused for every row, so each row resets gridx, weightx, fill
    // and anchor, which would otherwise carry over from the previous row.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // An empty label fills the middle column so this text field lines up in column three with the
    // cursor field, whose row puts a checkbox in that slot.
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

    final LabelButton issueIdLabel = new LabelButton("Issue Id:");
    panel.add(issueIdLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    issueId = new JTextField(30);
    panel.add(issueId, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    final LabelButton cursorLabel = new LabelButton("Cursor:");
    panel.add(cursorLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    cursorEnabled = new JCheckBox();
    cursorEnabled.addActionListener(e -> updateComponents());
    // Clicking the label also toggles the checkbox. JCheckBox.setSelected fires no ActionEvent, so
    // updateComponents has to be called here explicitly.
    cursorLabel.addActionListener(e -> {
      cursorEnabled.setSelected(!cursorEnabled.isSelected());
      updateComponents();
    });
    panel.add(cursorEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    cursor = new JTextField(30);
    panel.add(cursor, c);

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
    resultFormat = new JComboBox<>(ListAnIssuesHashesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {
    // Disabling the field keeps its text, so a cursor typed earlier is still saved and comes back
    // when the box is ticked again.
    cursor.setEnabled(cursorEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Text is passed on as typed, so an empty field reaches validateSettings, which rejects it for
    // organization and issue.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.issueId(issueId.getText());
    nodeSettings.cursor(cursor.getText());
    nodeSettings.cursorEnabled(cursorEnabled.isSelected());
    // Only the mapper's identifier is stored; getResponseMapper later turns it back into the
    // mapper object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validation runs before writing, so a missing required value throws InvalidSettingsException
    // and nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    issueId.setText(nodeSettings.issueId());
    cursor.setText(nodeSettings.cursor());
    cursorEnabled.setSelected(nodeSettings.cursorEnabled());
    // The selected item is the mapper found by the stored identifier; getResponseMapper throws if
    // no mapper has that identifier.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // Needed because the checkbox was set in code, which fires no action listener, so the cursor
    // field would otherwise keep its old enabled state.
    updateComponents();
  }

}
