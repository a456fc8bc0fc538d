/*
 * Builds a one-tab Swing dialog with three rows (an id spinner, a Default Css value with its own
 * enable checkbox, and a result-format combo box) and copies values between those widgets and a
 * private settings object. The constructor creates every widget through createOptionsPanel, so
 * they exist before the framework calls loadSettingsFrom or saveSettingsTo. Loading fills the
 * settings object from the stored NodeSettings, pushes its values into the widgets and then
 * refreshes which widgets are enabled. Saving goes the other way: widget values go into the
 * settings object, which is validated before being written out.
 */
package com.bratavan.nodes.spoonacular.operation.visualizerecipepricebreakdownbyid;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class VisualizeRecipePriceBreakdownByIDNodeDialog extends NodeDialogPane {
  /**
   * Holds values between the widgets and the framework's NodeSettings. It is a separate instance
   * from the one the node model holds.
   */
  private final VisualizeRecipePriceBreakdownByIDNodeSettings nodeSettings = new VisualizeRecipePriceBreakdownByIDNodeSettings();

  private JSpinner id;
  private JCheckBox defaultCss;
  /**
   * Decides whether the Default Css value is used at all. updateComponents greys out defaultCss
   * while this box is unchecked.
   */
  private JCheckBox defaultCssEnabled;
  private JComboBox<ResponseMapper> resultFormat;

  VisualizeRecipePriceBreakdownByIDNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill and
    // anchor itself. Columns are: the label anchored east, the enable checkbox or an empty
    // placeholder, and the value widget stretched horizontally.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton idLabel = new LabelButton("Id:");
    panel.add(idLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the middle column, so the spinner lands in the third column like the
    // other value widgets.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Null minimum and maximum leave the spinner unbounded, with a step of 1 and a default of 0.
    id = new JSpinner(new SpinnerNumberModel(VisualizeRecipePriceBreakdownByIDNodeSettings.ID_DEFAULT_VALUE, VisualizeRecipePriceBreakdownByIDNodeSettings.ID_MINIMUM_VALUE, VisualizeRecipePriceBreakdownByIDNodeSettings.ID_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(id, c);
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton defaultCssLabel = new LabelButton("Default Css:");
    panel.add(defaultCssLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    defaultCssEnabled = new JCheckBox();
    defaultCssEnabled.addActionListener(e -> updateComponents());
    // Clicking the label toggles the checkbox in code. setSelected fires no action event, so
    // updateComponents has to be called here directly.
    defaultCssLabel.addActionListener(e -> {
      defaultCssEnabled.setSelected(!defaultCssEnabled.isSelected());
      updateComponents();
    });
    panel.add(defaultCssEnabled, c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    defaultCss = new JCheckBox("true");
    panel.add(defaultCss, c);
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
    resultFormat = new JComboBox<>(VisualizeRecipePriceBreakdownByIDNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;
    return panel;
  }

  /**
   * Only the enabled state changes. A disabled defaultCss keeps its checked state, and that state
   * is still saved.
   */
  private void updateComponents() {
    defaultCss.setEnabled(defaultCssEnabled.isSelected());
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // The cast holds because the spinner model was built from Integer values.
    nodeSettings.id((Integer) id.getValue());
    nodeSettings.defaultCss(defaultCss.isSelected());
    nodeSettings.defaultCssEnabled(defaultCssEnabled.isSelected());
    // Only the mapper's identifier string is stored, not the mapper itself.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validating before writing makes an empty result format raise InvalidSettingsException, so
    // invalid values are never written.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, @SuppressWarnings("unused") PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    id.setValue(nodeSettings.id());
    defaultCss.setSelected(nodeSettings.defaultCss());
    defaultCssEnabled.setSelected(nodeSettings.defaultCssEnabled());
    // getResponseMapper throws if the stored identifier matches none of MAPPERS.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    // Runs last, because setSelected above fires no action listener and the enabled state would
    // otherwise not follow the loaded checkbox.
    updateComponents();
  }
}
