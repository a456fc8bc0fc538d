/*
 * Builds the Swing options tab for a node that updates a spike protection notification action,
 * with one row each for the organization id or slug, the action id, a JSON body and the result
 * format. The dialog keeps its own settings object as a go-between. On save it copies every widget
 * value into it, validates it and writes it to the framework's settings. On load it fills that
 * object from the stored settings and then pushes each value back into its widget. Every row uses
 * the same three-column GridBagLayout pattern: label, empty spacer, input.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaspikeprotectionnotificationaction;

import com.bratavan.nodes.sentry.v0.LabelButton;
import com.bratavan.nodes.sentry.v0.ResponseMapper;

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
import javax.swing.JTextField;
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

class UpdateASpikeProtectionNotificationActionNodeDialog extends NodeDialogPane {
  /**
   * Dialog-owned settings instance, separate from the one the node model holds; the two only
   * exchange values through NodeSettings in saveSettingsTo and loadSettingsFrom.
   */
  private final UpdateASpikeProtectionNotificationActionNodeSettings nodeSettings;

  private JTextField organizationIdOrSlug;

  private JSpinner actionId;

  private RTextScrollPane body;

  private JComboBox<ResponseMapper> resultFormat;

  /**
   * Builds the widgets once; they stay empty or at their defaults until loadSettingsFrom fills
   * them.
   */
  UpdateASpikeProtectionNotificationActionNodeDialog() {
    nodeSettings = new UpdateASpikeProtectionNotificationActionNodeSettings();

    addTab("Options", createOptionsPanel());
  }

  // @formatter:off
  private Component createOptionsPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    // One constraints object is reused for every cell, so each row resets gridx, weightx, fill and
    // anchor; otherwise values from the previous cell would carry over.
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);

    // The middle column only holds an empty label, which keeps every row at three columns so the
    // inputs line up.
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    // Only the input column gets weightx 1, so any extra width goes to the input field and not to
    // the label.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);

    c.gridy++;
    c.gridx = 0;
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    LabelButton actionIdLabel = new LabelButton("Action Id:");
    panel.add(actionIdLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Default 0 and step 1 come from the settings class; its minimum and maximum are null, which
    // SpinnerNumberModel treats as no lower or upper bound.
    actionId = new JSpinner(new SpinnerNumberModel(UpdateASpikeProtectionNotificationActionNodeSettings.ACTION_ID_DEFAULT_VALUE, UpdateASpikeProtectionNotificationActionNodeSettings.ACTION_ID_MINIMUM_VALUE, UpdateASpikeProtectionNotificationActionNodeSettings.ACTION_ID_MAXIMUM_VALUE, Integer.valueOf(1)));
    panel.add(actionId, c);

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
    // Editor for the request body with JSON highlighting and code folding, wrapped in a scroll
    // pane at a preferred 400x300 so long bodies scroll instead of stretching the dialog.
    RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyTextArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(bodyTextArea);
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);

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
    // Offers exactly the entries in MAPPERS; the renderer from ResponseMapper decides how each one
    // is labelled.
    resultFormat = new JComboBox<>(UpdateASpikeProtectionNotificationActionNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    c.gridy++;
    return panel;
  }
  // @formatter:on

  private void updateComponents() {
    // enable and disable component
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    // The spinner's value can be cast to Integer because its model was built from Integer values.
    // Only the mapper's identifier string is stored, not the mapper object.
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.actionId((Integer) actionId.getValue());
    nodeSettings.body(body.getTextArea().getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    // Validating before writing makes a bad entry throw InvalidSettingsException, which stops the
    // settings from being saved and surfaces the message; for example, an empty slug gives "Value
    // for “Organization Id or Slug” is required."
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
    // The settings object must load first so the getters below return the stored values.
    // getResponseMapper throws if the stored identifier matches no entry in MAPPERS.
    nodeSettings.loadSettingsFrom(settings);
    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    actionId.setValue(nodeSettings.actionId());
    body.getTextArea().setText(nodeSettings.body());
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    updateComponents();
  }
}
