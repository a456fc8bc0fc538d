/*
 * Builds the Swing options dialog for the node that updates an organization's release: text fields
 * for the organization id or slug and the version, a JSON editor for the body, and a combo box of
 * result formats. loadSettingsFrom fills a private settings object from the stored settings and
 * pushes its values into the widgets. saveSettingsTo goes the other way, copying widget values
 * into that object, validating them, and only then writing them out. The widgets are created in
 * the constructor, so both methods can rely on them existing.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationsrelease;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class UpdateAnOrganizationsReleaseNodeDialog extends NodeDialogPane {

  /**
   * The dialog's own settings copy, used as a staging area between the widgets and the KNIME
   * settings.
   */
  private final UpdateAnOrganizationsReleaseNodeSettings nodeSettings =
      new UpdateAnOrganizationsReleaseNodeSettings();

  private JTextField organizationIdOrSlug;
  private JTextField version;
  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;

  UpdateAnOrganizationsReleaseNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out one row per setting in a three-column GridBagLayout: a right-aligned label, an empty
   * label as a spacer, and the input. Only the input gets weightx 1.0 and horizontal fill, so it
   * takes the spare width. Each row resets gridx to 0 and the weight, fill and anchor values,
   * because the same constraints object is reused for every row.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton versionLabel = new LabelButton("Version:");
    panel.add(versionLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    version = new JTextField(30);
    panel.add(version, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // JSON syntax highlighting and code folding help with editing the request body, and the 400 by
    // 300 preferred size lets the editor show several lines.
    final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle("text/json");
    bodyTextArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(bodyTextArea);
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);

    // Result Format
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The items are the mapper objects themselves, drawn by the mapper list renderer;
    // saveSettingsTo reads the selected mapper's identifier back.
    resultFormat = new JComboBox<>(UpdateAnOrganizationsReleaseNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.version(version.getText());
    nodeSettings.body(body.getTextArea().getText());
    nodeSettings.resultFormat(
        ((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an InvalidSettingsException stops invalid values from
    // being saved and propagates to the caller.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    version.setText(nodeSettings.version());
    body.getTextArea().setText(nodeSettings.body());
    // Selects the mapper object that corresponds to the loaded result format identifier.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
