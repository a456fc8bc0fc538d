/*
 * Builds the single "Options" tab of the node's configuration dialog: a JSON-highlighted editor
 * for the request body and a combo box of the result formats that the settings class offers.
 * Loading copies the stored settings into a private settings object and from there into the two
 * widgets. Saving runs the other way: it reads the widgets into that object, checks it and writes
 * it out. The widgets are created in the constructor, so both load and save depend on it having
 * run first.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchlocationentities;

import com.bratavan.nodes.crunchbase.v4.LabelButton;
import com.bratavan.nodes.crunchbase.v4.ResponseMapper;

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
 * <code>NodeDialog</code> for the "Search Location Entities" node. Lets the
 * user edit the JSON request body and choose the result format.
 *
 */
class SearchLocationEntitiesNodeDialog extends NodeDialogPane {

  /**
   * Go-between for the widgets and the stored settings; loading and saving each overwrite both of
   * its fields.
   */
  private final SearchLocationEntitiesNodeSettings nodeSettings = new SearchLocationEntitiesNodeSettings();

  private RTextScrollPane body;
  private JComboBox<ResponseMapper> resultFormat;

  SearchLocationEntitiesNodeDialog() {
    super();

    this.addTab("Options", createOptionsPanel());
  }

  /**
   * Lays out two rows on one grid. Column 0 holds a right-aligned label, column 1 an empty spacer
   * label, and column 2 the input, which takes all extra width (weightx 1). One constraints object
   * is reused for every cell, so fill, anchor and weight are set again before each cell; leaving
   * one out would carry the previous cell's stretch or alignment into the next.
   */
  private Component createOptionsPanel() {
    final JPanel panel = new JPanel(new GridBagLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets = new Insets(2, 2, 2, 2);
    constraints.gridy = 0;
    constraints.gridx = 0;

    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    final LabelButton label = new LabelButton("Body:");
    panel.add(label, constraints);
    constraints.gridx += 1;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx += 1;

    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    final RSyntaxTextArea textArea = new RSyntaxTextArea();
    textArea.setCodeFoldingEnabled(true);
    textArea.setSyntaxEditingStyle(SyntaxConstants.SYNTAX_STYLE_JSON);
    textArea.setAntiAliasingEnabled(true);
    body = new RTextScrollPane(textArea);
    // Sets the editor's starting size to 400 by 300 pixels; because fill is horizontal only, the
    // grid can make it wider but never taller.
    body.setPreferredSize(new Dimension(400, 300));
    panel.add(body, constraints);

    constraints.gridy += 1;
    constraints.gridx = 0;

    constraints.weightx = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.EAST;
    panel.add(new LabelButton("Result Format:"), constraints);
    constraints.gridx += 1;
    constraints.anchor = GridBagConstraints.WEST;
    panel.add(new JLabel(""), constraints);
    constraints.gridx += 1;

    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // Uses the same array that getResponseMapper searches by identifier, so any entry chosen here
    // can be found again after a save and a load.
    resultFormat = new JComboBox<>(SearchLocationEntitiesNodeSettings.MAPPERS);
    resultFormat.setRenderer(new ResponseMapper.ListCellRenderer());
    panel.add(resultFormat, constraints);

    constraints.gridy += 1;

    return panel;
  }

  private void updateComponents() {}

  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
    nodeSettings.body(body.getTextArea().getText());
    nodeSettings.resultFormat(((ResponseMapper) resultFormat.getSelectedItem()).identifier());
    // Validation runs before the write, so an empty result format raises InvalidSettingsException
    // and nothing is saved.
    nodeSettings.validateSettings();
    nodeSettings.saveSettingsTo(settings);
  }

  @Override
  protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
      throws NotConfigurableException {
    nodeSettings.loadSettingsFrom(settings);
    body.getTextArea().setText(nodeSettings.body());
    // getResponseMapper throws NoSuchElementException when the stored identifier names none of the
    // mappers; setSelectedItem then matches the returned object against the combo entries.
    resultFormat.setSelectedItem(nodeSettings.getResponseMapper());
    updateComponents();
  }

}
