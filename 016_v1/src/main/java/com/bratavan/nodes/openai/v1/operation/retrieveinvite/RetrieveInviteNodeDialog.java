/*
 * Builds the single "Options" tab where a user enters an invite id and picks a result format, and
 * copies those values between the widgets and a RetrieveInviteNodeSettings holder. Loading fills
 * the holder from stored settings and then fills the widgets from the holder. Saving reads the
 * widgets, validates, and only then writes, so an empty invite id stops the save.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveinvite;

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

class RetrieveInviteNodeDialog extends NodeDialogPane {

  /**
   * Reused for every load and save; it mirrors the two widget values.
   */
  private final RetrieveInviteNodeSettings nodeSettings = new RetrieveInviteNodeSettings();

  private JTextField inviteId;
  private JComboBox<ResponseMapper> resultFormat;

  RetrieveInviteNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is shared across all cells. The second row resets gridx, weightx,
    // fill and anchor so that the first row's input settings do not leak into its label.
    var c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;

    LabelButton label = new LabelButton("Invite Id:");
    panel.add(label, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The blank label takes the middle column, so the text field and the combo both land in column
    // three.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    inviteId = new JTextField(30);
    panel.add(inviteId, c);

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
    // The combo holds the mapper objects, which lets saveSettingsTo cast the selection back to
    // ResponseMapper.
    resultFormat = new JComboBox<>(RetrieveInviteNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  private void updateComponents() {

  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.inviteId(inviteId.getText());
    // Only the identifier string of the selected mapper is stored, not the mapper itself.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // A failed check throws before anything is written to the settings.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    inviteId.setText(nodeSettings.inviteId());
    // The mapper found by getResponseMapper comes from the same MAPPERS array as the combo
    // entries, so the selection matches one of them.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
