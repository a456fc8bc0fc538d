/*
 * Builds the Swing options tab for the law-book read node, with an Id spinner, a response type
 * combo and a result format combo. Changing the response type re-filters the result format list
 * through updateComponents. Loading copies stored settings into a LawBooksReadNodeSettings
 * instance and then into the widgets. Saving goes the other way and validates before writing, so a
 * missing result format stops the dialog from saving.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbooksread;

import com.bratavan.nodes.openlegaldata.de.LabelButton;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class LawBooksReadNodeDialog extends NodeDialogPane {

  private final LawBooksReadNodeSettings nodeSettings = new LawBooksReadNodeSettings();

  private JSpinner id;
  private JComboBox<String> responseType;
  private JComboBox<ResponseMapper> resultFormat;

  LawBooksReadNodeDialog() {
    addTab("Options", this.createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill and
    // anchor before adding its label. The columns are the label, an empty spacer label, then the
    // input, which alone takes extra width (weightx 1.0).
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton idLabel = new LabelButton("Id:");
    panel.add(idLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The minimum and maximum come from the settings, where both are null, and SpinnerNumberModel
    // treats null as no bound; the step is 1.
    this.id = new JSpinner(new SpinnerNumberModel(LawBooksReadNodeSettings.ID_DEFAULT_VALUE,
        LawBooksReadNodeSettings.ID_MINIMUM_VALUE, LawBooksReadNodeSettings.ID_MAXIMUM_VALUE,
        Integer.valueOf(1)));
    panel.add(this.id, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new JLabel("Response Type:"), c);
    c.gridx++;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    this.responseType = new JComboBox<>(LawBooksReadNodeSettings.RESPONSE_TYPE_VALUES);
    // Each change of response type rebuilds the result format list, so a format that doesn't
    // support the chosen type can't be picked.
    this.responseType.addActionListener(e -> this.updateComponents());
    panel.add(this.responseType, c);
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
    this.resultFormat = new JComboBox<>(LawBooksReadNodeSettings.MAPPERS);
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);
    c.gridy++;

    return panel;
  }

  // Offer only the result formats that support the selected response type.
  private void updateComponents() {
    // The old selection is kept because removeAllItems clears it. If the format is still offered
    // after filtering, it is restored below; otherwise setSelectedItem ignores it on this
    // non-editable combo, and the first added item stays selected as the default model picked it
    // automatically.
    final Object previousSelection = this.resultFormat.getSelectedItem();
    this.resultFormat.removeAllItems();
    for (final ResponseMapper mapper : LawBooksReadNodeSettings.MAPPERS) {
      if (mapper
          .supportsResponseType((String) this.responseType.getSelectedItem())) {
        this.resultFormat.addItem(mapper);
      }
    }
    this.resultFormat.setSelectedItem(previousSelection);
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings)
      throws InvalidSettingsException {
    this.nodeSettings.id(((Integer) this.id.getValue()).intValue());
    this.nodeSettings.responseType((String) this.responseType.getSelectedItem());
    // The settings hold only the mapper's identifier string, and getResponseMapper turns it back
    // into the mapper.
    this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an invalid state raises InvalidSettingsException and
    // nothing is stored.
    this.nodeSettings.validateSettings();
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings,
      PortObjectSpec[] specs) throws NotConfigurableException {
    this.nodeSettings.loadSettingsFrom(settings);
    this.id.setValue(this.nodeSettings.id());
    this.responseType.setSelectedItem(this.nodeSettings.responseType());
    // The format is set after the response type so that the final updateComponents call filters
    // the list for the loaded type while keeping the loaded format, if that format supports the
    // type.
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());
    this.updateComponents();
  }

}
