/*
 * Builds the configuration dialog for the executor cleanup node, a single Options tab with a combo
 * box listing the response mappers from the settings class. Loading copies the stored identifier
 * into a private settings object and selects the matching mapper. Saving reads the selected
 * mapper's identifier back, validates it and writes it out. This settings object is separate from
 * the model's, so values pass between them only through the NodeSettings arguments.
 */
package com.bratavan.nodes.runner.operation.cleanupexecutors;

import com.bratavan.nodes.runner.LabelButton;
import com.bratavan.nodes.runner.ResponseMapper;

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

class CleanupExecutorsNodeDialog extends NodeDialogPane {

  /**
   * Working copy used only to convert between the combo box and the settings store; the node model
   * holds its own instance.
   */
  private final CleanupExecutorsNodeSettings nodeSettings = new CleanupExecutorsNodeSettings();

  private JComboBox<ResponseMapper> resultFormat;

  CleanupExecutorsNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    // Three columns: a right-aligned label, an empty spacer label, then the combo box, which alone
    // gets horizontal weight so it takes any extra width.
    panel.add(new LabelButton("Result Format:"), c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Entries appear in MAPPERS order, so the first one shown is also the settings default.
    resultFormat = new JComboBox<>(CleanupExecutorsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  private void updateComponents() {}

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // Validation runs before writing, so an empty identifier raises InvalidSettingsException and
    // nothing is stored.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    // If the stored identifier matches no mapper, getResponseMapper throws before the selection
    // changes.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
