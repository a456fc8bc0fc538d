/*
 * Builds the node's settings form and moves values between it and the stored node settings. The
 * Swing panel has two rows on a three-column grid: a LabelButton caption, an empty JLabel spacer,
 * and an input. The input is a text field for q or a combo box of response mappers. On load,
 * stored settings go into a private QuickAnswerNodeSettings and then into the widgets. On save,
 * the widgets fill that same object, which is validated before anything is written, so the dialog
 * and the model share values only through the NodeSettings objects.
 */
package com.bratavan.nodes.spoonacular.operation.quickanswer;

import com.bratavan.nodes.spoonacular.LabelButton;
import com.bratavan.nodes.spoonacular.ResponseMapper;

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

/**
 * <code>NodeDialog</code> for the "QuickAnswer" Node.
 */
class QuickAnswerNodeDialog extends NodeDialogPane {

  /**
   * Staging copy used only by this dialog; it is filled on load and again on save, and is a
   * different instance from the one the model keeps.
   */
  private final QuickAnswerNodeSettings nodeSettings = new QuickAnswerNodeSettings();

  private JTextField q;
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New pane for configuring the node dialog.
   */
  QuickAnswerNodeDialog() {
    this.addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    // The 10-pixel empty border pads the whole form away from the dialog edges.
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints constraints = new GridBagConstraints();
    // One constraints object is reused for every cell, so each field set here carries over until
    // it is changed; the 2-pixel insets apply to all cells.
    constraints.insets = new Insets(2, 2, 2, 2);

    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.weightx = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    // Caption cells get no extra width and hug the right edge of column 0, so captions line up
    // against their inputs.
    constraints.anchor = GridBagConstraints.EAST;
    final LabelButton qLabel = new LabelButton("Q:");
    panel.add(qLabel, constraints);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    // Only the input column gets weightx 1.0 with horizontal fill, so it takes all extra width
    // when the dialog is resized.
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    q = new JTextField(30);
    panel.add(q, constraints);

    constraints.gridy++;
    // The second row must reset gridx, weightx, fill and anchor; otherwise its caption would
    // inherit the stretch and horizontal fill left over from the text field.
    constraints.gridx = 0;
    constraints.weightx = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), constraints);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The combo lists the static MAPPERS array in order; with the single entry there, that mapper
    // is the only choice.
    resultFormat = new JComboBox<>(QuickAnswerNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, constraints);

    constraints.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.q(q.getText());
    // The selected mapper is stored by its identifier string rather than as an object, matching
    // how the settings class persists it.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before the write, so an empty q throws InvalidSettingsException and the
    // dialog writes nothing.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    q.setText(nodeSettings.q());
    // getResponseMapper returns an element of the same static MAPPERS array the combo was built
    // from, so setSelectedItem finds it by equality; if the stored identifier matches no mapper,
    // it throws instead.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
