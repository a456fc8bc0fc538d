/*
 * Builds the node's configuration dialog, a single "Options" tab laid out as a three-column grid:
 * a label, then a middle cell, then the input. Values pass through a private settings object in
 * both directions. On load, stored settings are read into that object and then copied into the
 * widgets. On save, widget values are copied back, validated, and only then written out. The
 * download row is the one row with a real middle cell: a checkbox that controls whether the
 * download value can be edited.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganizationreleasesfile;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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

class RetrieveAnOrganizationReleasesFileNodeDialog extends NodeDialogPane {

  /**
   * Buffer between the widgets and the KNIME settings store. The dialog owns this instance,
   * separately from the one in the node model.
   */
  private final RetrieveAnOrganizationReleasesFileNodeSettings nodeSettings;
  private JTextField organizationIdOrSlug;
  private JTextField version;
  private JTextField fileId;
  private JCheckBox download;
  /**
   * Decides whether the download query parameter is sent at all. The download checkbox holds only
   * the value that gets sent.
   */
  private JCheckBox downloadEnabled;
  private JComboBox<ResponseMapper> resultFormat;
  
  RetrieveAnOrganizationReleasesFileNodeDialog() {
    nodeSettings = new RetrieveAnOrganizationReleasesFileNodeSettings();
    
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // A single constraints object is changed and reused for every cell. Each row must therefore
    // reset gridx, weightx, fill and anchor, or values carry over from the cell before.
    final var c = new GridBagConstraints();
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
    // Empty placeholder for the middle column, so the inputs line up with the download row, where
    // that column holds a checkbox.
    panel.add(new JLabel(""), c);
    c.gridx++;
    // Only the input column gets horizontal weight, so extra dialog width goes to the inputs and
    // not to the labels.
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
    
    final LabelButton fileIdLabel = new LabelButton("File Id:");
    panel.add(fileIdLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    
    fileId = new JTextField(30);
    panel.add(fileId, c);
    
    c.gridy++;
    
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    
    final LabelButton downloadLabel = new LabelButton("Download:");
    panel.add(downloadLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    downloadEnabled = new JCheckBox();
    downloadEnabled.addActionListener(e -> updateComponents());
    // Clicking the label toggles the enable checkbox. Setting the selection in code does not fire
    // its action listener, so updateComponents has to be called here explicitly.
    downloadLabel.addActionListener(e -> {
      downloadEnabled.setSelected(!downloadEnabled.isSelected());
      updateComponents();
    });
    panel.add(downloadEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    
    // The "true" caption labels the value checkbox: checked sends download=true, unchecked sends
    // download=false, but only while the enable box is checked.
    download = new JCheckBox("true");
    panel.add(download, c);
    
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
    
    // The combo holds the same mapper instances as MAPPERS. This lets loadSettingsFrom select the
    // entry returned by getResponseMapper directly.
    resultFormat = new JComboBox<>(RetrieveAnOrganizationReleasesFileNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    
    c.gridy++;
    
    return panel;
  }
  
  /**
   * The download value is disabled rather than cleared when not enabled, so it keeps its value and
   * is still saved.
   */
  private void updateComponents() {
    download.setEnabled(downloadEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Empty text fields arrive as empty strings, which validateSettings rejects just as it rejects
    // null.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.version(version.getText());
    nodeSettings.fileId(fileId.getText());
    nodeSettings.download(download.isSelected());
    nodeSettings.downloadEnabled(downloadEnabled.isSelected());
    // Only the mapper's identifier is stored; getResponseMapper resolves it back to a mapper
    // later.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before anything is written. An InvalidSettingsException therefore stops the
    // save and leaves the stored settings untouched.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    // Loading into the settings object first means keys missing from the store fall back to the
    // defaults in loadSettingsFrom.
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    version.setText(nodeSettings.version());
    fileId.setText(nodeSettings.fileId());
    download.setSelected(nodeSettings.download());
    downloadEnabled.setSelected(nodeSettings.downloadEnabled());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Needed after loading, because setSelected above does not fire action listeners and the
    // enabled state would otherwise stay stale.
    updateComponents();
  }
}
