/*
 * Builds a one-tab settings dialog with three labelled rows: a text field for the child
 * identifier, a JSON editor with syntax highlighting and code folding for the request body, and a
 * combo box of result formats. On load, the stored settings are read into a settings holder first,
 * and the widgets are then filled from it. On save, the widget values are copied into that same
 * holder and validated before being written out, so an invalid entry stops the save with an
 * InvalidSettingsException.
 */
package com.bratavan.nodes.brevo.v3.operation.addcredits;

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

/** Dialog used by the node. */
class AddCreditsNodeDialog extends NodeDialogPane {

  /**
   * The dialog keeps its own settings holder, separate from the model's. It acts as a staging
   * buffer between the widgets and the stored settings in both directions.
   */
  private final AddCreditsNodeSettings nodeSettings = new AddCreditsNodeSettings();

  private JTextField childIdentifier;
  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;

  AddCreditsNodeDialog() {
    final var optionsTab = createOptionsPanel();
    this.addTab("Options", optionsTab);
  }

  /**
   * Creates the dialog panel for node options.
   *
   * @return the panel
   */
  private Component createOptionsPanel() {
    final var panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // One GridBagConstraints instance is reused for every cell, so each row resets gridx, weightx,
    // fill and anchor, or the previous cell's values would carry over. Each row puts the label in
    // column 0 anchored east, an empty spacer label in column 1, and the input in column 2. Only
    // column 2 has weightx 1.0, so the input column takes all extra width.
    final GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(2, 2, 2, 2);
    c.gridy = 0;
    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE; // Default fill is none.
    c.anchor = GridBagConstraints.EAST;
    final var childIdentifierLabel = new LabelButton("Child Identifier:");
    panel.add(childIdentifierLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL; // Fill component horizontally.
    this.childIdentifier = new JTextField(30);
    panel.add(this.childIdentifier, c);
    // Moves to the next row; the body row below starts again at column 0.
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE; // Default fill is none.
    c.anchor = GridBagConstraints.EAST;
    final var bodyLabel = new LabelButton("Body:");
    panel.add(bodyLabel, c);

    c.gridx++;
    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);

    c.gridx++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL; // Fill component horizontally.
    final var bodyTextArea = new RSyntaxTextArea();
    bodyTextArea.setCodeFoldingEnabled(true);
    bodyTextArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    bodyTextArea.setAntiAliasingEnabled(true);
    this.body = new RTextScrollPane(bodyTextArea);
    // Gives the scroll pane a preferred size of 400 by 300 pixels, so the grid reserves that much
    // room for the body editor.
    this.body.setPreferredSize(new Dimension(400, 300));
    panel.add(this.body, c);
    c.gridy++;

    c.gridx = 0;
    c.weightx = 0.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    final var responseFormatLabel = new LabelButton("Result Format:");
    panel.add(responseFormatLabel, c);
    c.gridx++;

    c.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), c);
    c.gridx++;

    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    // The combo items are the shared MAPPERS instances, which are the same objects
    // getResponseMapper returns. That is why setSelectedItem in loadSettingsFrom finds the
    // matching entry.
    this.resultFormat = new JComboBox<>(AddCreditsNodeSettings.MAPPERS);
    this.resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(this.resultFormat, c);
    c.gridy++;

    return panel;
  }

  private void updateComponents() {
    // nothing to do yet
  }

  @Override
  protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
    this.nodeSettings.childIdentifier(this.childIdentifier.getText());
    this.nodeSettings.body(this.body.getTextArea().getText());
    // Only the mapper's identifier string is stored. getResponseMapper later turns it back into a
    // mapper by comparing identifiers.
    this.nodeSettings.resultFormat(((ResponseMapper) this.resultFormat.getSelectedItem()).identifier());

    // validate settings to see if everything has correct value
    this.nodeSettings.validateSettings();
    // save ("apply") the new settings
    this.nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs)
      throws NotConfigurableException {
    // Keys missing from the stored settings get their defaults in the holder before any widget is
    // touched.
    this.nodeSettings.loadSettingsFrom(settings);

    this.childIdentifier.setText(this.nodeSettings.childIdentifier());
    this.body.getTextArea().setText(this.nodeSettings.body());
    // If the stored result format matches no mapper identifier, getResponseMapper throws
    // NoSuchElementException from orElseThrow instead of selecting nothing.
    this.resultFormat.setSelectedItem(this.nodeSettings.getResponseMapper());

    updateComponents();
  }
}
