/*
 * Builds the configuration dialog for the invite node: a JSON editor for the request body and a
 * combo box that picks how the response becomes a table. The dialog keeps its own
 * InviteUserNodeSettings instance as a buffer. loadSettingsFrom fills that buffer from stored
 * settings and then copies it into the widgets. saveSettingsTo reads the widgets back into the
 * buffer, validates it and writes it out.
 */
package com.bratavan.nodes.openai.v1.operation.inviteuser;

import com.bratavan.nodes.openai.v1.LabelButton;
import com.bratavan.nodes.openai.v1.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

/**
 * <code>NodeDialog</code> for the "InviteUser" node.
 * 
 * 
 */
class InviteUserNodeDialog extends NodeDialogPane {

  /**
   * Created once and reused for every load and save, so it always holds the values last moved
   * between widgets and stored settings.
   */
  private final InviteUserNodeSettings nodeSettings;

  /**
   * Wraps the JSON editor; both save and load reach its text through getTextArea().
   */
  private RTextScrollPane body;

  /**
   * Items are ResponseMapper objects, but only the selected mapper's identifier string is stored
   * in the settings.
   */
  private JComboBox<ResponseMapper> resultFormat;

  /**
   * New pane for configuring the InviteUser node.
   */
  InviteUserNodeDialog() {
    nodeSettings = new InviteUserNodeSettings();
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    // Every row uses three grid columns: a label, a middle control (here an empty placeholder),
    // and the editor widget that takes the extra width.
    c.gridy = 0;

    c.gridx = 0;
    c.weightx = 0D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills the middle column so the body editor sits in the same column as the
    // widgets in other rows.
    panel.add(new JLabel(""), c);

    final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyTextArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(bodyTextArea);
    // Fill is HORIZONTAL only, so the editor can grow wider than 400 pixels but keeps its
    // preferred 300-pixel height.
    body.setPreferredSize(new Dimension(400, 300));
    c.gridx++;
    c.weightx = 1D;
    c.fill = GridBagConstraints.HORIZONTAL;
    panel.add(body, c);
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
    resultFormat = new JComboBox<ResponseMapper>(InviteUserNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);
    c.gridy++;

    return panel;
  }

  /**
   * No-op, because no field in this dialog has an enable checkbox to react to.
   */
  private void updateComponents() {}

  /**
   * Copies the widgets into the buffer before validating, so an empty result format throws
   * InvalidSettingsException and nothing is written to settings.
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.body(body.getTextArea().getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  /**
   * Loading into the buffer first means missing keys fall back to defaults; the combo box then
   * gets the ResponseMapper object found by the stored identifier.
   */
  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
    throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    body.getTextArea().setText(nodeSettings.body());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }
}
