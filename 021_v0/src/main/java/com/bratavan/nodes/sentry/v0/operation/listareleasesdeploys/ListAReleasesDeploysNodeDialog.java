/*
 * Builds a one-tab Swing form for an organization id or slug, a release version and a result
 * format, and moves those values between the form and a settings holder. loadSettingsFrom reads
 * stored settings into the holder and then copies them into the text fields and combo box.
 * saveSettingsTo goes the other way: it copies the widgets into the holder, validates, and only
 * then writes. The widget fields are assigned while the constructor builds the panel, so they
 * exist before the framework calls either method.
 */
package com.bratavan.nodes.sentry.v0.operation.listareleasesdeploys;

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
 * <code>NodeDialog</code> for the "ListAReleasesDeploys" Node.
 * Returns a list of deploys based on the organization and version
 *
 */
class ListAReleasesDeploysNodeDialog extends NodeDialogPane {

  /**
   * The dialog keeps its own settings holder, separate from the model's; values pass between the
   * two only through the settings objects the framework hands in.
   */
  private final ListAReleasesDeploysNodeSettings nodeSettings = new ListAReleasesDeploysNodeSettings();

  private JTextField organizationIdOrSlug;

  private JTextField version;

  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New dialog pane for configuring the node.
   */
  ListAReleasesDeploysNodeDialog() {
    // createOptionsPanel assigns the three widget fields, so it has to run here, before any load
    // or save call reaches them.
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // Each row uses three grid columns: a right-aligned label in column 0, an empty label in
    // column 1, and the widget in column 2, which takes the extra width (weightx 1, horizontal
    // fill). The same constraints object is reused, so gridx, weightx, fill and anchor are reset
    // at the start of every row.
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton organizationLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationLabel, c);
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
    final LabelButton versionLabel = new LabelButton("Version:");
    panel.add(versionLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    version = new JTextField(30);
    panel.add(version, c);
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
    // The combo box lists MAPPERS in array order, so the table mapper comes first; the renderer
    // decides the text shown for each entry.
    resultFormat = new JComboBox<>(ListAReleasesDeploysNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  private void updateComponents() {
    // nothing to do yet
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {

    // getText gives an empty string rather than null for a blank field, and validateSettings
    // rejects empty values the same way as null.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.version(version.getText());
    // Only the mapper's identifier string is stored; getResponseMapper turns it back into an
    // object when the settings are loaded.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validation comes before writing, so invalid input throws InvalidSettingsException and the
    // passed settings are left untouched.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    version.setText(nodeSettings.version());
    // getResponseMapper returns an element of MAPPERS, the same instances the combo box holds, so
    // this selects the matching entry. If the identifier matches no mapper, it throws instead.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }

}
