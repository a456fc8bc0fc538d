/*
 * Builds the options tab for the release-file upload node and moves values between its Swing
 * widgets and the node's settings. KNIME calls loadSettingsFrom to fill the widgets from stored
 * settings and saveSettingsTo to copy them back, validate them and write them out, and both go
 * through one private settings object. Three optional fields each have a checkbox, and
 * updateComponents keeps each text field enabled only while its checkbox is ticked. The
 * result-format combo box lists the shared mappers and stores only the chosen one's identifier.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadaneworganizationreleasefile;

import com.bratavan.nodes.sentry.v0.FilePicker;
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

class UploadANewOrganizationReleaseFileNodeDialog extends NodeDialogPane {
  
  /**
   * Holds values only during transfers: each save copies every widget into it before validating
   * and writing, and each load overwrites it before the widgets are filled, so it carries no state
   * of its own between those calls.
   */
  private final UploadANewOrganizationReleaseFileNodeSettings nodeSettings = new UploadANewOrganizationReleaseFileNodeSettings();
  
  private JTextField organizationIdOrSlug;

  private JTextField version;

  private FilePicker file;

  private JTextField name;

  /**
   * Each of the three checkboxes decides whether its text field is editable and whether the model
   * sends that form field; the text is saved even while unchecked, so it reappears when the box is
   * ticked again.
   */
  private JCheckBox nameEnabled;

  private JTextField dist;

  private JCheckBox distEnabled;

  private JTextField header;

  private JCheckBox headerEnabled;

  /**
   * Its items are the very instances in MAPPERS, which lets loadSettingsFrom select the stored
   * mapper by handing the same object back to setSelectedItem.
   */
  private JComboBox<ResponseMapper> resultFormat;

  UploadANewOrganizationReleaseFileNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out one row per setting in three GridBagLayout columns: a right-aligned label, a middle
   * cell holding either an enable checkbox or an empty JLabel spacer so rows without a checkbox
   * stay aligned, and a field that takes all spare width because only that column gets weightx 1.
   * The single constraint object c is reused, so each new row must reset gridx, weightx, fill and
   * anchor before adding its label.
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

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    
    LabelButton versionLabel = new LabelButton("Version:");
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
    
    LabelButton fileLabel = new LabelButton("File:");
    panel.add(fileLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    file = new FilePicker();
    panel.add(file, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    
    LabelButton nameLabel = new LabelButton("Name:");
    panel.add(nameLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    nameEnabled = new JCheckBox();
    nameEnabled.addActionListener((e) -> updateComponents());
    // Clicking the label flips the checkbox; setSelected does not fire the checkbox's action
    // listener, so updateComponents has to be called here as well.
    nameLabel.addActionListener((e) -> {
      nameEnabled.setSelected(!nameEnabled.isSelected());
      updateComponents();
    });
    panel.add(nameEnabled, c);
    
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    name = new JTextField(30);
    panel.add(name, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    
    LabelButton distLabel = new LabelButton("Dist:");
    panel.add(distLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    distEnabled = new JCheckBox();
    distEnabled.addActionListener((e) -> updateComponents());
    distLabel.addActionListener((e) -> {
      distEnabled.setSelected(!distEnabled.isSelected());
      updateComponents();
    });
    panel.add(distEnabled, c);
    
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    dist = new JTextField(30);
    panel.add(dist, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    
    LabelButton headerLabel = new LabelButton("Header:");
    panel.add(headerLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    headerEnabled = new JCheckBox();
    headerEnabled.addActionListener((e) -> updateComponents());
    headerLabel.addActionListener((e) -> {
      headerEnabled.setSelected(!headerEnabled.isSelected());
      updateComponents();
    });
    panel.add(headerEnabled, c);
    
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    header = new JTextField(30);
    panel.add(header, c);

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
    resultFormat = new JComboBox<>(UploadANewOrganizationReleaseFileNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }

  /**
   * Greys out each optional text field whose checkbox is cleared; it runs on every toggle and
   * after loading.
   */
  private void updateComponents() {
    name.setEnabled(nameEnabled.isSelected());
    dist.setEnabled(distEnabled.isSelected());
    header.setEnabled(headerEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.version(version.getText());
    nodeSettings.file(file.getFile());
    nodeSettings.name(name.getText());
    nodeSettings.nameEnabled(nameEnabled.isSelected());
    nodeSettings.dist(dist.getText());
    nodeSettings.distEnabled(distEnabled.isSelected());
    nodeSettings.header(header.getText());
    nodeSettings.headerEnabled(headerEnabled.isSelected());
    // Only the mapper's identifier is stored; getResponseMapper turns it back into a mapper later.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so a missing organization, version, file or result format
    // throws InvalidSettingsException and nothing reaches the settings object.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    version.setText(nodeSettings.version());
    file.setFile(nodeSettings.file());
    name.setText(nodeSettings.name());
    nameEnabled.setSelected(nodeSettings.nameEnabled());
    dist.setText(nodeSettings.dist());
    distEnabled.setSelected(nodeSettings.distEnabled());
    header.setText(nodeSettings.header());
    headerEnabled.setSelected(nodeSettings.headerEnabled());
    // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Must follow the checkbox updates, because setSelected does not notify the action listeners
    // that normally keep the fields in step.
    updateComponents();
  }
  
}
