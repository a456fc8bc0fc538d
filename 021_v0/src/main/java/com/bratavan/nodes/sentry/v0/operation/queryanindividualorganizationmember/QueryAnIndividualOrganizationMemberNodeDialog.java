/*
 * Builds the node's single "Options" tab, a Swing form with one row each for organization id or
 * slug, member id and result format, laid out on a three-column GridBagLayout grid. The dialog
 * keeps its own settings object as a go-between. loadSettingsFrom fills it from the stored
 * settings and copies its values into the widgets. saveSettingsTo copies the widgets back into it,
 * validates it, and only then writes it out.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualorganizationmember;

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

class QueryAnIndividualOrganizationMemberNodeDialog
  extends NodeDialogPane
{
  /**
   * Separate from the model's settings instance; the dialog and the model exchange values only
   * through the NodeSettings passed to load and save.
   */
  private final QueryAnIndividualOrganizationMemberNodeSettings nodeSettings =
    new QueryAnIndividualOrganizationMemberNodeSettings();

  private JTextField organizationIdOrSlug;
  private JTextField memberId;
  private JComboBox<ResponseMapper> resultFormat;

  QueryAnIndividualOrganizationMemberNodeDialog()
  {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every row, so each row must reset gridx, weightx, fill
    // and anchor or it inherits the previous field's values.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    //
    // Organization Id or Slug
    //
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton organizationIdOrSlugLabel =
      new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // Empty label that fills the middle column, keeping every field in the third column.
    panel.add(new JLabel(""), c);
    c.gridx++;
    // Only the field column gets weightx 1, so extra width goes to the text field and the labels
    // keep their natural size.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);

    //
    // Member Id
    //
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton memberIdLabel =
      new LabelButton("Member Id:");
    panel.add(memberIdLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    memberId = new JTextField(30);
    panel.add(memberId, c);

    //
    // Result Format
    //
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
    // The combo lists MAPPERS in array order, so the Jolt table mapper comes first and the simple
    // body mapper second.
    resultFormat =
      new JComboBox<>(QueryAnIndividualOrganizationMemberNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    // Moves to an unused row; nothing is added after it.
    c.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings)
    throws
    InvalidSettingsException
  {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.memberId(memberId.getText());
    // The combo always holds ResponseMapper entries, so the cast holds; only the mapper's
    // identifier string is stored.
    nodeSettings.resultFormat(
      ((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validating before saving makes an empty organization or member field raise
    // InvalidSettingsException, so the dialog cannot be applied with those values.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings,
    final PortObjectSpec[] specs)
    throws
    NotConfigurableException
  {
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    memberId.setText(nodeSettings.memberId());
    // getResponseMapper returns an instance taken from MAPPERS, the same objects the combo was
    // built from, so the matching entry is selected.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
