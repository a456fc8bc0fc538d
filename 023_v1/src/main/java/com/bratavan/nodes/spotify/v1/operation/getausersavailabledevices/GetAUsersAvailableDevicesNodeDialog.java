/*
 * Builds the node's single Options tab, a one-row form where the user picks how the HTTP response
 * becomes a table. loadSettingsFrom fills the dialog's own settings object and selects the
 * matching mapper, while saveSettingsTo stores the selected mapper's identifier, validates it and
 * writes it out.
 */
package com.bratavan.nodes.spotify.v1.operation.getausersavailabledevices;

import com.bratavan.nodes.spotify.v1.LabelButton;
import com.bratavan.nodes.spotify.v1.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class GetAUsersAvailableDevicesNodeDialog extends NodeDialogPane {

  /**
   * Separate from the model's settings instance; the two only meet through the stored
   * NodeSettings.
   */
  private final GetAUsersAvailableDevicesNodeSettings nodeSettings = new GetAUsersAvailableDevicesNodeSettings();

  // region PARAMETER COMPONENTS

  private JComboBox<ResponseMapper> resultFormat;

  // endregion

  GetAUsersAvailableDevicesNodeDialog() {

    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {

    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    final GridBagConstraints c = new GridBagConstraints();

    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;

    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    // Row 0 is laid out as label, spacer and combo box in columns 0 to 2.
    panel.add(new LabelButton("Result Format:"), c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel("" /* NOTE: just a spacer */), c);

    c.gridx++;
    // Only this column has a non-zero weight, so the combo box takes all extra width.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Lists the mappers in array order, so the first mapper is preselected until settings are
    // loaded.
    resultFormat = new JComboBox<>(GetAUsersAvailableDevicesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  // region SAVE SETTINGS
  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // The identifier, not the mapper object, is what gets stored and later looked up again.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // do checks
    nodeSettings.validateSettings();

    // store settings model
    nodeSettings.saveSettingsTo(settings);
  }
  // endregion

  // region LOAD SETTINGS
  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    // load settings
    nodeSettings.loadSettingsFrom(settings);

    // getResponseMapper returns an element of MAPPERS, the same instances the combo holds; an
    // identifier matching no mapper makes it throw instead.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // just update components
    updateComponents();
  }
  // endregion
}
