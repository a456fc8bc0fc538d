/*
 * Builds the configuration dialog for the debug-information-files listing node: one Options tab
 * with two text fields for the organization and project identifiers and a combo box of response
 * mappers. Values pass through a private settings instance. loadSettingsFrom reads the stored
 * settings into it and pushes them into the widgets. saveSettingsTo copies the widget values back,
 * validates them, and only then writes them out. This instance is separate from the one in the
 * node model, and the two meet only through the serialized settings.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsdebuginformationfiles;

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

class ListAProjectsDebugInformationFilesNodeDialog extends NodeDialogPane {

  /**
   * Used only to translate between the widgets and the serialized settings; every load refills it
   * and every save overwrites it, so the model depends on none of its state.
   */
  private final ListAProjectsDebugInformationFilesNodeSettings nodeSettings = new ListAProjectsDebugInformationFilesNodeSettings();
  
  private JTextField organizationIdOrSlug;
  private JTextField projectIdOrSlug;
  private JComboBox<ResponseMapper> resultFormat;

  ListAProjectsDebugInformationFilesNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    
    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill and
    // anchor before adding; a value left unchanged would carry the previous cell's stretch or
    // alignment into the label column.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    
    // Each row has three columns: a right-aligned label with no horizontal weight, an empty spacer
    // label, and the input with weight 1, which takes the spare width as the dialog grows.
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton organizationIdLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);
    
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton projectIdLabel = new LabelButton("Project Id or Slug:");
    panel.add(projectIdLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.;
    c.fill = GridBagConstraints.HORIZONTAL;
    projectIdOrSlug = new JTextField(30);
    panel.add(projectIdOrSlug, c);
    
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The items are the shared MAPPERS array, so the instance returned by getResponseMapper during
    // load is one of these items and can be selected directly.
    resultFormat = new JComboBox<>(ListAProjectsDebugInformationFilesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    
    c.gridy++;
    return panel;
  }

  private void updateComponents() {}

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    // The cast holds because the combo is filled only from MAPPERS; the setting stores the
    // mapper's identifier string, not the mapper object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    
    // Validation runs before writing, so an empty organization or project field raises
    // InvalidSettingsException and nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }
  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
    // getResponseMapper throws NoSuchElementException when the stored format matches no identifier
    // in MAPPERS, so that error appears while the dialog loads.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    
    updateComponents();
  }
}
