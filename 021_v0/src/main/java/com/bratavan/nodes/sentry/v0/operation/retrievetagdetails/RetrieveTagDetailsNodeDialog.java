/*
 * Shows a single Options tab where the user enters the organization id or slug, issue id and tag
 * key and picks a result format. It moves those values between the Swing fields and a private
 * settings object. Loading reads the stored settings into that object and then copies each value
 * into its field. Saving goes the other way: it copies the fields into the object, validates it
 * and only then writes it out, so a missing value stops the save with the settings object's own
 * error message.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievetagdetails;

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

@SuppressWarnings("serial")
class RetrieveTagDetailsNodeDialog extends NodeDialogPane {
  
  /**
   * Staging copy used by both load and save; validation and serialization happen only here, so the
   * dialog keeps no other state besides its components.
   */
  private final RetrieveTagDetailsNodeSettings nodeSettings = new RetrieveTagDetailsNodeSettings();
  
  private JTextField organizationIdOrSlug;
  
  private JTextField issueId;
  
  private JTextField key;
  
  private JComboBox<ResponseMapper> resultFormat;
  
  RetrieveTagDetailsNodeDialog() {
    // The panel is built in the constructor, before loadSettingsFrom can run, because loading
    // writes into the fields it creates.
    addTab("Options", createOptionsPanel());
  }
  
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)); // top, left, bottom, right

    // One GridBagConstraints object is reused for every cell, so each row resets gridx, weightx,
    // fill and anchor explicitly; leaving one out would carry the previous cell's value over.
    GridBagConstraints c = new GridBagConstraints();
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
    // Each row has three columns: the right-aligned label, an empty JLabel filler in column 1, and
    // the input in column 2, which alone gets weightx 1 and so takes all extra width.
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
    final LabelButton issueIdLabel = new LabelButton("Issue Id:");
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
    final LabelButton keyLabel = new LabelButton("Key:");
    panel.add(keyLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    key = new JTextField(30);
    panel.add(key, c);
    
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
    // The combo box lists the same MAPPERS array that the settings search by identifier; since the
    // array is not empty, Swing preselects its first entry.
    resultFormat = new JComboBox<>(RetrieveTagDetailsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    
    c.gridy++;
    
    return panel;
  }
  
  private void updateComponents() {

  }
  
  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.issueId(issueId.getText());
    nodeSettings.key(key.getText());
    // The selected item is cast to ResponseMapper and only its identifier string is kept, which is
    // what the settings persist and later match on.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    
    // Validation runs before writing, so an empty field throws InvalidSettingsException and
    // nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }
  
  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    issueId.setText(nodeSettings.issueId());
    key.setText(nodeSettings.key());
    // getResponseMapper resolves the stored identifier against MAPPERS and throws if none matches,
    // so an unknown format stops the load here instead of leaving the box on its old selection.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    
    updateComponents();
  }
  
}
