/*
 * Builds the Swing options tab for the node and moves values between its three input widgets and a
 * private settings object. On load, stored settings are read into that object and copied into the
 * two text fields and the format combo box. On save, the widget values are written back and
 * checked, and only then stored. The combo box holds the same static mapper instances that
 * getResponseMapper returns, so selecting the loaded mapper matches an entry in the list.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievethelatesteventforanissue;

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

/**
 * <code>NodeDialog</code> for the "RetrieveTheLatestEventForAnIssue" Node.
 *
 */
@SuppressWarnings("serial")
class RetrieveTheLatestEventForAnIssueNodeDialog extends NodeDialogPane {

  /**
   * The dialog keeps its own instance, separate from the node model's, so edits reach the model
   * only through the saved settings.
   */
  private final RetrieveTheLatestEventForAnIssueNodeSettings nodeSettings =
      new RetrieveTheLatestEventForAnIssueNodeSettings();
  private JTextField organizationIdOrSlug;
  private JTextField issueId;
  private JComboBox<ResponseMapper> resultFormat;

  RetrieveTheLatestEventForAnIssueNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell, so each row resets gridx, weight, fill and
    // anchor before placing its label.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // Each row has three columns: a right-aligned label, an empty spacer label, and a field that
    // takes all extra width through weightx 1 and horizontal fill.
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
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
    LabelButton issueIdLabel = new LabelButton("Issue Id:");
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
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The choices come straight from MAPPERS, so index 0, the table mapper, is selected until
    // settings are loaded.
    resultFormat = new JComboBox<>(RetrieveTheLatestEventForAnIssueNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Text is copied as typed, so an empty field becomes an empty string; validateSettings then
    // throws, and nothing is written to settings.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.issueId(issueId.getText());
    // The cast holds because the box contains only ResponseMapper items; only the identifier
    // string is kept, not the mapper object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    issueId.setText(nodeSettings.issueId());
    // getResponseMapper throws if the stored identifier matches no entry in MAPPERS, so an unknown
    // format fails the load here.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
