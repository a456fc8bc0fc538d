/*
 * Builds the options tab for the project-listing node. The tab has a cursor text field switched on
 * and off by a checkbox, and a result-format combo box over the settings' MAPPERS. Loading copies
 * stored settings into the widgets and then calls updateComponents so the field follows the
 * checkbox. Saving copies the widgets back, validates and writes. The constructor builds the
 * panel, so the widget fields are set before either load or save runs.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourprojects;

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

class ListYourProjectsNodeDialog extends NodeDialogPane {

  /**
   * This is the dialog's own settings instance, separate from the model's. It serves only as a
   * buffer between the widgets and the NodeSettings objects.
   */
  private final ListYourProjectsNodeSettings nodeSettings = new ListYourProjectsNodeSettings();

  private JTextField cursor;
  private JCheckBox cursorEnabled;
  private JComboBox<ResponseMapper> resultFormat;
  
  ListYourProjectsNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell. Values carry over between cells, so each
    // row resets gridx, weightx, fill and anchor before adding components.
    final var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2); 
    
    c.gridy = 0;
    
    // CURSOR
    
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var cursorLabel = new LabelButton("Cursor:");
    panel.add(cursorLabel, c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    cursorEnabled = new JCheckBox();
    cursorEnabled.addActionListener(e -> updateComponents());
    cursorLabel.addActionListener(e -> {
      // JCheckBox.setSelected fires no ActionEvent, so the checkbox listener does not run here and
      // updateComponents has to be called explicitly.
      cursorEnabled.setSelected(!cursorEnabled.isSelected());
      updateComponents();
    });
    panel.add(cursorEnabled, c);
    
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    cursor = new JTextField(30);
    panel.add(cursor, c);
    c.gridy++;
    
    // RESULT FORMAT (dropdown)
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);
    
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label occupies the checkbox column, which keeps the combo box in the same column
    // as the cursor text field.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    resultFormat = new JComboBox<>(ListYourProjectsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer()); 
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }
  
  private void updateComponents() {
    
    // Disabling the field keeps its text, and saveSettingsTo still stores that text together with
    // the off flag.
    cursor.setEnabled(cursorEnabled.isSelected());
    
  }
  
  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    
    nodeSettings.cursor(cursor.getText());
    nodeSettings.cursorEnabled(cursorEnabled.isSelected());
    // Validation runs before writing, so an empty format aborts the save with
    // InvalidSettingsException and leaves the target settings unwritten.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
    
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
        
    nodeSettings.loadSettingsFrom(settings);
    
    cursor.setText(nodeSettings.cursor());
    cursorEnabled.setSelected(nodeSettings.cursorEnabled());
    // Selects the mapper that the loaded settings resolve from their stored format string.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    
    // Run after the checkbox is set so the cursor field's enabled state matches the loaded flag.
    updateComponents();
    
  }

}
