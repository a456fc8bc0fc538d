/*
 * Builds the node's configuration tab and moves values between its two input controls and a
 * settings object. The constructor lays out a text field for the organization value and a combo
 * box of response mappers. loadSettingsFrom fills the controls from stored settings, and
 * saveSettingsTo reads them back, validates them and writes them out. Both directions pass through
 * one private settings instance, which is the only place the controls and the stored settings
 * meet.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmetricalertrules;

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

// This is the dialog for List an organization's metric alert rules nodes.
class ListAnOrganizationsMetricAlertRulesNodeDialog extends NodeDialogPane {

  /**
   * Kept apart from the model's own settings instance; values reach the model only through the
   * NodeSettings written in saveSettingsTo.
   */
  private final ListAnOrganizationsMetricAlertRulesNodeSettings nodeSettings =
      new ListAnOrganizationsMetricAlertRulesNodeSettings();

  private JTextField organizationIdOrSlug;
  private JComboBox<ResponseMapper> resultFormat;

  ListAnOrganizationsMetricAlertRulesNodeDialog() {

    addTab("Options", createOptionsPanel());
  }

  /**
   * Creates the options panel.
   */
  private Component createOptionsPanel() {

    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // Each row uses three grid columns: a right-aligned label, an empty spacer label, and the
    // input. Only the input gets weightx 1, so it takes up any extra width when the dialog is
    // resized.
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c); // spacer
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
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c); // spacer
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The items are the MAPPERS instances themselves, which is why saveSettingsTo can cast the
    // selected item to ResponseMapper.
    resultFormat = new JComboBox<>(ListAnOrganizationsMetricAlertRulesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {
    // Nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

    // Both controls are copied into the settings first. validateSettings then throws
    // InvalidSettingsException for an empty organization value, which stops the dialog from
    // applying the change.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Double-check settings
    nodeSettings.validateSettings();

    // Add settings
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws
      NotConfigurableException {

    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    // getResponseMapper returns one of the same MAPPERS instances the combo box holds, so the
    // selection matches. It throws if the stored identifier matches no mapper.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
