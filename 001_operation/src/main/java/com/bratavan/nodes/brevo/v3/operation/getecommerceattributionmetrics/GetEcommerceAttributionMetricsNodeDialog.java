/*
 * Builds the Options tab for the e-commerce attribution metrics node. It offers three optional
 * query parameters, each with a label, an enable checkbox and an input, plus a result-format combo
 * box. The rows sit on a three-column grid, and clicking a label toggles its checkbox. Settings
 * pass through a private settings object: saving copies every widget into it, validates it and
 * writes it out. Loading reads it, pushes the values back into the widgets, then calls
 * updateComponents to sync which inputs are editable.
 */
package com.bratavan.nodes.brevo.v3.operation.getecommerceattributionmetrics;

import com.bratavan.nodes.brevo.v3.ArrayInput;
import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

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
 * This is the node dialog of the
 * "getEcommerceAttributionMetrics" node.
 */
class GetEcommerceAttributionMetricsNodeDialog extends NodeDialogPane {

  /**
   * Staging object between the widgets and the NodeSettings passed in by the framework; the node
   * model keeps its own instance.
   */
  private final GetEcommerceAttributionMetricsNodeSettings nodeSettings = new GetEcommerceAttributionMetricsNodeSettings();

  // Period From
  private javax.swing.JTextField periodFrom;
  /**
   * Decides whether Period From is editable. The model adds the periodFrom parameter only when
   * this flag is saved as set.
   */
  private javax.swing.JCheckBox periodFromEnabled;

  // Period To
  private javax.swing.JTextField periodTo;
  private javax.swing.JCheckBox periodToEnabled;

  // Email Campaign Id[]
  private ArrayInput emailCampaignId;
  private javax.swing.JCheckBox emailCampaignIdEnabled;

  // Result Format
  private javax.swing.JComboBox<ResponseMapper> resultFormat;

  GetEcommerceAttributionMetricsNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(2, 2, 2, 2);

    // Row counter. Each parameter row puts the label at gridx 0, the checkbox at 1 and the input
    // at 2, then gridy moves down by one.
    c.gridy = 0;

		// Period From
    c.gridx = 0;
    // The label column neither stretches nor fills, and each label is aligned right, next to its
    // checkbox.
    c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
    final LabelButton periodFromLabel = new LabelButton("Period From:");
    panel.add(periodFromLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    periodFromEnabled = new JCheckBox();
    periodFromEnabled.addActionListener(e -> updateComponents());
    // JCheckBox.setSelected does not fire the box's action listeners, so the label's handler calls
    // updateComponents itself.
    periodFromLabel.addActionListener(e -> {
      periodFromEnabled.setSelected(!periodFromEnabled.isSelected());
      updateComponents();
    });
    panel.add(periodFromEnabled, c);

    c.gridx++;
    // Only the input column takes extra width when the dialog grows.
    c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
    periodFrom = new javax.swing.JTextField(30);
    panel.add(periodFrom, c);

    c.gridy++;

		// Period To
    c.gridx = 0;
    c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
    final LabelButton periodToLabel = new LabelButton("Period To:");
    panel.add(periodToLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    periodToEnabled = new JCheckBox();
    periodToEnabled.addActionListener(e -> updateComponents());
    periodToLabel.addActionListener(e -> {
      periodToEnabled.setSelected(!periodToEnabled.isSelected());
      updateComponents();
    });
    panel.add(periodToEnabled, c);

    c.gridx++;
    c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
    periodTo = new javax.swing.JTextField(30);
    panel.add(periodTo, c);

    c.gridy++;

		// Email Campaign Id[]
    c.gridx = 0;
    c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
    final LabelButton emailCampaignIdLabel = new LabelButton("Email Campaign Id[]:");
    panel.add(emailCampaignIdLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    emailCampaignIdEnabled = new JCheckBox();
    emailCampaignIdEnabled.addActionListener(e -> updateComponents());
    emailCampaignIdLabel.addActionListener(e -> {
      emailCampaignIdEnabled.setSelected(!emailCampaignIdEnabled.isSelected());
      updateComponents();
    });
    panel.add(emailCampaignIdEnabled, c);

    c.gridx++;
    c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
    // Holds a list of campaign ids. The model sends each value as its own query parameter.
    emailCampaignId = new ArrayInput();
    panel.add(emailCampaignId, c);

    c.gridy++;

		// Result Format
    c.gridx = 0;
    c.weightx = 0; c.fill = GridBagConstraints.NONE; c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // Result format has no enable flag, so an empty label fills the checkbox column and keeps the
    // combo box in the input column.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1; c.fill = GridBagConstraints.HORIZONTAL;
    // The items are the mapper objects themselves, drawn by the mapper renderer; only their
    // identifier is stored.
    resultFormat = new JComboBox<>(GetEcommerceAttributionMetricsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  /**
   * Only editability follows the checkboxes. Disabled inputs keep their text and are still saved.
   */
  private void updateComponents() {
    periodFrom.setEnabled(periodFromEnabled.isSelected());
    periodTo.setEnabled(periodToEnabled.isSelected());
    emailCampaignId.setEnabled(emailCampaignIdEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // Every widget is copied in before validation, so the check sees the full current state. If
    // validateSettings throws, nothing is written to settings.
    nodeSettings.periodFrom(periodFrom.getText());
    nodeSettings.periodFromEnabled(periodFromEnabled.isSelected());
    nodeSettings.periodTo(periodTo.getText());
    nodeSettings.periodToEnabled(periodToEnabled.isSelected());
    nodeSettings.emailCampaignId(emailCampaignId.getValues());
    nodeSettings.emailCampaignIdEnabled(emailCampaignIdEnabled.isSelected());
    // The selected item is a ResponseMapper from MAPPERS; only its identifier string goes into the
    // settings.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings,
      final PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    periodFrom.setText(nodeSettings.periodFrom());
    periodFromEnabled.setSelected(nodeSettings.periodFromEnabled());
    periodTo.setText(nodeSettings.periodTo());
    periodToEnabled.setSelected(nodeSettings.periodToEnabled());
    emailCampaignId.setValues(nodeSettings.emailCampaignId());
    emailCampaignIdEnabled.setSelected(nodeSettings.emailCampaignIdEnabled());
    // getResponseMapper turns the stored identifier back into a mapper object so the combo box can
    // select it.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Needed after loading, because the setSelected calls above fire no action listener and the
    // inputs' enabled state would otherwise not match the checkboxes.
    updateComponents();
  }

}
