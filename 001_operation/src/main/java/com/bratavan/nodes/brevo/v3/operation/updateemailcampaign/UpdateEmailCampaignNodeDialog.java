/*
 * Builds the Swing options tab where the user edits a campaign id, a JSON request body and a
 * result format, and copies those values to and from the node settings. The dialog keeps its own
 * settings object as a staging buffer. loadSettingsFrom fills that object from the stored settings
 * and pushes its values into the widgets. saveSettingsTo reads the widgets back into it, validates
 * it and writes it out. The layout is a three-column GridBag grid with one row per setting:
 * right-aligned label, empty spacer label, then the editor that stretches.
 */
package com.bratavan.nodes.brevo.v3.operation.updateemailcampaign;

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

/**
 * Dialog for the "Update Email Campaign" node.
 */
class UpdateEmailCampaignNodeDialog extends NodeDialogPane {

  /**
   * Dialog-local instance, separate from the one held by the node model; it only carries values
   * between the widgets and the KNIME settings objects.
   */
  private final UpdateEmailCampaignNodeSettings nodeSettings = new UpdateEmailCampaignNodeSettings();

  private JSpinner campaignId;

  private RTextScrollPane body;

  private JComboBox<ResponseMapper> resultFormat;

  @SuppressWarnings("javadoc")
  UpdateEmailCampaignNodeDialog() {
    // The panel is built here in the constructor, so every widget field is set before KNIME can
    // call loadSettingsFrom or saveSettingsTo.
    addTab("Options", createOptionsPanel());
  }

  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    GridBagConstraints constraints = new GridBagConstraints();
    // Every row follows the same pattern: column 0 holds the label right-aligned at natural width,
    // and the constraints are reset before each row.
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridy = 0;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    LabelButton campaignIdLabel = new LabelButton("Campaign Id:");
    panel.add(campaignIdLabel, constraints);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    // The empty label occupies column 1, so the editor lands in column 2 in every row.
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    // Only the editor column takes extra width (weightx 1) and fills horizontally, so resizing the
    // dialog widens the editors and not the labels.
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Null minimum and maximum leave the SpinnerNumberModel unbounded, so any int is accepted; it
    // starts at 0 and steps by 1.
    campaignId = new JSpinner(new SpinnerNumberModel(
        UpdateEmailCampaignNodeSettings.CAMPAIGN_ID_DEFAULT_VALUE, UpdateEmailCampaignNodeSettings.CAMPAIGN_ID_MINIMUM_VALUE, UpdateEmailCampaignNodeSettings.CAMPAIGN_ID_MAXIMUM_VALUE, Integer.valueOf(1))); //$NON-NLS-1$
    panel.add(campaignId, constraints);
    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, constraints);
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    RSyntaxTextArea bodyArea = new RSyntaxTextArea();
    bodyArea.setCodeFoldingEnabled(true);
    // JSON highlighting matches the body, which the model sends as application/json.
    bodyArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(bodyArea);
    // The 400x300 preferred size is what the GridBagLayout uses to size this row of the text area.
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, constraints);
    constraints.gridy++;
    constraints.gridx = 0;
    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), constraints); //$NON-NLS-1$
    constraints.gridx++;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx++;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // The combo box shows the shared MAPPERS array, so the object getResponseMapper returns on
    // load is one of these items and setSelectedItem can select it.
    resultFormat = new JComboBox<>(UpdateEmailCampaignNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, constraints);
    constraints.gridy++;
    return panel;
  }

  private void updateComponents() {
    // no groups to dis- or enable
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    // The spinner's number model yields an Integer, which is unboxed into the settings.
    nodeSettings.campaignId(((Integer) campaignId.getValue()).intValue());
    nodeSettings.body(body.getTextArea().getText());
    // Only the mapper's identifier string is stored, not the mapper object.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before writing, so an empty result format throws InvalidSettingsException
    // and nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    // loadSettingsFrom substitutes defaults for missing keys, so each widget below gets a value.
    nodeSettings.loadSettingsFrom(settings);
    campaignId.setValue(nodeSettings.campaignId());
    body.getTextArea().setText(nodeSettings.body());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
