/*
 * Builds the node's Options tab and moves values between its Swing components and a
 * StatesListNodeSettings instance. createOptionsPanel lays out five rows in a three-column grid:
 * label, enable checkbox, then value field. updateComponents keeps the components consistent: it
 * enables each value field from its checkbox and refills the result-format list with the mappers
 * that accept the chosen response type. loadSettingsFrom reads the stored settings into the
 * settings object and then into the components, and saveSettingsTo goes the other way, validating
 * before it writes.
 */
package com.bratavan.nodes.openlegaldata.de.operation.stateslist;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class StatesListNodeDialog extends NodeDialogPane {

  /**
   * Acts as a buffer between the components and the stored settings; save and load each overwrite
   * all eight fields, so nothing carries over between dialog openings.
   */
  private final StatesListNodeSettings nodeSettings = new StatesListNodeSettings();

  private JTextField countryId;
  private JCheckBox countryIdEnabled;
  private JSpinner limit;
  private JCheckBox limitEnabled;
  private JSpinner offset;
  private JCheckBox offsetEnabled;
  private JComboBox<String> responseType;
  private JComboBox<ResponseMapper> resultFormat;

  StatesListNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * All rows share one GridBagConstraints object, so each row resets gridx, weightx, fill and
   * anchor before adding. Only the value column gets weightx 1.0, so it alone grows when the
   * dialog widens.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton countryIdLabel = new LabelButton("Country Id:");
    panel.add(countryIdLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    countryIdEnabled = new JCheckBox();
    countryIdEnabled.addActionListener(e -> updateComponents());
    // Clicking the label toggles the checkbox by hand, and setSelected fires no action event, so
    // updateComponents has to be called here explicitly.
    countryIdLabel.addActionListener(e -> {
      countryIdEnabled.setSelected(!countryIdEnabled.isSelected());
      updateComponents();
    });
    panel.add(countryIdEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    countryId = new JTextField(30);
    panel.add(countryId, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton limitLabel = new LabelButton("Limit:");
    panel.add(limitLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    limitEnabled = new JCheckBox();
    limitEnabled.addActionListener(e -> updateComponents());
    limitLabel.addActionListener(e -> {
      limitEnabled.setSelected(!limitEnabled.isSelected());
      updateComponents();
    });
    panel.add(limitEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // With null minimum and maximum the SpinnerNumberModel is unbounded, so any stored int can be
    // shown and entered.
    limit = new JSpinner(new SpinnerNumberModel(StatesListNodeSettings.LIMIT_DEFAULT_VALUE,
        StatesListNodeSettings.LIMIT_MINIMUM_VALUE, StatesListNodeSettings.LIMIT_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(limit, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton offsetLabel = new LabelButton("Offset:");
    panel.add(offsetLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    offsetEnabled = new JCheckBox();
    offsetEnabled.addActionListener(e -> updateComponents());
    offsetLabel.addActionListener(e -> {
      offsetEnabled.setSelected(!offsetEnabled.isSelected());
      updateComponents();
    });
    panel.add(offsetEnabled, c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    offset = new JSpinner(new SpinnerNumberModel(StatesListNodeSettings.OFFSET_DEFAULT_VALUE,
        StatesListNodeSettings.OFFSET_MINIMUM_VALUE, StatesListNodeSettings.OFFSET_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(offset, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Response Type:"), c);
    c.gridx++;
    // The empty label fills the checkbox column, because the response type has no enable toggle
    // and is always sent as the accept header.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    responseType = new JComboBox<>(StatesListNodeSettings.RESPONSE_TYPE_VALUES);
    // Changing the response type refilters the result-format list through updateComponents.
    responseType.addActionListener(e -> updateComponents());
    panel.add(responseType, c);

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
    // The list starts with every mapper, and updateComponents later narrows it to those that
    // support the selected response type.
    resultFormat = new JComboBox<>(StatesListNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {
    countryId.setEnabled(countryIdEnabled.isSelected());
    limit.setEnabled(limitEnabled.isSelected());
    offset.setEnabled(offsetEnabled.isSelected());

    // The previous selection is restored after the refill. JComboBox ignores setSelectedItem for
    // an item that is not in its list, so if the old mapper no longer qualifies, the selection
    // stays on the first mapper re-added.
    Object previousSelection = resultFormat.getSelectedItem();
    resultFormat.removeAllItems();
    for (ResponseMapper mapper : StatesListNodeSettings.MAPPERS) {
      if (mapper.supportsResponseType((String) responseType.getSelectedItem())) {
        resultFormat.addItem(mapper);
      }
    }
    resultFormat.setSelectedItem(previousSelection);
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.countryId(countryId.getText());
    nodeSettings.countryIdEnabled(countryIdEnabled.isSelected());
    nodeSettings.limit(((Integer) limit.getValue()).intValue());
    nodeSettings.limitEnabled(limitEnabled.isSelected());
    nodeSettings.offset(((Integer) offset.getValue()).intValue());
    nodeSettings.offsetEnabled(offsetEnabled.isSelected());
    nodeSettings.responseType((String) responseType.getSelectedItem());
    // Only the mapper's identifier string is stored, and the model later finds the mapper again by
    // that identifier.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an empty result format stops the save with an
    // InvalidSettingsException.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    countryId.setText(nodeSettings.countryId());
    countryIdEnabled.setSelected(nodeSettings.countryIdEnabled());
    limit.setValue(nodeSettings.limit());
    limitEnabled.setSelected(nodeSettings.limitEnabled());
    offset.setValue(nodeSettings.offset());
    offsetEnabled.setSelected(nodeSettings.offsetEnabled());
    responseType.setSelectedItem(nodeSettings.responseType());
    // The mapper is selected after the response type, so the list has already been refiltered for
    // that type. The final updateComponents then sets which fields are enabled, because the
    // checkbox setSelected calls above do not trigger it.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
