/*
 * Builds the Swing dialog that edits the group id, the JSON request body and the result format for
 * the corporate group unlink call. The dialog keeps its own settings object. loadSettingsFrom
 * fills that object from the stored settings and copies the values into the widgets.
 * saveSettingsTo copies the widgets back, validates, and only then writes the stored settings. The
 * layout is built once in the constructor, so every field exists before either settings method
 * runs.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporategroupunlinkgroupidsubaccounts;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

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
 * Node dialog for the PUT /corporate/group/unlink/{groupId}/subAccounts operation.
 */
@SuppressWarnings("serial")
class PutCorporateGroupUnlinkGroupIdSubAccountsNodeDialog extends NodeDialogPane {

  /**
   * Scratch copy of the settings that sits between the widgets and the stored settings; it is a
   * separate instance from the one the node model holds.
   */
  private final PutCorporateGroupUnlinkGroupIdSubAccountsNodeSettings nodeSettings = new PutCorporateGroupUnlinkGroupIdSubAccountsNodeSettings();

  // Parameters
  private JTextField groupId;
  private RTextScrollPane body;

  // Result Format
  private JComboBox<ResponseMapper> resultFormat;

  PutCorporateGroupUnlinkGroupIdSubAccountsNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out three rows on a GridBagLayout, each with a right-aligned label in column 0, an empty
   * spacer label in column 1 and the input in column 2. Only column 2 gets weightx 1 and
   * horizontal fill, so it takes all extra width. One constraints object is reused, so each row
   * resets gridx, weightx, fill and anchor before adding.
   */
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // row 0
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton groupIdLabel = new LabelButton("Group Id:");
    panel.add(groupIdLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    groupId = new JTextField(30);
    panel.add(groupId, c);

    // row 1
    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The field keeps the scroll pane, not the text area, so reads and writes of the body go
    // through getTextArea().
    RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyTextArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(bodyTextArea);
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);

    // row 2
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
    // The choices are the shared MAPPERS array, but the settings store only the selected mapper's
    // identifier.
    resultFormat = new JComboBox<>(PutCorporateGroupUnlinkGroupIdSubAccountsNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;

    return panel;
  }

  /**
   * Has no body, so the call at the end of loading leaves no widget state to refresh.
   */
  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // All three values are copied before validation runs, and validation runs before anything is
    // written. An empty group id, an empty body, a body failing the schema or an empty format
    // throws InvalidSettingsException, and the stored settings are left unchanged.
    nodeSettings.groupId(groupId.getText());
    nodeSettings.body(body.getTextArea().getText());
    nodeSettings.resultFormat(((ResponseMapper)resultFormat.getSelectedItem()).identifier());

    nodeSettings.validateSettings();

    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {

    nodeSettings.loadSettingsFrom(settings);

    groupId.setText(nodeSettings.groupId());
    body.getTextArea().setText(nodeSettings.body());
    // The mapper is looked up by the stored identifier; if no entry in MAPPERS matches, the lookup
    // throws NoSuchElementException here.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
