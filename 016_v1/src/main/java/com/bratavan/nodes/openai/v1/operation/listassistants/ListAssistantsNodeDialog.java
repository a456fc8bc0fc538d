/*
 * Builds the dialog for the list-assistants node: a beta selector, four optional query options
 * (limit, order, after, before) each paired with an enable checkbox, and a result-format chooser.
 * Ticking a checkbox, or clicking its LabelButton, which flips that checkbox, calls
 * updateComponents. updateComponents enables the matching editor only while its box is ticked.
 * Values travel through a private ListAssistantsNodeSettings buffer. loadSettingsFrom fills the
 * buffer from stored settings and then the widgets, while saveSettingsTo reads every widget,
 * disabled ones included, back into the buffer, validates it and writes it.
 */
package com.bratavan.nodes.openai.v1.operation.listassistants;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "ListAssistants" node.
 * 
 * 
 */
class ListAssistantsNodeDialog extends NodeDialogPane {

  /**
   * Created once in the constructor and reused for every load and save.
   */
  private final ListAssistantsNodeSettings nodeSettings;

  /**
   * Its choices come from OPEN_AI_BETA_VALUES; it has no enable checkbox, so it is always
   * editable.
   */
  private JComboBox<String> openAIBeta;

  private JSpinner limit;

  /**
   * Its ticked state is stored separately from the spinner value, so a disabled limit keeps its
   * number across save and load.
   */
  private JCheckBox limitEnabled;

  private JComboBox<String> order;

  private JCheckBox orderEnabled;

  /**
   * The text is saved even while afterEnabled is unticked; only the separate flag records whether
   * it is in use.
   */
  private JTextField after;

  private JCheckBox afterEnabled;

  private JTextField before;

  private JCheckBox beforeEnabled;

  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New pane for configuring the ListAssistants node.
   */
  ListAssistantsNodeDialog() {
    nodeSettings = new ListAssistantsNodeSettings();
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;

    c.gridx = 0;
    c.weightx = 0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton openAIBetaLabel = new LabelButton("OpenAI Beta:");
    panel.add(openAIBetaLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // An empty placeholder fills the middle column, since this row has no enable checkbox.
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1D;
    c.fill = GridBagConstraints.HORIZONTAL;
    openAIBeta = new JComboBox<String>(ListAssistantsNodeSettings.OPEN_AI_BETA_VALUES);
    panel.add(openAIBeta, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton limitLabel = new LabelButton("Limit:");
    panel.add(limitLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    limitEnabled = new JCheckBox();
    // A direct click on the checkbox fires an action event, which refreshes the enabled state of
    // the spinner.
    limitEnabled.addActionListener(e -> {
      updateComponents();
    });
    // Clicking the label flips the checkbox in code. setSelected fires no action event, so
    // updateComponents is called explicitly.
    limitLabel.addActionListener(e -> {
      limitEnabled.setSelected(!limitEnabled.isSelected());
      updateComponents();
    });
    panel.add(limitEnabled, c);
    c.gridx++;
    c.weightx = 1D;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Bounds and default come from the settings constants, with a step of 1. SpinnerNumberModel
    // throws IllegalArgumentException if the default lies outside the minimum and maximum.
    limit = new JSpinner(new SpinnerNumberModel(ListAssistantsNodeSettings.LIMIT_DEFAULT_VALUE,
        ListAssistantsNodeSettings.LIMIT_MINIMUM_VALUE, ListAssistantsNodeSettings.LIMIT_MAXIMUM_VALUE,
        Integer.valueOf(1)));
    panel.add(limit, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton orderLabel = new LabelButton("Order:");
    panel.add(orderLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    orderEnabled = new JCheckBox();
    orderEnabled.addActionListener(e -> {
      updateComponents();
    });
    orderLabel.addActionListener(e -> {
      orderEnabled.setSelected(!orderEnabled.isSelected());
      updateComponents();
    });
    panel.add(orderEnabled, c);
    c.gridx++;
    c.weightx = 1D;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Its choices come from ORDER_VALUES; it is enabled only while orderEnabled is ticked.
    order = new JComboBox<String>(ListAssistantsNodeSettings.ORDER_VALUES);
    panel.add(order, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton afterLabel = new LabelButton("After:");
    panel.add(afterLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    afterEnabled = new JCheckBox();
    afterEnabled.addActionListener(e -> {
      updateComponents();
    });
    afterLabel.addActionListener(e -> {
      afterEnabled.setSelected(!afterEnabled.isSelected());
      updateComponents();
    });
    panel.add(afterEnabled, c);
    c.gridx++;
    c.weightx = 1D;
    c.fill = GridBagConstraints.HORIZONTAL;
    // 30 columns sets the preferred width; horizontal fill can widen the field further.
    after = new JTextField(30);
    panel.add(after, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton beforeLabel = new LabelButton("Before:");
    panel.add(beforeLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    beforeEnabled = new JCheckBox();
    beforeEnabled.addActionListener(e -> {
      updateComponents();
    });
    beforeLabel.addActionListener(e -> {
      beforeEnabled.setSelected(!beforeEnabled.isSelected());
      updateComponents();
    });
    panel.add(beforeEnabled, c);
    c.gridx++;
    c.weightx = 1D;
    c.fill = GridBagConstraints.HORIZONTAL;
    before = new JTextField(30);
    panel.add(before, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton resultFormatLabel = new LabelButton("Result Format:");
    panel.add(resultFormatLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1D;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Offers the same mapper set that ListAssistantsNodeSettings uses to resolve the stored
    // identifier.
    resultFormat = new JComboBox<ResponseMapper>(ListAssistantsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  /**
   * The enabled state of each editor depends only on its checkbox. openAIBeta and resultFormat are
   * never disabled here.
   */
  private void updateComponents() {
    limit.setEnabled(limitEnabled.isSelected());
    order.setEnabled(orderEnabled.isSelected());
    after.setEnabled(afterEnabled.isSelected());
    before.setEnabled(beforeEnabled.isSelected());
  }

  /**
   * All widgets are copied into the buffer before validation, so a failed check throws before
   * anything is written to settings. The spinner's Integer value is unboxed for limit.
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.openAIBeta((String) openAIBeta.getSelectedItem());
    nodeSettings.limit((int) limit.getValue());
    nodeSettings.limitEnabled(limitEnabled.isSelected());
    nodeSettings.order((String) order.getSelectedItem());
    nodeSettings.orderEnabled(orderEnabled.isSelected());
    nodeSettings.after(after.getText());
    nodeSettings.afterEnabled(afterEnabled.isSelected());
    nodeSettings.before(before.getText());
    nodeSettings.beforeEnabled(beforeEnabled.isSelected());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * updateComponents runs last because setSelected on the checkboxes fires no action event, and
   * the editors' enabled state must still follow the loaded flags.
   */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
    throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    // The combo box is not editable, so a stored value not among OPEN_AI_BETA_VALUES leaves the
    // previous selection unchanged.
    openAIBeta.setSelectedItem(nodeSettings.openAIBeta());
    limit.setValue(nodeSettings.limit());
    limitEnabled.setSelected(nodeSettings.limitEnabled());
    order.setSelectedItem(nodeSettings.order());
    orderEnabled.setSelected(nodeSettings.orderEnabled());
    after.setText(nodeSettings.after());
    afterEnabled.setSelected(nodeSettings.afterEnabled());
    before.setText(nodeSettings.before());
    beforeEnabled.setSelected(nodeSettings.beforeEnabled());
    // Selects the ResponseMapper object that the buffer resolves from the stored identifier.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
