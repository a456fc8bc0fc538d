package com.bratavan.nodes.sentry.v0.operation.addasymbolsourcetoaproject;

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
 * Loading and saving of settings is handled via the {@link AddASymbolSourceToAProjectNodeSettings}
 * class.
 */
class AddASymbolSourceToAProjectNodeDialog extends NodeDialogPane {

  /**
   * Holds the values between the Swing fields and the node settings. The dialog edits only this
   * copy; the model keeps its own instance.
   */
  private final AddASymbolSourceToAProjectNodeSettings nodeSettings =
      new AddASymbolSourceToAProjectNodeSettings();

  // Organization Id or Slug
  private JTextField organizationIdOrSlug;
  
  // Project Id or Slug
  private JTextField projectIdOrSlug;
  
  // Body
  private RTextScrollPane body;
  
  // Result Format
  private JComboBox<ResponseMapper> resultFormat;
  

  AddASymbolSourceToAProjectNodeDialog() {
    addTab("Options", createOptionsPanel());
  }

  /**
   * Builds a three-column grid with one row per setting: a right-aligned label, an empty spacer,
   * then the input. The same constraints object is reused, so each cell resets weightx, fill and
   * anchor before it is added.
   */
  private Component createOptionsPanel() {

    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);

    // sets next component's location to first row (line) and first column
    c.gridy = 0;
    c.gridx = 0;

    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton organizationIdOrSlugLabel = new LabelButton("Organization Id or Slug:");
    panel.add(organizationIdOrSlugLabel, c);

    // sets next component's location to same row but next (second) column
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    // The empty spacer keeps every row at three columns, so all inputs line up in the third
    // column.
    panel.add(new JLabel(""), c);

    // sets next component's location to same row but next (third) column
    c.gridx++;

    // Only the input column has weight 1, so extra width goes to the fields, not the labels.
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    organizationIdOrSlug = new JTextField(30);
    panel.add(organizationIdOrSlug, c);

    // sets next component's location to the next line (row): first column
    c.gridy++;
    c.gridx = 0;

    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton projectIdOrSlugLabel = new LabelButton("Project Id or Slug:");
    panel.add(projectIdOrSlugLabel, c);

    // sets next component's location to same row but next (second) column
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    // sets next component's location to same row but next (third) column
    c.gridx++;

    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    projectIdOrSlug = new JTextField(30);
    panel.add(projectIdOrSlug, c);

    // sets next component's location to the next line (row): first column
    c.gridy++;
    c.gridx = 0;

    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final LabelButton bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);

    // sets next component's location to same row but next (second) column
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    // sets next component's location to same row but next (third) column
    c.gridx++;

    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    final RSyntaxTextArea bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyTextArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(bodyTextArea);
    // A preferred size of 400 by 300 gives the JSON editor room for several lines. Fill stays
    // HORIZONTAL, so only the width stretches.
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, c);

    // sets next component's location to the next line (row): first column
    c.gridy++;
    c.gridx = 0;

    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), c);

    // sets next component's location to same row but next (second) column
    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    // sets next component's location to same row but next (third) column
    c.gridx++;

    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Uses the same MAPPERS array as the settings, so the selected item's identifier matches a
    // mapper there.
    resultFormat = new JComboBox<>(AddASymbolSourceToAProjectNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, c);

    // sets next component's location to the next line (row): first column
    c.gridy++;

    return panel;
  }

  private void updateComponents() {
  }

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.organizationIdOrSlug(organizationIdOrSlug.getText());
    nodeSettings.projectIdOrSlug(projectIdOrSlug.getText());
    nodeSettings.body(body.getTextArea().getText());
    // The cast holds because the combo box contains only ResponseMapper items.
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());

    nodeSettings.validateSettings();

    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);

    organizationIdOrSlug.setText(nodeSettings.organizationIdOrSlug());
    projectIdOrSlug.setText(nodeSettings.projectIdOrSlug());
    body.getTextArea().setText(nodeSettings.body());
    // getResponseMapper throws if the loaded identifier matches no mapper, so a stored format must
    // be one of MAPPERS.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());

    // set components based on loaded settings
    updateComponents();
  }
}
