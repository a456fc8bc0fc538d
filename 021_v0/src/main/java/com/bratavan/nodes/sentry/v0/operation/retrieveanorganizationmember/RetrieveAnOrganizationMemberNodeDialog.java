/*
 * Builds the node's single "Options" tab, with two text fields and a result-format combo box, and
 * moves their values to and from the framework's settings through a private settings object.
 * Loading copies the stored settings into that object and then into the widgets. Saving goes the
 * other way: it copies widget values into the object, validates them, and only then writes them
 * out. The dialog keeps its own settings instance, separate from the node model's, so the two
 * share values only through the saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationmember;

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

class RetrieveAnOrganizationMemberNodeDialog extends NodeDialogPane {

  /**
   * Staging copy of the settings; every save and load passes through it, so key names and
   * validation stay with the settings class.
   */
  private final RetrieveAnOrganizationMemberNodeSettings nodeSettings;

  private JTextField organizationIdOrSlug;

  private JTextField memberId;

  private JComboBox<ResponseMapper> resultFormat;

  RetrieveAnOrganizationMemberNodeDialog() {
    this.nodeSettings = new RetrieveAnOrganizationMemberNodeSettings();

    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out three rows on a grid: an east-anchored label in column 0, an empty spacer label in
   * column 1, and a field in column 2 that takes all extra width (weightx 1) and stretches
   * horizontally. One constraints object is reused, so each row must reset gridx, weightx, fill
   * and anchor before adding, or it inherits the previous row's last values.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 2, 2);

    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, constraints);
    constraints.gridx += 1;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx += 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    this.organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, constraints);

    constraints.gridy += 1;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    final LabelButton memberIdLabel = new LabelButton("Member Id:");
    panel.add(memberIdLabel, constraints);
    constraints.gridx += 1;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx += 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    this.memberId = new JTextField(30);
    panel.add(memberId, constraints);

    constraints.gridy += 1;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    final LabelButton label = new LabelButton("Result Format:");
    panel.add(label, constraints);
    constraints.gridx += 1;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx += 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Options come from the shared MAPPERS array and appear in that array's order.
    this.resultFormat =
        new JComboBox<>(RetrieveAnOrganizationMemberNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, constraints);

    constraints.gridy += 1;

    return panel;
  }

  private void updateComponents() {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(this.organizationIdOrSlug.getText());
    nodeSettings.memberId(this.memberId.getText());
    // The combo box holds only ResponseMapper items, so the cast holds; only the mapper's
    // identifier string is kept in the settings.
    nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
    // Throws on a blank organization, member or format before anything is written, so invalid
    // input is never saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    this.organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    this.memberId.setText(nodeSettings.memberId());
    // Selects the mapper whose identifier matches the stored format; if none matches,
    // getResponseMapper throws NoSuchElementException before any selection is made.
    this.resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
