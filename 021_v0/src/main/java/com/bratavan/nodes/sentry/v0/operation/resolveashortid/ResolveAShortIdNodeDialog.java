/*
 * Builds a one-tab Swing form for the node's three settings and copies values between those
 * widgets and a ResolveAShortIdNodeSettings object owned by the dialog. loadSettingsFrom reads the
 * stored settings into that object and then into the fields. saveSettingsTo goes the other way and
 * validates before anything is written. The combo box lists ResolveAShortIdNodeSettings.MAPPERS,
 * and the result format is stored as the chosen mapper's identifier rather than as the mapper
 * itself.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveashortid;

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
 * <code>NodeDialog</code> for the "ResolveAShortId" Node.
 * Resolve short id
 */
class ResolveAShortIdNodeDialog extends NodeDialogPane {

  /**
   * Working copy used only to move values between the widgets and the settings store; the node
   * model keeps its own instance.
   */
  private final ResolveAShortIdNodeSettings nodeSettings = new ResolveAShortIdNodeSettings();

  private JTextField organizationIdOrSlug;

  private JTextField shortId;

  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New pane for configuring the node dialog.
   */
  ResolveAShortIdNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out three rows of label, empty spacer label and input. Column 0 holds the label anchored
   * east, column 1 the spacer, and column 2 the input. Only the input gets weightx 1 and
   * horizontal fill, so it takes any extra width.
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

    // The same constraints object is reused for every add, so each new row resets gridx, weightx
    // and fill. Without this, the next label would inherit the stretch and fill of the previous
    // field.
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;

    c.anchor = GridBagConstraints.EAST;
    LabelButton shortIdLabel = new LabelButton("Short Id:");
    panel.add(shortIdLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    shortId = new JTextField(30);
    panel.add(shortId, c);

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
    resultFormat = new JComboBox<>(ResolveAShortIdNodeSettings.MAPPERS);
    // The custom renderer decides how each mapper appears in the list and in the closed combo box.
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  private void updateComponents() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // An empty text field gives an empty string here. validateSettings below rejects it, so the
    // exception reaches the caller and nothing is written to settings.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.shortId(shortId.getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {

    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    shortId.setText(nodeSettings.shortId());
    // getResponseMapper looks up the mapper by its stored identifier and throws if none matches,
    // leaving the combo box unchanged.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
