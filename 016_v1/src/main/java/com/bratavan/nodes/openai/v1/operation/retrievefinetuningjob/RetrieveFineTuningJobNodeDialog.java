/*
 * Builds the one "Options" tab where a user sets the fine-tuning job id and the result format, and
 * moves those values between the widgets and a RetrieveFineTuningJobNodeSettings instance. Loading
 * reads the stored settings into that holder and then into the text field and combo box. Saving
 * goes the other way and validates before writing, so this dialog cannot store settings with an
 * empty id.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefinetuningjob;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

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

class RetrieveFineTuningJobNodeDialog extends NodeDialogPane {

  /**
   * Scratch holder reused by both load and save. It holds only the two values the widgets also
   * show.
   */
  private final RetrieveFineTuningJobNodeSettings nodeSettings = new RetrieveFineTuningJobNodeSettings();

  private JTextField fineTuningJobId;
  private JComboBox<ResponseMapper> resultFormat;

  RetrieveFineTuningJobNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is changed and reused for every add. Each row resets gridx, weightx,
    // fill and anchor, because values left over from the previous cell would otherwise carry into
    // the next one.
    var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    LabelButton label = new LabelButton("Fine Tuning Job Id:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the middle column, so the input sits in the third column in both rows.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    fineTuningJobId = new JTextField(30);
    panel.add(fineTuningJobId, c);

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
    // The combo entries are the mapper objects themselves, which lets saveSettingsTo cast the
    // selected item back to ResponseMapper.
    resultFormat = new JComboBox<>(RetrieveFineTuningJobNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {

  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.fineTuningJobId(fineTuningJobId.getText());
    // The cast relies on the combo holding only MAPPERS entries. What gets stored is the mapper's
    // identifier string, not the object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an empty id throws InvalidSettingsException and nothing
    // reaches the settings object.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    fineTuningJobId.setText(nodeSettings.fineTuningJobId());
    // getResponseMapper returns an element of the same MAPPERS array the combo was built from, so
    // this selects the matching entry.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
