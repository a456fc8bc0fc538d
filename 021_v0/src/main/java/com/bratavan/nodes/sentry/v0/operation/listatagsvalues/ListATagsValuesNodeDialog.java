/*
 * Builds the Options tab that edits the node's four settings and moves values between the Swing
 * widgets and a ListATagsValuesNodeSettings instance. loadSettingsFrom reads stored settings into
 * that instance, then copies each value into its text field or combo box. saveSettingsTo goes the
 * other way: it copies the widgets back, validates, and only then writes. The settings object is
 * the only state both directions share, so while the dialog is open the widgets hold the current
 * values.
 */
package com.bratavan.nodes.sentry.v0.operation.listatagsvalues;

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
 * <code>NodeDialog</code> for the "ListATagsValues" Node.
 * This node represents the GET method of the tags resource <code>/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/tags/{key}/values/</code>.<br>
 * Lists a Tag Value's values.   
 */
class ListATagsValuesNodeDialog extends NodeDialogPane {
  
  /**
   * Scratch copy of the settings, overwritten on every load and every save; the node model builds
   * its own separate instance.
   */
  private final ListATagsValuesNodeSettings nodeSettings;
  
  private JTextField organizationIdOrSlug;
  private JTextField projectIdOrSlug;
  private JTextField key;
  /**
   * Holds the entries of ListATagsValuesNodeSettings.MAPPERS; the chosen mapper's identifier is
   * what gets stored, not the mapper itself.
   */
  private JComboBox<ResponseMapper> resultFormat;
  
  /**
   * New pane for configuring ListATagsValues node dialog. 
   */
  ListATagsValuesNodeDialog() {
    this.nodeSettings = new ListATagsValuesNodeSettings();
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out one grid row per setting with three cells: a right-aligned label in column 0, an
   * empty JLabel in column 1, and the input in column 2. Only the input gets weightx 1 and
   * horizontal fill, so it takes any extra width. Each row resets gridx, weightx, fill and anchor
   * because the single constraints object is reused and would otherwise carry over the previous
   * row's values.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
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
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.organizationIdOrSlug = new JTextField(30);
    panel.add(this.organizationIdOrSlug, c);
    
    c.gridy++;
    
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
    panel.add(projectIdOrSlugLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.projectIdOrSlug = new JTextField(30);
    panel.add(this.projectIdOrSlug, c);
    
    c.gridy++;
    
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton keyLabel = new LabelButton("Key:");
    panel.add(keyLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.key = new JTextField(30);
    panel.add(this.key, c);
    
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
    // The combo box starts with the first mapper selected, which matches the settings' default
    // result format.
    this.resultFormat = new JComboBox<>(ListATagsValuesNodeSettings.MAPPERS);
    // The renderer supplied by ResponseMapper decides how each mapper is shown in the list.
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);
    
    c.gridy++;
    
    return panel;
  }

  private void updateComponents() {
  }
  
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // An empty field yields an empty string, which validateSettings rejects.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    nodeSettings.key(key.getText());
    // The cast holds because the combo box contains only ResponseMapper items taken from MAPPERS.
    nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so a missing required value throws here and the save below
    // is never reached.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
    key.setText(nodeSettings.key());
    // getResponseMapper looks up the stored identifier in MAPPERS and throws
    // NoSuchElementException when none matches, so this line depends on the loaded format being
    // one of those identifiers.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
