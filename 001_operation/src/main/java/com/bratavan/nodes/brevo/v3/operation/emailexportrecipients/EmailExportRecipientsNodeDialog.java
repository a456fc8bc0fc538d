/*
 * Builds the single "Options" tab of the node's configuration dialog and moves values between its
 * Swing controls and a settings object. The tab lays out three rows in a three-column grid: a
 * campaign id spinner, an optional JSON body editor with an on/off checkbox, and a result-format
 * chooser. On open, loadSettingsFrom fills the settings object from the stored settings and copies
 * each value into a control. On save, saveSettingsTo copies the controls back, validates and
 * writes. updateComponents ties the editor's enabled state to the checkbox and must run after
 * either of them changes.
 */
package com.bratavan.nodes.brevo.v3.operation.emailexportrecipients;

import com.bratavan.nodes.brevo.v3.LabelButton;
import com.bratavan.nodes.brevo.v3.ResponseMapper;

import java.awt.Component;
import java.awt.Dimension;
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

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.SyntaxConstants;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class EmailExportRecipientsNodeDialog extends NodeDialogPane {

  /**
   * Dialog-side copy of the settings, refilled from the stored settings each time the dialog
   * loads, so it only carries values between the controls and the settings store.
   */
  private final EmailExportRecipientsNodeSettings nodeSettings = new EmailExportRecipientsNodeSettings();

  private JSpinner campaignId;

  private RTextScrollPane body;

  private JCheckBox bodyEnabled;

  private JComboBox<ResponseMapper> resultFormat;


  EmailExportRecipientsNodeDialog() {
    addTab("Options", this.createOptionsPanel());
  }

  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // Each row uses column 0 for a right-aligned label, column 1 for a checkbox or an empty
    // placeholder, and column 2 for the control, which takes all extra width through weightx 1.0.
    c.gridy = 0;

    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
    panel.add(campaignIdLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty label fills column 1 so this row's spinner lines up with the body editor, which
    // has a checkbox in that column.
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Null minimum and maximum leave the spinner unbounded, the step is 1 and the values are
    // Integer, which saveSettingsTo relies on when it casts to int.
    this.campaignId = new JSpinner(new SpinnerNumberModel(EmailExportRecipientsNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE,
        EmailExportRecipientsNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE,
        EmailExportRecipientsNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(this.campaignId, c);

    c.gridy++;

    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);

c.gridx++;
c.anchor = GridBagConstraints.WEST;
this.bodyEnabled = new JCheckBox();
this.bodyEnabled.addActionListener(e -> this.updateComponents());
// Clicking the label toggles the checkbox; setSelected fires no action event, so updateComponents
// is called here explicitly.
bodyLabel.addActionListener(e -> {
  this.bodyEnabled.setSelected(!this.bodyEnabled.isSelected());
  this.updateComponents();
});
panel.add(this.bodyEnabled, c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyTextArea.setAntiAliasingEnabled(true);
    this.body = new RTextScrollPane(bodyTextArea);
    this.body.setPreferredSize(new Dimension(400, 300));
    panel.add(this.body, c);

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
    // The combo box holds the shared MAPPERS instances, so loadSettingsFrom can select the mapper
    // returned by getResponseMapper, while saveSettingsTo stores only its identifier.
    this.resultFormat = new JComboBox<>(EmailExportRecipientsNodeSettings.MAPPERS);
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);

    c.gridy++;

    return panel;
  }


  private void updateComponents() {
    // Only the scroll pane's enabled state follows the checkbox; the text is kept and saved either
    // way.
    this.body.setEnabled(this.bodyEnabled.isSelected());
  }


  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // The cast unboxes the spinner's Integer value.
    this.nodeSettings.campaignId((int) this.campaignId.getValue());
    this.nodeSettings.body(this.body.getTextArea().getText());
    this.nodeSettings.bodyEnabled(this.bodyEnabled.isSelected());
    this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

    // Validation runs before writing, so a missing result format raises InvalidSettingsException
    // and nothing is saved.
    this.nodeSettings.validateSettings();
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    this.nodeSettings.loadSettingsFrom(settings);
    this.campaignId.setValue(this.nodeSettings.campaignId());
    this.body.getTextArea().setText(this.nodeSettings.body());
    this.bodyEnabled.setSelected(this.nodeSettings.bodyEnabled());
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

    // Runs after the checkbox is set, so the editor's enabled state matches the loaded bodyEnabled
    // flag.
    this.updateComponents();
  }

}
