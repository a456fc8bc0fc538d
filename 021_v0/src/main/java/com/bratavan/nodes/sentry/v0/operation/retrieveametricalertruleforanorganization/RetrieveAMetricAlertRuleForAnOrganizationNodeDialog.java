/*
 * Shows one Options tab where the user enters an organization id or slug, an integer alert rule id
 * and a result format, and moves these values between the widgets and the node's stored settings.
 * The constructor builds the widgets through createOptionsPanel, so they exist before any load or
 * save. loadSettingsFrom fills a private settings object and then copies its values into the
 * widgets. saveSettingsTo goes the other way: it copies widget values into that object, validates
 * them, and only then writes them out.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveametricalertruleforanorganization;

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
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class RetrieveAMetricAlertRuleForAnOrganizationNodeDialog extends NodeDialogPane {
  private final RetrieveAMetricAlertRuleForAnOrganizationNodeSettings nodeSettings = new RetrieveAMetricAlertRuleForAnOrganizationNodeSettings();


  private JTextField organizationIdOrSlug;
  private JSpinner alertRuleId;
  private JComboBox<ResponseMapper> resultFormat;

  RetrieveAMetricAlertRuleForAnOrganizationNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    // Lays out three rows on a grid. Column 0 holds the label anchored east, column 1 holds an
    // empty label as a spacer, and column 2 holds the input with weightx 1 and horizontal fill, so
    // only the inputs widen with the dialog. A single constraints object is reused, so each row
    // resets gridx, weight, fill and anchor before adding its label.
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final var constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.weightx = .0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;

    final var organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, constraints);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);

    panel.add(organizationIdOrSlug, constraints);
    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = .0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;

    final var alertRuleIdLabel = new LabelButton("Alert Rule Id:");
    panel.add(alertRuleIdLabel, constraints);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Null minimum and maximum leave the spinner unbounded in both directions; it starts at the
    // default of 0 and steps by 1.
    alertRuleId = new JSpinner(new SpinnerNumberModel(RetrieveAMetricAlertRuleForAnOrganizationNodeSettings.ALERT_RULE_ID_DEFAULT_VALUE,
        RetrieveAMetricAlertRuleForAnOrganizationNodeSettings.ALERT_RULE_ID_MINIMUM_VALUE, RetrieveAMetricAlertRuleForAnOrganizationNodeSettings.ALERT_RULE_ID_MAXIMUM_VALUE, Integer.valueOf(1)));

    panel.add(alertRuleId, constraints);
    constraints.gridy++;

    constraints.gridx = 0;
    constraints.weightx = .0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), constraints);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The entries appear in MAPPERS array order, and the renderer decides how each mapper is
    // displayed.
    resultFormat = new JComboBox<>(RetrieveAMetricAlertRuleForAnOrganizationNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, constraints);
    constraints.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  /**
   * Validation runs after all three values are copied and before anything is written, so an empty
   * organization or result format aborts the save with InvalidSettingsException.
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());

    // The spinner holds an Integer, which this cast unboxes to int.
    nodeSettings.alertRuleId((int) alertRuleId.getValue());

    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    nodeSettings.validateSettings();

    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Settings are loaded first so the widget updates below read the fresh values. getResponseMapper
   * throws if the stored format identifier matches no entry in MAPPERS.
   */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());

    alertRuleId.setValue(nodeSettings.alertRuleId());

    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
